/*
 * Robolectric tests for UserInfoActivity: one checks the rows filled from the pupil account and
 * the editor each row starts, and the other drives the avatar flow of album pick, crop result and
 * upload. Both log in through the Portal helpers first, and open then reaches the screen as a user
 * would, from MainActivity's user zone. The avatar test wraps the application's HTTP proxy so it
 * can count uploads while still sending every request on. It edits the shared account data and
 * blanks the avatar field again in a finally block.
 */
package com.android.dragonfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.dragonfly.meta.User;
import com.android.dragonfly.network.HttpProxy;
import com.android.dragonfly.network.Request;
import com.android.dragonfly.utils.RequestFactory;
import com.example.drangonfly.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /** Opens the user info screen from the Me tab's user zone. */
    private static UserInfoActivity open(String name, String pwd) throws Exception {
        // Logging in first matters, because the info screen shows the app's current user.
        MainActivity main = Portal.openMain(name, pwd);
        main.findViewById(R.id.me_user_update_zone).performClick();
        // The activity is built from the intent MainActivity actually started, so it gets whatever
        // extras the click put there; setup() takes it through create, start and resume.
        return Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndItsRowsOpenTheEditors() throws Exception {
        UserInfoActivity info = open("pupil", "pupil123");
        assertEquals("pupil", text(info, R.id.user_name));
        // The password row is shown as asterisks, not as the password itself.
        assertEquals("********", text(info, R.id.user_pwd));
        assertEquals("实验小学", text(info, R.id.user_school));
        assertEquals("三年级二班", text(info, R.id.user_class));
        // The title is compared with the student title resource, not a literal, so it stays right
        // if that string changes.
        assertEquals(info.getString(R.string.me_title_student), text(info, R.id.user_title));

        info.findViewById(R.id.name_wrap).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call at the password
        // row sees only that row's intent.
        Intent name = shadowOf(info).getNextStartedActivity();
        assertEquals(UserInfoModifyActivity.class.getName(), name.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of matching a real type.
        assertEquals(UserInfoModifyActivity.MODIFY_TYPE_USER_NAME, name.getIntExtra("modify_type", -1));
        info.findViewById(R.id.pwd_wrap).performClick();
        assertEquals(UserInfoModifyActivity.MODIFY_TYPE_PWD,
                shadowOf(info).getNextStartedActivity().getIntExtra("modify_type", -1));

        info.findViewById(R.id.user_back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void avatarPickSendsOneUploadAfterTheCropAndAFailedOrCancelledOneClosesTheDialog() throws Exception {
        MainActivity main = Portal.openMain("pupil", "pupil123");
        // The application is the AppController that holds the proxy and the current user.
        AppController controller = (AppController) main.getApplication();
        List<Request> sent = new ArrayList<Request>();
        // The original proxy is read before the field is replaced, so the wrapper forwards to it
        // rather than to itself.
        HttpProxy proxy = controller.getHttpProxy();
        // Each request is recorded and then sent on, so the real network path still runs while
        // uploads can be counted.
        ReflectionHelpers.setField(controller, "mProxy", (HttpProxy) (request, listener) -> {
            sent.add(request);
            proxy.pushRequest(request, listener);
        });
        // The first account is the pupil's; the avatar assertion reads its "avatar" field after
        // the upload, and finally clears that field again.
        JSONObject account = Portal.get().data().getJSONArray("accounts").getJSONObject(0);
        try {
            // Built with no intent, after the login above, so it shows the logged-in pupil.
            UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
            info.findViewById(R.id.avatar_wrap).performClick();
            ShadowActivity.IntentForResult crop = MainActivityTest.pickFromAlbum(info,
                    info.findViewById(R.id.user_chooser));
            // The album pick alone must not upload; the upload waits for the crop result.
            assertEquals(0, uploads(sent));
            MainActivityTest.cropped(crop);
            shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            User user = controller.getCurrentUser();
            // user is captured first, so the wait watches the same object the assertions read.
            Portal.await(() -> !user.getAvatar().isEmpty());
            assertEquals(1, uploads(sent));
            // The expected avatar joins the upload base URL and the path stored in the account: a
            // base B and a path /files/1-a.jpg give B/files/1-a.jpg.
            assertEquals(user.getServerInfo().getUploadBaseUrl() + account.getString("avatar"), user.getAvatar());

            // an upload that reaches no server closes the dialog and toasts
            user.getServerInfo().setUploadBaseUrl(Portal.nowhere());
            // The same crop intent is delivered again, so a second upload starts, this time toward
            // the unreachable base.
            shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            // The dialog is taken right after the result, while the upload it belongs to is still
            // running.
            Dialog progress = ShadowDialog.getLatestDialog();
            Portal.await(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(progress.isShowing());

            // a crop cancelled after the pick closes the dialog the pick showed
            info.findViewById(R.id.avatar_wrap).performClick();
            crop = MainActivityTest.pickFromAlbum(info, info.findViewById(R.id.user_chooser));
            // The same dialog object is expected to show again for the new pick.
            assertTrue(progress.isShowing());
            // A cancelled crop comes back with no data intent.
            shadowOf(info).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
            assertFalse(progress.isShowing());
        } finally {
            // The upload changed the account's avatar, so it is blanked for the other tests.
            account.put("avatar", "");
        }
    }

    /**
     * Only avatar upload requests are counted, because other requests, such as the user info
     * change that follows an upload, pass the same proxy.
     */
    private static int uploads(List<Request> sent) {
        int count = 0;
        for (Request request : sent) {
            if (request instanceof RequestFactory.UploadAvartarRequeste) {
                count++;
            }
        }
        return count;
    }
}
