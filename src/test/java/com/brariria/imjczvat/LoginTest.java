/*
 * Drives the login screen under Robolectric against the chat server. A correct email and password
 * closes the screen, saves the user as JSON under login_info, and starts the socket, whose history
 * rows are checked in the local database. A wrong password keeps the screen open and saves
 * nothing. The login button's enabled state follows the lengths of both fields. The email and
 * phone format checks in AppUtil are tested directly with accepted and rejected samples.
 */
package com.brariria.imjczvat;

import android.database.DatabaseUtils;
import android.widget.EditText;

import com.brariria.imjczvat.activity.LoginActivity;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.SharedPreferencesUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void standInUserIsSavedAndItsSocketIsInitialised() throws Exception {
        // The base class's login helper returns the LoginActivity it drove. On success the
        // activity is finishing and login_info holds the user's display name as a JSON field.
        LoginActivity login = login("zhangsan@example.com", "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertTrue(SharedPreferencesUnit.getInstance(login).loadString("login_info").contains("\"user_name\":\"张三\""));
        // after init the stand-in sends what this user missed as logMessage rows, stored by the client
        waitFor(() -> DatabaseUtils.queryNumEntries(AppStore.db, "chat_room_table", "userid=1 and groupid=2") == 1);
        // Only group 2's single row is waited for, so this exact count of 3 assumes group 1's rows
        // were stored no later than that one.
        assertEquals(3, DatabaseUtils.queryNumEntries(AppStore.db, "chat_room_table", "userid=1 and groupid=1"));
    }

    @Test
    public void badNameOrPasswordIsRefusedAndTheButtonNeedsValidLengths() throws Exception {
        // With the wrong password, a null login_info proves the refusal left no saved session
        // behind.
        LoginActivity login = login("zhangsan@example.com", "654321");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(SharedPreferencesUnit.getInstance(login).loadString("login_info"));

        // A fresh activity is used so the button checks start from empty fields and no earlier
        // submit.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = (EditText) login.findViewById(R.id.et_login_username);
        EditText pwd = (EditText) login.findViewById(R.id.et_login_pwd);
        // A 5-character name keeps the button disabled even with a 6-character password. An
        // 8-character name enables it, and a 5-character password disables it again. So the
        // password needs at least 6 characters.
        user.setText("zhang");
        pwd.setText("123456");
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());
        user.setText("zhangsan");
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());
        pwd.setText("12345");
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());
        pwd.setText("123456");
        // "zhangsan" passes the length rule but not the username format check, so the click ends
        // in the format toast instead of a login.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入正确的用户名", ShadowToast.getTextOfLatestToast());
        // the static toast helper on the main thread, twice
        AppUtil.printn(login, "请稍候");
        AppUtil.printn(login, "请重试");
        // Only the newest toast is readable, so getting the second text shows both calls ran in
        // order on the main thread.
        assertEquals("请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailAndPhoneRules() {
        // The accepted forms include dots, hyphens and underscores in the local part, several
        // domain labels, and capitals with digits.
        for (String ok : new String[]{"zhangsan@example.com", "a.b-c_d@mail.example.com.cn", "X1@ab-cd.org"}) {
            assertTrue(ok, AppUtil.checkEmail(ok));
        }
        // These are refused in turn: no @, a domain without a dot, an empty local part, a
        // one-letter last label, doubled dots, and a space.
        for (String bad : new String[]{"zhangsan", "a@b", "@example.com", "a@example.c", "a..b@example.com", "a b@example.com"}) {
            assertFalse(bad, AppUtil.checkEmail(bad));
        }
        // 11 digits after a leading 13, 15, 19 or 14 pass. A 12 prefix, 10 or 12 digits, a leading
        // 2 and a trailing letter all fail.
        for (String ok : new String[]{"13800000002", "15900000004", "19912345678", "14700000000"}) {
            assertTrue(ok, AppUtil.checkPhone(ok));
        }
        for (String bad : new String[]{"12800000000", "1380000000", "138000000021", "23800000000", "1380000000a"}) {
            assertFalse(bad, AppUtil.checkPhone(bad));
        }
    }
}
