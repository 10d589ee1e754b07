/*
 * Robolectric tests for UserInfoModifyActivity in its name mode and its password mode, each logged
 * in as the teacher account. The save button's enabled state is checked after each change to a
 * field, and a click is followed until the activity finishes or the expected toast shows. Failures
 * come two ways: a refusal from the portal, and a save sent while the data server points nowhere,
 * which saveUnreached sets up and undoes. Tests that succeed change the portal's teacher account
 * and put back its name or password in a finally block.
 */
package com.android.dragonfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.dragonfly.meta.User;
import com.example.drangonfly.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoModifyActivityTest {
    /**
     * Set by open at the start of each test; JUnit makes a new instance per test, so nothing
     * carries over.
     */
    private UserInfoModifyActivity mActivity;
    private User mUser;

    private void open(int type) throws Exception {
        Portal.login("teacher", "teacher123");
        mActivity = Robolectric.buildActivity(UserInfoModifyActivity.class,
                new Intent().putExtra(UserInfoModifyActivity.MODIFY_TYPE, type)).setup().get();
        // The current user after login; the tests read it after a save to see whether the app
        // stored the change.
        mUser = ((AppController) mActivity.getApplication()).getCurrentUser();
    }

    /**
     * setText runs the field's text listeners, which is how the enabled checks that follow see the
     * change.
     */
    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    private View save() {
        // Looked up on each call, so it always returns the current activity's button.
        return mActivity.findViewById(R.id.modify_save);
    }

    @Test
    public void changeNameSavesOnlyWithANameAndStoresTheNewOne() throws Exception {
        // The second account is the teacher's; a successful rename changes it, and other tests log
        // in as "teacher", so finally puts the name back.
        JSONObject teacher = Portal.get().data().getJSONArray("accounts").getJSONObject(1);
        open(UserInfoModifyActivity.MODIFY_TYPE_USER_NAME);
        try {
            type(R.id.modify_user_name, "");
            assertFalse(save().isEnabled());
            type(R.id.modify_user_name, "wang");
            assertTrue(save().isEnabled());
            save().performClick();
            // Finishing is the success signal; the stored names are checked only after it.
            Portal.await(() -> mActivity.isFinishing());
            assertEquals("wang", mUser.getLoginName());
            assertEquals("wang", teacher.getString("user_name"));
        } finally {
            teacher.put("user_name", "teacher");
        }
    }

    /** Saves while the server can't be reached; the dialog must close with the given toast. */
    private void saveUnreached(String toast) throws Exception {
        AppController controller = (AppController) mActivity.getApplication();
        // The current server is kept so finally can restore it; otherwise later saves in the same
        // test would also go nowhere.
        String server = controller.getDataServer();
        // The API path is appended so the setting keeps the form of a normal data server address
        // and only the host part fails.
        controller.updateDataServer(Portal.nowhere() + PortalServer.API);
        try {
            // Cleared so an earlier toast with the same text cannot satisfy the wait below.
            ShadowToast.reset();
            save().performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            Portal.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            // Runs what is queued on the main looper, so work the failure handling put there is
            // done before the dialog is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(progress.isShowing());
            assertFalse(mActivity.isFinishing());
        } finally {
            controller.updateDataServer(server);
        }
    }

    @Test
    public void refusedOrUnsentNameToastsModifyNameFail() throws Exception {
        open(UserInfoModifyActivity.MODIFY_TYPE_USER_NAME);
        // "pupil" is the other account's name, so the portal refuses the rename.
        type(R.id.modify_user_name, "pupil");
        save().performClick();
        String fail = mActivity.getString(R.string.modify_name_fail);
        // The app shows its own name-fail string here, not the portal's message.
        Portal.await(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mActivity.isFinishing());
        assertEquals("teacher", mUser.getLoginName());

        type(R.id.modify_user_name, "wang");
        // A valid name that never reaches the server must give the same toast and leave the name
        // as it was.
        saveUnreached(fail);
        assertEquals("teacher", mUser.getLoginName());
    }

    @Test
    public void changePasswordNeedsAllFieldsAndAgreeingNewOnesThenStoresIt() throws Exception {
        JSONObject teacher = Portal.get().data().getJSONArray("accounts").getJSONObject(1);
        open(UserInfoModifyActivity.MODIFY_TYPE_PWD);
        try {
            assertFalse(save().isEnabled());
            type(R.id.modify_cur_pwd, "teacher123");
            type(R.id.modify_new_pwd, "abc");
            assertFalse(save().isEnabled());
            // The new passwords differ ("abc" and "abd"), yet save is enabled: the button only
            // asks that all three fields are filled.
            type(R.id.modify_new_pwd_confirm, "abd");
            assertTrue(save().isEnabled());
            save().performClick();
            // Checked without waiting, so the activity must reject the mismatched pair at the
            // click.
            assertEquals(mActivity.getString(R.string.modify_confirm_fail), ShadowToast.getTextOfLatestToast());
            Portal.drain((AppController) mActivity.getApplication());
            assertEquals("teacher123", teacher.getString("pwd"));

            type(R.id.modify_cur_pwd, "wrong");
            type(R.id.modify_new_pwd_confirm, "abc");
            save().performClick();
            // The expected text is the refusal PortalServer sends when cur_pwd does not match the
            // stored password.
            Portal.await(() -> "当前密码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(mActivity.isFinishing());

            type(R.id.modify_cur_pwd, "teacher123");
            saveUnreached("请检查网络连接");
            // The server was restored by saveUnreached, so this save reaches the portal.
            save().performClick();
            Portal.await(() -> mActivity.isFinishing());
            assertEquals("abc", mUser.getUserPwd());
            // A fresh login with the new password has to land on MainActivity, which shows the
            // portal stored it.
            assertEquals(MainActivity.class.getName(),
                    Portal.login("teacher", "abc").getComponent().getClassName());
        } finally {
            // Puts back the teacher's password for the other tests.
            teacher.put("pwd", "teacher123");
        }
    }
}
