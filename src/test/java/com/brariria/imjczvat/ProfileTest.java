/*
 * Drives the "my" tab of the main screen with and without a login. It covers the about page, the
 * profile fields, and logout clearing the saved session and closing the socket. It also covers the
 * voice and vibrate settings surviving an application restart and the password change rules.
 * Avatar changes are followed from the album or the camera, through the permission answer, to the
 * crop intent. For the album, the cropped picture is uploaded and its URL saved into login_info.
 * The static helpers build the tab, answer dialogs and fake the platform's permission screen.
 */
package com.brariria.imjczvat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brariria.imjczvat.activity.ChangePasswordActivity;
import com.brariria.imjczvat.activity.MainActivity;
import com.brariria.imjczvat.activity.NewMessageNotificationActivity;
import com.brariria.imjczvat.activity.SelectPhotoActivity;
import com.brariria.imjczvat.activity.WebView2Activity;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.DiskLruCacheUtil;
import com.brariria.imjczvat.util.SharedPreferencesUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Writes a 20 × 20 PNG and closes the stream, so callers pass a stream they don't close
     * themselves.
     */
    private static void writePicture(OutputStream out) throws Exception {
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * A null user skips login, which leaves the tab in its logged-out state.
     */
    private static MainActivity myTab(String user, String password) throws Exception {
        if (user != null) {
            login(user, password);
        }
        MainActivity main = MainTest.openMain();
        main.findViewById(R.id.rb_main_my).performClick();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tapDialogButton(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled, so work posted by the button's handler runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the system's permission screen the way Android returns it to the activity. */
    private static void answerCameraRequest(MainActivity main, int result) {
        // The permission request shows up as a started activity. Its names extra must ask for
        // CAMERA first, and the answer goes back with the names and one result code, as the
        // platform returns it.
        Intent ask = shadowOf(main).getNextStartedActivity();
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.CAMERA, names[0]);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private static void chooseAvatarSource(MainActivity main, int item) {
        main.findViewById(R.id.ll_main_my_logo).performClick();
        // Item 0 of the avatar dialog leads to the album and item 1 to the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void aboutUsOpensTheWebPageWithItsTitleAndLink() throws Exception {
        MainActivity main = myTab(null, null);
        main.findViewById(R.id.tv_main_my).performClick();
        WebView2Activity page = next(main, WebView2Activity.class);
        assertEquals("关于我们", text(page, R.id.tv_title_txt));
        // The about entry opens the web activity with its title set and the about page URL loaded.
        assertEquals("http://app.h5.example/about.html", shadowOf((WebView) page.findViewById(R.id.wv_web_view2)).getLastLoadedUrl());
    }

    @Test
    public void profileShowsTheUserAndLogoutClearsItAndClosesTheSocket() throws Exception {
        MainActivity main = myTab("zhangsan@example.com", "123456");
        assertEquals("张三", text(main, R.id.tv_main_my_name));
        assertEquals("帐号：zhangsan@example.com", text(main, R.id.tv_main_my_phone));
        MyWebSocketClient1 socket = MyWebSocketClient1.getInstance(main);
        // The test waits for the socket to open, so its later closing can be attributed to logout.
        waitFor(socket::isOpen);
        main.findViewById(R.id.tv_main_my_logout).performClick();
        assertEquals("确定要退出登录吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        tapDialogButton(ShadowAlertDialog.getLatestAlertDialog());
        // Logout finishes asynchronously, so both the cleared user and the closed socket are
        // polled before the texts and preferences are checked.
        waitFor(() -> AppStore.userBean == null && socket.isClosed());
        assertEquals("未登录", text(main, R.id.tv_main_my_name));
        assertNull(SharedPreferencesUnit.getInstance(main).loadString("login_info"));
    }

    @Test
    public void voiceAndVibrateTogglesAreSavedAndAppliedOnRestart() throws Exception {
        MainActivity main = myTab(null, null);
        main.findViewById(R.id.tv_main_my_msg_notify).performClick();
        NewMessageNotificationActivity settings = next(main, NewMessageNotificationActivity.class);
        // Voice starts selected. After both toggles are tapped, each preference holds 1, and voice
        // shows as unselected.
        assertTrue(settings.findViewById(R.id.iv_new_message_notification_voice).isSelected());
        settings.findViewById(R.id.iv_new_message_notification_voice).performClick();
        settings.findViewById(R.id.iv_new_message_notification_vibrate).performClick();
        assertFalse(settings.findViewById(R.id.iv_new_message_notification_voice).isSelected());
        assertEquals(1, SharedPreferencesUnit.getInstance(main).loadInt("voice"));
        assertEquals(1, SharedPreferencesUnit.getInstance(main).loadInt("vibrate"));
        settings.findViewById(R.id.iv_new_message_notification).performClick();
        // The notification row opens the system's app details settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());

        // Both flags are set to true and the application's onCreate is run again. Unselected
        // toggles then prove that the flags are reloaded from preferences.
        AppStore.isOpenVoice = AppStore.isOpenVibrate = true;
        RuntimeEnvironment.getApplication().onCreate();
        settings = Robolectric.buildActivity(NewMessageNotificationActivity.class).setup().get();
        assertFalse(settings.findViewById(R.id.iv_new_message_notification_voice).isSelected());
        assertFalse(settings.findViewById(R.id.iv_new_message_notification_vibrate).isSelected());
    }

    @Test
    public void changePasswordRefusesBadInputsAndTheNewOneLogsIn() throws Exception {
        MainActivity main = myTab("zhangsan@example.com", "123456");
        main.findViewById(R.id.tv_main_my_change_pwd).performClick();
        ChangePasswordActivity change = next(main, ChangePasswordActivity.class);
        // Each entry is {new, confirm, expected toast}. A 5-character password is refused by the 6
        // to 20 rule, and a mismatch is refused next. The old password stays 123456 throughout.
        String[][] tries = {{"abc12", "abc12", "请输入6到20位的密码"}, {"abc123", "abc124", "两次密码输入不一致"}};
        ((EditText) change.findViewById(R.id.et_change_password_old_pwd)).setText("123456");
        for (String[] t : tries) {
            ((EditText) change.findViewById(R.id.et_change_password_new_pwd)).setText(t[0]);
            ((EditText) change.findViewById(R.id.et_change_password_sure_pwd)).setText(t[1]);
            change.findViewById(R.id.tv_change_password_ok).performClick();
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) change.findViewById(R.id.et_change_password_sure_pwd)).setText("abc123");
        change.findViewById(R.id.tv_change_password_ok).performClick();
        waitFor(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server accepts the changed password on a new login.
        login("zhangsan@example.com", "abc123");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumPictureIsCroppedUploadedAndSavedAsTheAvatar() throws Exception {
        // Storage permission is granted, and the photo sits in the DCIM folder of external
        // storage. The provider lists it under the media authority, so the album grid has exactly
        // one item.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        picture.getParentFile().mkdirs();
        writePicture(new FileOutputStream(picture));
        MediaStoreRows.paths = new String[]{picture.getPath()};
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");
        MainActivity main = myTab("zhangsan@example.com", "123456");

        chooseAvatarSource(main, 0);
        Intent toAlbum = shadowOf(main).getNextStartedActivity();
        SelectPhotoActivity album = Robolectric.buildActivity(SelectPhotoActivity.class, toAlbum).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gv_select_photo);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping the only grid item finishes the album. Its result is handed back to the main
        // screen, which then asks for a crop.
        grid.performItemClick(null, 0, 0);
        assertTrue(album.isFinishing());
        shadowOf(main).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's output extra names the file the main screen reads, so a real PNG is written
        // there before RESULT_OK.
        writePicture(new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload ends asynchronously with an avatar URL for user 1, and that URL must also be
        // in the saved login_info.
        waitFor(() -> AppStore.userBean.getAvatar().contains("/files/avatar_1_"));
        assertTrue(SharedPreferencesUnit.getInstance(main).loadString("login_info").contains(AppStore.userBean.getAvatar()));
    }

    @Test
    public void cameraPermissionAnswerReachesTheProfileThenCameraLeadsToCrop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera feature is declared, so the camera item asks for permission instead of
        // stopping early.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        MainActivity main = myTab("zhangsan@example.com", "123456");

        chooseAvatarSource(main, 1);
        answerCameraRequest(main, PackageManager.PERMISSION_DENIED);
        // A denied answer leads to a dialog titled with the missing camera permission and no
        // capture intent.
        assertEquals("未授权摄像头权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        chooseAvatarSource(main, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // On the second try the permission is really granted as well as answered, so the capture
        // intent follows.
        answerCameraRequest(main, PackageManager.PERMISSION_GRANTED);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture output ends in tmp.jpg. The test writes the picture at that name in the disk
        // cache's default path, and RESULT_OK then leads straight to the crop intent.
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith("/tmp.jpg"));
        writePicture(new FileOutputStream(DiskLruCacheUtil.getInstant(main).getDefaultCachePath() + "/tmp.jpg"));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(main).getNextStartedActivity().getAction());
    }
}
