/*
 * Implements the profile tab: it shows the signed-in user from AppStore.userBean, or placeholder
 * texts when nobody is signed in, and routes taps to login, notification settings, an about page,
 * password change or logout. Changing the avatar is a chain of activity results. The chooser
 * dialog leads to the gallery or the camera, both of which set takePhotoPath. toClipPhoto then
 * crops that file and sets clipPhotoPath, and resetHead uploads the cropped file. Logout asks the
 * server first, then clears the user, the saved login and the socket.
 */
package com.brariria.imjczvat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.activity.ChangePasswordActivity;
import com.brariria.imjczvat.activity.LoginActivity;
import com.brariria.imjczvat.activity.NewMessageNotificationActivity;
import com.brariria.imjczvat.activity.SelectPhotoActivity;
import com.brariria.imjczvat.bean.UpAvatarBean;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.DiskLruCacheUtil;
import com.brariria.imjczvat.util.DownloadImageUtil3;
import com.brariria.imjczvat.util.MyGson;
import com.brariria.imjczvat.util.MySDUtil2;
import com.brariria.imjczvat.util.PhoneInfo;
import com.brariria.imjczvat.util.SharedPreferencesUnit;
import com.brariria.imjczvat.util.UserUtil;
import com.brariria.imjczvat.view.CircleImageView;
import com.brariria.imjczvat.view.ImageContentResolver;
import com.brariria.imjczvat.web.CallBackUtil;
import com.brariria.imjczvat.web.OkhttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MainMyFragment extends BaseFragment {

    private CircleImageView myLogoCiv;
    private TextView nameTv;
    private TextView phoneTv;
    private TextView logoutTv;

    /**
     * Host set in onAttach; needed for the FileProvider authority and for some navigation calls.
     */
    private Activity activity;
    private String takePhotoPath;
    private String clipPhotoPath;


    /**
     * Request codes that tell onActivityResult which step returned. REQUEST_TAKE_PICTURE also
     * serves as the camera permission request code that onRequestPermissionsResult matches.
     */
    private static final int REQUEST_SELECT_PHOTO = 3;
    private static final int REQUEST_TAKE_PICTURE = 4;
    private static final int REQUEST_CLIP_PHOTO = 5;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_my, container, false);
        // initView must run first, because initEvent reads logoutTv, which is only assigned in
        // initView.
        initView(view);
        initEvent(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is hosted by an Activity; any other Context would throw
        // ClassCastException here.
        activity = (Activity) context;
    }

    private void initEvent(View view) {
        view.findViewById(R.id.ll_main_my_logo).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_main_my_msg_notify).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_main_my).setOnClickListener(clickListener);
        logoutTv.setOnClickListener(clickListener);
        view.findViewById(R.id.tv_main_my_change_pwd).setOnClickListener(clickListener);
    }

    private void initView(View view) {
        setTitleText(view, "个人中心");
        setBackButtonVisible(view, false);
        myLogoCiv = (CircleImageView) view.findViewById(R.id.civ_main_my_logo);
        nameTv = (TextView) view.findViewById(R.id.tv_main_my_name);
        phoneTv = (TextView) view.findViewById(R.id.tv_main_my_phone);
        logoutTv = (TextView) view.findViewById(R.id.tv_main_my_logout);
    }

    /**
     * One listener serves all five views and dispatches on view id. The logo, logout and
     * change-password entries each send a signed-out user to LoginActivity instead of acting.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_main_my_logo:
                    if (AppStore.userBean != null) {
                        showSelectCase();
                        return;
                    }
                    AppUtil.toActivity(getActivity(), LoginActivity.class);
                    break;
                case R.id.tv_main_my_msg_notify:
                    AppUtil.toActivity(activity, NewMessageNotificationActivity.class);
                    break;
                case R.id.tv_main_my:
                    AppUtil.toWebView(getActivity(), "http://app.h5.example/about.html", "关于我们");
                    break;
                case R.id.tv_main_my_logout:
                    if (AppStore.userBean == null) {
                        AppUtil.toActivity(getActivity(), LoginActivity.class);
                        return;
                    }
                    // Logout only runs after the user confirms; the negative button has no
                    // listener, so it just closes the dialog.
                    new AlertDialog.Builder(getActivity()).setMessage("确定要退出登录吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();

                        }
                    }).setNegativeButton("取消", null).create().show();
                    break;
                case R.id.tv_main_my_change_pwd:
                    if (AppStore.userBean == null) {
                        AppUtil.toActivity(getActivity(), LoginActivity.class);
                        return;
                    }
                    AppUtil.toActivity(activity, ChangePasswordActivity.class);
                    break;
            }
        }
    };

    /**
     * Dereferences AppStore.userBean without a check, so it relies on the click handler having
     * confirmed a user exists. The token and uid are sent with a GET request.
     */
    private void logout() {
        showProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("token", AppStore.userBean.getAccess_token());
        // Appending an empty string turns the numeric uid into the String the map requires.
        map.put("uid", AppStore.userBean.getUid() + "");
        OkhttpUtil.okHttpGet("/api/login/logout", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                hideProgressDialog();
                printn("退出登录失败，请检查网络设置");
            }

            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                // An HTML page in the body is treated as a server error, and the user stays signed
                // in.
                if (response.contains("<!DOCTYPE html>")) {
                    printn("服务器错误");
                    return;
                }
                if (response != null) {
                    if (response.contains("errorMSG")) {
                        // Shows the error text with its first nine characters removed.
                        printn(response.substring(9));
                        return;
                    }
                    if (response.contains("token已失效")) {
                    }

                    // Local state is cleared only after a non-error reply, so a network failure
                    // leaves the user signed in. These UI texts match the signed-out branch of
                    // onFragmentVisible.
                    AppStore.userBean = null;
                    SharedPreferencesUnit.getInstance(getContext()).remove("login_info");
                    myLogoCiv.setImageResource(R.drawable.icon_main_my_defult);
                    nameTv.setText("未登录");
                    phoneTv.setText("点击登录享更多精彩内容");
                    logoutTv.setText("立即登录");
                    //关闭socket长连接
                    MyWebSocketClient1.getInstance(getContext()).close();
                }
            }
        });
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (AppStore.userBean == null) {
            myLogoCiv.setImageResource(R.drawable.icon_main_my_defult);
            nameTv.setText("未登录");
            phoneTv.setText("点击登录享更多精彩内容");
            logoutTv.setText("立即登录");
        } else {
            logoutTv.setText("退出登录");
            DownloadImageUtil3.getInstance(getContext()).setImage(myLogoCiv, AppStore.userBean.getAvatar(), R.drawable.icon_main_my_defult);
            nameTv.setText(AppStore.userBean.getUser_name());
            phoneTv.setText("帐号：" + AppStore.userBean.getUser_account());
        }
    }


    /**
     * The item index picks the source: 0 opens the gallery, 1 opens the camera and 2 only
     * dismisses the dialog, since list-item dialogs close on any click.
     */
    private void showSelectCase() {
        final String[] arr = {"相册", "拍照", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("选择图片");
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0)//相册
                {
                    toSelectImage();//跳转到相册选择
                } else if (i == 1)//拍照
                {
                    // The camera route stops with a message on devices that report no camera,
                    // before any permission check runs.
                    if (!PhoneInfo.haveCamera(getApplicationContext())) {
                        printn("此设备无可用相机");
                        return;
                    }
                    toTakePicture();
                } else//取消 dialog消失
                {

                }
            }
        }).show();
    }

    private void toSelectImage() {
        // Returns without opening the picker when the storage check fails.
        if (!AppUtil.checkSDPermission(getActivity(), REQUEST_SELECT_PHOTO)) {
            return;
        }
        Intent intent = new Intent(getContext(), SelectPhotoActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_PHOTO);

    }


    /**
     * Passing this fragment to the camera check lets a permission result reach
     * onRequestPermissionsResult here. That method calls this method again after the permission is
     * granted.
     */
    private void toTakePicture() {
        //打开摄像头，读写权限
        if (!AppUtil.checkCameraPermission(getActivity(), this, REQUEST_TAKE_PICTURE))
            return;
        if (!AppUtil.checkSDPermission(getActivity(), REQUEST_SELECT_PHOTO)) {
            return;
        }
        // isGo stays false while the system camera is open; onActivityResult sets it back to true
        // for any result code.
        AppStore.isGo = false;
        // The photo always goes to the same tmp.jpg in the cache directory, so each capture
        // overwrites the previous one.
        File tmpFile = MySDUtil2.getFile(DiskLruCacheUtil.getInstant(getApplicationContext()).getDefaultCachePath(), "tmp.jpg");
        // The authority, package name plus ".provider", must match the FileProvider declared for
        // the app, or getUriForFile throws.
        Uri outUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", tmpFile);
        // Kept in a field because the capture intent writes to the given URI and the path is
        // needed again once the result arrives.
        takePhotoPath = tmpFile.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);//指定图片输出地址
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_TAKE_PICTURE)//Camera权限
        {
            // An empty grantResults (a cancelled request) counts as a denial and shows the camera
            // permission dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toTakePicture();
            } else
                AppUtil.showCameraPermissionDialog(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Each branch ignores results that are not RESULT_OK. The camera branch resets isGo
            // before that check.
            case REQUEST_SELECT_PHOTO://选择图片
                if (resultCode != Activity.RESULT_OK)
                    return;
                // SelectPhotoActivity returns the chosen file path in the "String" extra, and that
                // path becomes the crop input.
                takePhotoPath = data.getStringExtra("String");//裁剪输入地址
                toClipPhoto();
                break;
            case REQUEST_CLIP_PHOTO://裁剪图片返回
                if (resultCode != Activity.RESULT_OK)
                    return;
                resetHead();
                break;
            case REQUEST_TAKE_PICTURE://系统相机
                AppStore.isGo = true;
                if (resultCode != Activity.RESULT_OK)
                    return;
                // Registers the new photo with the media store before it is cropped.
                ImageContentResolver.getInstance(getApplicationContext()).scanMedia(takePhotoPath, null);
                toClipPhoto();
                break;
        }
    }

    /**
     * Uploads clipPhotoPath, which only holds a path after toClipPhoto has run, together with the
     * uid. It needs a signed-in user, which the logo-tap check ensures before the flow starts.
     */
    private void resetHead() {
        showProgressDialog();
        File file = new File(clipPhotoPath);
        List<File> list = new ArrayList<>();
        list.add(file);
        Map<String, String> map = new HashMap<>();
        map.put("uid", AppStore.userBean.getUid() + "");
        OkhttpUtil.okHttpUploadListFile("/api/user/upAvatar", map, list, "file", "image/*", new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                hideProgressDialog();
                printn("网络连接超时");
            }

            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                if (response.contains("<!DOCTYPE html>")) {
                    printn("服务器错误");
                    return;
                }
                if (response != null) {
                    if (response.contains("errorMSG")) {
                        printn(response.substring(9));
                        return;
                    }
                    if (response.contains("token已失效")) {
                        printn("登录信息已失效,请重新登录");
                        return;
                    }
                    // A non-empty src is shown at once, written into userBean and persisted with
                    // UserUtil, so later visits and restarts use the new avatar.
                    UpAvatarBean bean = MyGson.GsonToBean(response, UpAvatarBean.class);
                    if (!bean.getSrc().isEmpty()) {//上传的头像
                        DownloadImageUtil3.getInstance(getContext()).setImage(myLogoCiv, bean.getSrc(), R.drawable.icon_main_my_defult);
                        //本地的user头像重置
                        AppStore.userBean.setAvatar(bean.getSrc());
                        UserUtil.getInstance(getContext()).saveUser(AppStore.userBean);
                    }
                }

            }
        });


    }

    /**
     * The crop input goes through the FileProvider as a content URI, while the output is a file
     * URI built from clip_cache.jpg in the cache directory.
     */
    private void toClipPhoto() {
        File clipFile = MySDUtil2.getFile(DiskLruCacheUtil.getInstant(getApplicationContext()).getDefaultCachePath(), "clip_cache.jpg");
        File takeFile = new File(takePhotoPath);
        Uri inputUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", takeFile);
        Uri outUri = Uri.parse("file:///" + clipFile.getPath());
        // clipPhotoPath comes from the output URI, so resetHead reads the same file the crop
        // writes.
        clipPhotoPath = outUri.getPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        // These grants let the cropping app read the content URI and write its result.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(inputUri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        //裁剪宽高比
        intent.putExtra("aspectX", 1);
        // A 1:1 aspect ratio with 200 by 200 output gives a square 200×200 avatar.
        intent.putExtra("aspectY", 1);
        //输出图片大小
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("output", outUri);
        startActivityForResult(intent, REQUEST_CLIP_PHOTO);
    }


}
