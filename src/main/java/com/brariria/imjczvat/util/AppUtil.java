/*
 * Static helpers used across the app. Runtime permission checks either return true at once or
 * start a request and return false. Regex checks validate email and phone text. Other helpers
 * write a bitmap to a cache file, send a socket init message for the user in AppStore.userBean,
 * and load an emoji list from an asset once. The rest show toasts or dialogs and start activities,
 * the app settings screen or a web view. compressImage and connectionSocket read AppStore.context,
 * so that field must be set before they are called.
 */
package com.brariria.imjczvat.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.brariria.imjczvat.activity.WebView2Activity;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.socket.bean.Bean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;


@SuppressWarnings("unchecked")
public class AppUtil {
    /**
     * Emoji strings filled once by getFace; because the list is static it lasts for the process,
     * and a non-empty list is returned without parsing the asset again.
     */
    private static List<String> list = new ArrayList<>();

    /**
     * Parses the text after the first "x" as base 16 and turns that code point into characters;
     * with no "x", indexOf gives -1 and the whole string is parsed. Example: "0x41" parses to 65
     * and gives "A". Code points above 0xFFFF become a surrogate pair.
     */
    private static String String16ToInt10(String codeText) {
        int code = Integer.valueOf(codeText.substring(codeText.indexOf("x") + 1), 16);
        return new String(Character.toChars(code));
    }


    /**
     * Below API 23 permissions are granted at install, so true is returned. Otherwise an ungranted
     * permission starts an asynchronous request and false is returned; the answer arrives in the
     * activity's onRequestPermissionsResult with requestCode.
     */
    public static boolean checkCameraPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean hasCameraPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (hasCameraPermission) {
            return true;
        } else {
            String[] camera = new String[]{Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(activity, camera, requestCode);
        }
        return false;
    }

    /**
     * Same check as the Activity version, but the request goes through the fragment, so the
     * fragment's onRequestPermissionsResult receives the answer.
     */
    public static boolean checkCameraPermission(Context context, Fragment fragment, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean hasCameraPermission = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (hasCameraPermission) {
            return true;
        } else {
            String[] camera = new String[]{Manifest.permission.CAMERA};
            fragment.requestPermissions(camera, requestCode);
        }
        return false;
    }

    public static boolean checkEmail(String email) {
        String regex = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean checkPhone(String phoneNum) {
        // Matches exactly 11 characters: '1', one character from the class [3,4,5,7,8,9], then
        // nine digits. Example: "13800000000" matches; "12000000000" fails on the second
        // character.
        Pattern pattern = Pattern.compile("^[1][3,4,5,7,8,9][0-9]{9}$");
        Matcher matcher = pattern.matcher(phoneNum);
        return matcher.matches();
    }

    /**
     * Same flow as checkCameraPermission, for READ_PHONE_STATE.
     */
    public static boolean checkReadPhoneStatePermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean hasPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            return true;
        }
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    /**
     * Same flow as checkCameraPermission, for WRITE_EXTERNAL_STORAGE.
     */
    public static boolean checkSDPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean hasPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            return true;
        } else {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return false;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 in memory, then writes it to "tmp.jpg" in the
     * cache directory, replacing any earlier file. The File is returned even if writing failed,
     * because I/O errors are only printed.
     */
    public static File compressImage(Bitmap image) {
        Li.e(image.getAllocationByteCount() + "length");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // The directory comes from the DiskLruCacheUtil singleton built with AppStore.context, so
        // that context must already be set.
        File file = MySDUtil2.getFile(DiskLruCacheUtil.getInstant(AppStore.context).getDefaultCachePath(), "tmp.jpg");

        Li.e(file.length() + "length");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Does nothing when no user is logged in. Otherwise it builds an "init" message from the
     * user's id, avatar and name and sends it as JSON through the socket client singleton.
     */
    public static void connectionSocket() {
        if (AppStore.userBean != null) {
            Bean bean = new Bean();
            bean.setId(AppStore.userBean.getUid() + "");
            bean.setAvatar(AppStore.userBean.getAvatar());
            bean.setUsername(AppStore.userBean.getUser_name());
            bean.setType("init");
            bean.setSign("哈哈哈");
            Li.e("WebSocketInit");

            MyWebSocketClient1.getInstance(AppStore.context).sendMsg(MyGson.BeanToJson(bean));
        }
    }

    /**
     * Returns the manifest versionCode, or 1 if the package lookup fails. DiskLruCacheUtil passes
     * this value to DiskLruCache.open as the cache version, so a new versionCode makes that cache
     * start empty.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * On the first call, parses the asset emoji.plist as an array of dictionaries. Each entry's
     * "code" string goes through String16ToInt10 and is appended in file order. Later calls return
     * the same static list.
     */
    public static List<String> getFace(Context context) {
        if (list != null && list.size() != 0)
            return list;

        NSArray nsArrays = null;
        try {
            nsArrays = (NSArray) PropertyListParser.parse(context.getAssets().open("emoji.plist"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PropertyListFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < nsArrays.count(); i++) {
            NSDictionary nsDictionary = (NSDictionary) nsArrays.objectAtIndex(i);
            String faceStr = (String) nsDictionary.objectForKey("code").toJavaObject();
            list.add(String16ToInt10(faceStr));
        }

        return list;
    }

    /**
     * Reflects the user's system notification switch for this app.
     */
    public static boolean isOpenNotification(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        return manager.areNotificationsEnabled();
    }

    /**
     * Looper.prepare is needed to build a Toast on a thread without a looper; a thread that
     * already has one, such as the main thread, keeps it.
     */
    public static void printn(final Context context, final CharSequence msg) {
        if (Looper.myLooper() == null) Looper.prepare();

        Toast toast;
        toast = Toast.makeText(context, null, Toast.LENGTH_LONG);

        toast.setText(msg);
        toast.show();
    }

    /**
     * Its positive button opens the app's settings page, where the user can grant the camera
     * permission by hand, for example after denying the runtime request.
     */
    public static void showCameraPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("未授权摄像头权限")
                .setMessage("需同意摄像头权限才可使用此功能")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toAppSetting(activity);
                    }
                }).setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * Plain start; no result is returned to the caller.
     */
    public static void toActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * reqId comes back in the caller's onActivityResult.
     */
    public static void toActivity(Activity activity, Class<?> cls, int reqId) {
        Intent intent = new Intent(activity, cls);
        activity.startActivityForResult(intent, reqId);
    }

    /**
     * A null bundle is skipped, so the intent carries no extras.
     */
    public static void toActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void toActivity(Activity activity, Class<?> cls, Bundle bundle, int reqId) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        activity.startActivityForResult(intent, reqId);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. API 9 and up use the
     * application-details action with a "package:" URI; API 8 and below target the older
     * InstalledAppDetails screen with a package-name extra. One of the two branches runs on every
     * SDK level.
     */
    public static void toAppSetting(Context context){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * A reqId of 0 makes the four-argument version use a plain startActivity.
     */
    public static void toWebView(Activity activity, String url, String title) {
        toWebView(activity, url, title, 0);
    }

    /**
     * A null or empty url is ignored. The url and title go to WebView2Activity as "link_url" and
     * "webview_title". Because 0 selects the no-result path, 0 cannot be used as a request code
     * here.
     */
    public static void toWebView(Activity activity, String url, String title, int reqId) {
        if (TextUtils.isEmpty(url))
            return;
        Bundle bundle = new Bundle();
        bundle.putString("link_url", url);
        bundle.putString("webview_title", title);
        if (reqId != 0)
            toActivity(activity, WebView2Activity.class, bundle, reqId);
        else
            toActivity(activity, WebView2Activity.class, bundle);
    }
}
