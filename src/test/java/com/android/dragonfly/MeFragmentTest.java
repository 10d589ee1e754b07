/*
 * Tests the Me tab of the main screen: the shown user details, the avatar upload and logout. Each
 * test logs in through Portal.openMain and switches to the Me tab before reading views. The avatar
 * tests change the shared portal data and reset the account's avatar in a finally block, so later
 * tests start from an empty avatar.
 */
package com.android.dragonfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dragonfly.meta.User;
import com.example.drangonfly.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MainActivity openMeTab(String name, String pwd) throws Exception {
        MainActivity main = Portal.openMain(name, pwd);
        // Idling before and after the tab click lets work posted by the start and by the click run
        // before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.button_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void meTabShowsTheFetchedUserWithTheTitleInWords() throws Exception {
        MainActivity main = openMeTab("teacher", "teacher123");
        assertEquals("王老师", text(main, R.id.me_name));
        // The title is compared with the me_title_teacher string resource rather than with a
        // stored value.
        assertEquals(main.getString(R.string.me_title_teacher), text(main, R.id.me_title));
        assertEquals("teacher", text(main, R.id.me_user_name));
    }

    @Test
    public void avatarIsUploadedStoredAndARefusalToastsItsMessage() throws Exception {
        MainActivity main = openMeTab("pupil", "pupil123");
        User user = ((AppController) main.getApplication()).getCurrentUser();
        // The first account in the portal's data is the one the pupil's upload is expected to
        // update.
        JSONObject account = Portal.get().data().getJSONArray("accounts").getJSONObject(0);
        try {
            main.findViewById(R.id.me_avatar).performClick();
            ShadowActivity.IntentForResult crop = MainActivityTest.pickFromAlbum(main,
                    main.findViewById(R.id.main_chooser));
            byte[] jpeg = MainActivityTest.cropped(crop);
            shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            // The upload answer arrives off the main thread, so the test polls until the user's
            // avatar is set; it must equal the upload base URL plus the path the portal stored.
            Portal.await(() -> !user.getAvatar().isEmpty());
            String path = account.getString("avatar");
            assertEquals(user.getServerInfo().getUploadBaseUrl() + path, user.getAvatar());
            assertEquals(jpeg.length, Portal.get().storedFile(path).length);

            // Replaying the same crop result with a token the portal refuses should show the
            // refusal message as a toast.
            user.setToken("expired");
            shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            Portal.await(() -> "登录已过期".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            account.put("avatar", "");
        }
    }

    @Test
    public void avatarAnsweredAfterMainIsGoneIsStoredWithoutTouchingTheViews() throws Exception {
        MainActivity main = openMeTab("pupil", "pupil123");
        User user = ((AppController) main.getApplication()).getCurrentUser();
        try {
            main.findViewById(R.id.me_avatar).performClick();
            ShadowActivity.IntentForResult crop = MainActivityTest.pickFromAlbum(main,
                    main.findViewById(R.id.main_chooser));
            MainActivityTest.cropped(crop);
            shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            // Polls for up to ten seconds without idling the main looper, so work posted to the
            // main thread after the upload stays queued until the activity is destroyed.
            long end = System.currentTimeMillis() + 10000;
            while (user.getAvatar().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // the screen goes before the answer reaches the avatar view
            ReflectionHelpers.callInstanceMethod(main, "performDestroy");
            // Running the queued work now reaches a destroyed activity; the test passes if that
            // raises nothing and the avatar URL was stored.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(user.getAvatar().startsWith(user.getServerInfo().getUploadBaseUrl()));
        } finally {
            Portal.get().data().getJSONArray("accounts").getJSONObject(0).put("avatar", "");
        }
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLoginWithTheNameKept() throws Exception {
        MainActivity main = openMeTab("pupil", "pupil123");
        main.findViewById(R.id.me_logout_btn).performClick();
        // Logout finishes Main and clears the token and display name to empty strings, and the
        // Login it starts is prefilled with the login name.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        User user = ((AppController) main.getApplication()).getCurrentUser();
        assertEquals("", user.getToken());
        assertEquals("", user.getUserName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("pupil", ((EditText) login.findViewById(R.id.login_user_text)).getText().toString());
    }
}
