package com.android.dragonfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.dragonfly.meta.User;
import com.example.drangonfly.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String PHOTO_CALL = "js-call://gallery?id=7&type=photo&cbOptions=answer";
    static final String VOICE_CALL = "js-call://gallery?id=8&type=voice&cbOptions=answer";

    private MainActivity mMain;
    private User mUser;

    /** The album as the media provider serves it to an app that picked one of its images. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (uri.getLastPathSegment().equals("1")) {
                cursor.addRow(new Object[] {"/sdcard/DCIM/1.jpg"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void open(String name, String pwd) throws Exception {
        mMain = Portal.openMain(name, pwd);
        mUser = ((AppController) mMain.getApplication()).getCurrentUser();
    }

    private String tabUrl(String folder) {
        return mUser.getServerInfo().getFuncBaseUrl() + folder + "?token=" + mUser.getToken();
    }

    private String lastUrl(int webViewId) {
        return shadowOf((WebView) mMain.findViewById(webViewId)).getLastLoadedUrl();
    }

    private boolean link(String url) {
        WebView web = (WebView) mMain.findViewById(R.id.main_web);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private int visibility(int id) {
        return mMain.findViewById(id).getVisibility();
    }

    private static boolean pressed(View tab) {
        return "PRESSED".equals(ReflectionHelpers.getField(tab, "mState").toString());
    }

    private static AlertDialog updateDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        boolean update = dialog != null && shadowOf(dialog).getTitle().toString().equals(
                dialog.getContext().getString(R.string.new_version_title));
        return update ? dialog : null;
    }

    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Picks the album's image in the chooser and crops it, as the album and crop screens answer. */
    static ShadowActivity.IntentForResult pickFromAlbum(Activity activity, View chooser) {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        touch(((android.view.ViewGroup) chooser).getChildAt(0), MotionEvent.ACTION_UP);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.CROP_ACTION, crop.intent.getAction());
        return crop;
    }

    static byte[] cropped(ShadowActivity.IntentForResult crop) throws Exception {
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(jpeg);
        }
        return jpeg;
    }

    /** The stored upload that the page's answer names. */
    private static byte[] answeredFile(String js) throws Exception {
        Matcher m = Pattern.compile("/files/[0-9]+-[a-zA-Z0-9_.]+").matcher(js);
        assertTrue(js, m.find());
        return Portal.get().storedFile(m.group());
    }

    @Test
    public void startStoresTheFetchedUserInfoAndOffersANewerVersion() throws Exception {
        open("pupil", "pupil123");
        assertEquals("李小明", mUser.getUserName());
        assertEquals("三年级二班", mUser.getClassName());
        Portal.await(() -> updateDialog() != null);
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(Portal.get().apiUrl().replace(PortalServer.API, "/download/dragonfly-1.1.apk"),
                update.getDataString());
    }

    @Test
    public void unreachedUserInfoKeepsTheStoredUserAndLaterRequestsGoOn() throws Exception {
        open("pupil", "pupil123");
        AppController controller = (AppController) mMain.getApplication();
        String server = controller.getDataServer();
        controller.updateDataServer(Portal.nowhere() + PortalServer.API);
        try {
            mMain = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("manual_login", true)).setup().get();
        } finally {
            controller.updateDataServer(server);
        }
        Portal.drain(controller);
        assertEquals("李小明", mUser.getUserName());
    }

    @Test
    public void noUpdateDialogWhenTheServerVersionIsNotNewer() throws Exception {
        JSONObject version = Portal.get().data().getJSONObject("version");
        version.put("version", "1.0");
        try {
            open("pupil", "pupil123");
            Portal.drain((AppController) mMain.getApplication());
            assertNull(updateDialog());
        } finally {
            version.put("version", "1.1");
        }
    }

    @Test
    public void openedFromTheSplashLogsInAgainAndRefreshesTabsAndRedDots() throws Exception {
        open("pupil", "pupil123");
        String oldToken = mUser.getToken();
        JSONObject score = Portal.get().data().getJSONArray("tabs").getJSONObject(2);
        score.put("notify", 3);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            mMain = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup().get();
            View scoreTab = mMain.findViewById(R.id.button_score);
            Portal.await(() -> (Boolean) ReflectionHelpers.getField(scoreTab, "mHasNotice"));
            assertFalse(oldToken.equals(mUser.getToken()));
            assertEquals(tabUrl("homework"), lastUrl(R.id.homework_webview));
            // back on the tab, the page reached there stays
            ((WebView) mMain.findViewById(R.id.homework_webview)).loadUrl(tabUrl("homework/1"));
            mMain.findViewById(R.id.button_notice).performClick();
            mMain.findViewById(R.id.button_homework).performClick();
            assertEquals(tabUrl("homework/1"), lastUrl(R.id.homework_webview));
        } finally {
            score.put("notify", 0);
        }
    }

    @Test
    public void tabsLoadTheirPagesAndDrawTheChosenTabPressed() throws Exception {
        open("pupil", "pupil123");
        assertEquals(tabUrl("homework"), lastUrl(R.id.homework_webview));
        assertTrue(pressed(mMain.findViewById(R.id.button_homework)));
        assertTrue((Boolean) ReflectionHelpers.getField(mMain.findViewById(R.id.button_notice), "mHasNotice"));

        mMain.findViewById(R.id.button_notice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tabUrl("notice"), lastUrl(R.id.annouce_webview));
        assertEquals(mMain.getString(R.string.announcement_title),
                ((TextView) mMain.findViewById(R.id.main_web_title)).getText().toString());
        assertTrue(pressed(mMain.findViewById(R.id.button_notice)));
        assertFalse(pressed(mMain.findViewById(R.id.button_homework)));

        mMain.findViewById(R.id.button_score).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tabUrl("score"), lastUrl(R.id.score_webview));

        mMain.findViewById(R.id.button_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mMain.findViewById(R.id.me_name).isShown());
        assertFalse(mMain.findViewById(R.id.score_webview).isShown());
    }

    @Test
    public void webPanelOpensLinksSendsDocumentsToTheBrowserAndClosesOnTheHomeworkUrl() throws Exception {
        open("pupil", "pupil123");
        WebView homework = (WebView) mMain.findViewById(R.id.homework_webview);
        String detail = tabUrl("homework/1");
        assertTrue(shadowOf(homework).getWebViewClient().shouldOverrideUrlLoading(homework, detail));
        assertEquals(View.VISIBLE, visibility(R.id.main_web_wrapper));
        assertEquals(detail, lastUrl(R.id.main_web));

        String pdf = mUser.getServerInfo().getUploadBaseUrl() + "/files/homework.pdf";
        assertTrue(link(pdf));
        Intent browser = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(pdf, browser.getDataString());
        assertFalse(link(tabUrl("homework/2")));

        homework.loadUrl(detail);
        assertTrue(link(tabUrl("homework")));
        assertEquals(View.GONE, visibility(R.id.main_web_wrapper));
        assertEquals(tabUrl("homework"), lastUrl(R.id.homework_webview));
    }

    @Test
    public void backClosesChooserRecorderAndPanelBeforeLeaving() throws Exception {
        open("pupil", "pupil123");
        assertTrue(link(PHOTO_CALL));
        mMain.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, visibility(R.id.main_chooser));

        assertTrue(link(VOICE_CALL));
        assertEquals(View.VISIBLE, visibility(R.id.recorder_button_wrapper));
        mMain.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.recorder_button_wrapper));

        mMain.loadUrl(tabUrl("notice/1"));
        WebView web = (WebView) mMain.findViewById(R.id.main_web);
        for (String page : new String[] {"notice/1", "notice/2", "notice/3"}) {
            shadowOf(web).pushEntryToHistory(tabUrl(page));
        }
        mMain.onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.main_web_wrapper));
        assertEquals(tabUrl("notice/2"), web.getUrl());
        mMain.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.main_web_wrapper));
        assertFalse(mMain.isFinishing());
        mMain.onBackPressed();
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void photoCallUploadsTheCropAndAnswersThePageAndARefusalOrFailureClosesTheDialog() throws Exception {
        open("pupil", "pupil123");
        assertTrue(link(PHOTO_CALL));
        ShadowActivity.IntentForResult crop = pickFromAlbum(mMain, mMain.findViewById(R.id.main_chooser));
        // another page opens while the photo is on its way
        assertFalse(link(tabUrl("homework/2")));
        byte[] jpeg = cropped(crop);
        for (String result : new String[] {"1", "0", "0"}) {
            shadowOf(mMain).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            Portal.await(() -> String.valueOf(lastUrl(R.id.main_web)).startsWith("javascript:calljs('"));
            String js = lastUrl(R.id.main_web);
            assertTrue(js, js.contains("\\u0022result\\u0022:\\u0022" + result + "\\u0022"));
            assertTrue(js, js.contains("\\u0022id\\u0022:\\u00227\\u0022"));
            assertFalse(progress.isShowing());
            if (result.equals("1")) {
                assertEquals(new String(jpeg, "ISO-8859-1"), new String(answeredFile(js), "ISO-8859-1"));
                // the next upload is refused: the page is answered and the dialog closes
                mUser.setToken("expired");
            } else {
                // the next upload gets no answer but a not found
                mUser.getServerInfo().setUploadBaseUrl(mUser.getServerInfo().getUploadBaseUrl() + "/gone");
            }
            ((WebView) mMain.findViewById(R.id.main_web)).loadUrl(tabUrl("homework/1"));
        }
        Portal.drain((AppController) mMain.getApplication());
    }

    @Test
    public void voiceCallRecordsUploadsAndAnswersButACancelledPressUploadsNothing() throws Exception {
        open("pupil", "pupil123");
        TextView button = (TextView) mMain.findViewById(R.id.recorder_button);
        String stop = mMain.getString(R.string.homework_stop_record);
        String record = mMain.getString(R.string.homework_record);

        assertTrue(link(VOICE_CALL));
        touch(button, MotionEvent.ACTION_DOWN);
        Portal.await(() -> stop.equals(button.getText().toString()));
        touch(button, MotionEvent.ACTION_CANCEL);
        Portal.await(() -> record.equals(button.getText().toString()));
        Portal.drain((AppController) mMain.getApplication());
        assertNull(lastUrl(R.id.main_web));

        assertTrue(link(VOICE_CALL));
        touch(button, MotionEvent.ACTION_DOWN);
        Portal.await(() -> stop.equals(button.getText().toString()));
        Thread.sleep(300);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, visibility(R.id.recorder_button_wrapper));
        Portal.await(() -> String.valueOf(lastUrl(R.id.main_web)).startsWith("javascript:calljs('"));
        byte[] mp3 = answeredFile(lastUrl(R.id.main_web));
        assertTrue(mp3.length > 0);
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
    }

    @Test
    public void recorderFailureToastsAndClosesThePanel() throws Exception {
        open("pupil", "pupil123");
        File blocked = new File(MainActivity.OUTPUT_AUDIO_PATH);
        new File(blocked, "in-the-way").mkdirs();
        try {
            assertTrue(link(VOICE_CALL));
            touch(mMain.findViewById(R.id.recorder_button), MotionEvent.ACTION_DOWN);
            Portal.await(() -> "创建文件失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, visibility(R.id.recorder_button_wrapper));
        } finally {
            new File(blocked, "in-the-way").delete();
            blocked.delete();
        }
    }
}
