package com.android.dragonfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.dragonfly.meta.User;
import com.example.drangonfly.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity mActivity;
    private EditText mName;
    private EditText mPwd;

    @Before
    public void setUp() throws Exception {
        Portal.get();
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mName = (EditText) mActivity.findViewById(R.id.login_user_text);
        mPwd = (EditText) mActivity.findViewById(R.id.login_pwd_text);
    }

    /** Performs the keyboard's action of a field, as the input method does. */
    private static void keyboardAction(EditText field) {
        // onCreateInputConnection fills the EditorInfo with the field's configured action, which
        // onEditorAction then runs as a key press would.
        EditorInfo info = new EditorInfo();
        field.onCreateInputConnection(info);
        field.onEditorAction(info.actionId);
    }

    @Test
    public void emptyNameAndEmptyPasswordEachToast() {
        // The name is checked before the password: with both empty only the name toast shows, and
        // filling the name moves the failure to the password.
        mActivity.findViewById(R.id.button_login).performClick();
        assertEquals(mActivity.getString(R.string.login_username_no_empty), ShadowToast.getTextOfLatestToast());
        mName.setText("pupil");
        mActivity.findViewById(R.id.button_login).performClick();
        assertEquals(mActivity.getString(R.string.login_pwd_no_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void keyboardActionOnNameMovesToPassword() {
        mName.requestFocus();
        keyboardAction(mName);
        assertTrue(mPwd.hasFocus());
    }

    @Test
    public void forgotPasswordOpensTheBrowser() {
        mActivity.findViewById(R.id.login_forget_pwd).performClick();
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(DragonflyApplication.FORGET_PWD, browser.getDataString());
    }

    @Test
    public void goodLoginFromThePasswordKeyStoresTheUserAndOpensMain() throws Exception {
        mName.setText("pupil");
        mPwd.setText("pupil123");
        // The login is sent from the password field's keyboard action rather than the button.
        keyboardAction(mPwd);
        Portal.await(() -> mActivity.isFinishing());
        Intent main = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasExtra("manual_login"));
        User user = ((AppController) mActivity.getApplication()).getCurrentUser();
        assertEquals("pupil", user.getLoginName());
        assertEquals("pupil123", user.getUserPwd());
        assertEquals(32, user.getToken().length());
        assertEquals(Portal.get().apiUrl().replace("/mobile/api/mo", "/h5/"), user.getServerInfo().getFuncBaseUrl());
        assertEquals("notice", user.getServerInfo().getTab1Folder());
        assertTrue(user.isNotify(0));
    }

    @Test
    public void refusedLoginToastsLoginFail() throws Exception {
        mName.setText("pupil");
        mPwd.setText("wrong");
        mActivity.findViewById(R.id.button_login).performClick();
        String fail = mActivity.getString(R.string.login_fail);
        // The refusal toast is awaited because the answer comes off the main thread; afterwards no
        // screen was started and the token stays empty.
        Portal.await(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
        assertEquals("", ((AppController) mActivity.getApplication()).getCurrentUser().getToken());
    }
}
