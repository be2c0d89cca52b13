/*
 * Tests picture messages and image loading in a group chat room. openRoom logs in, connects a
 * second member on its own socket, and opens group 1 once its history is stored. The member's
 * received queue is then read to prove a sent picture reached others, by fetching its upload URL
 * and checking the decoded size. Sending is tested from the album picker with its preview, and
 * from the camera with the socket closed and retried. Other tests cover the full-screen preview
 * loader and avatars served from the disk cache with the server stopped. They also cover a view
 * keeping its newest requested picture, and loads with missing views, paths or storage failing
 * without throwing.
 */
package com.brariria.imjczvat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brariria.imjczvat.activity.ChatRoom1Activity;
import com.brariria.imjczvat.activity.SelectImageActivity;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.DiskLruCacheUtil;
import com.brariria.imjczvat.util.DownloadImageUtil3;
import com.brariria.imjczvat.util.MySDUtil2;
import com.brariria.imjczvat.view.BitmapCache2;
import com.previewlibrary.GPreviewActivity;
import com.previewlibrary.ZoomMediaLoader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stub.chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PictureTest extends AppTest {
    /**
     * Shared application context for files, services and permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The second member's connection, created by openRoom and closed after each test so it does
     * not carry into the next one.
     */
    private Member member;

    @After
    public void closeMember() throws Exception {
        if (member != null) {
            member.closeBlocking();
        }
    }

    /** Logs in as 张三, connects 李四 to the stand-in, and opens group 1 as the message list does. */
    private ChatRoom1Activity openRoom() throws Exception {
        // The member connects only after the app's socket is open, and the room is built only
        // after at least three group 1 rows are stored, so its history is complete at setup.
        login("zhangsan@example.com", "123456");
        waitFor(() -> MyWebSocketClient1.getInstance(app).isOpen());
        member = new Member(2);
        // what 李四 and 王五 said in group 1 before (one of them a picture) has landed in the history
        waitFor(() -> DatabaseUtils.queryNumEntries(AppStore.db, "chat_room_table", "groupid=1") >= 3);
        // The extras match those the message list puts on the room intent.
        Intent intent = new Intent(app, ChatRoom1Activity.class).putExtra("groupId", 1)
                .putExtra("groupName", "项目讨论组(3人)").putExtra("unread", 0);
        return Robolectric.buildActivity(ChatRoom1Activity.class, intent).setup().get();
    }

    /** A real w × h PNG file. */
    private static File picture(File dir, String name, int w, int h) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // ImageIO writes a genuine PNG of the given size, so every decoder in the chain sees real
        // dimensions.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The next img[src] 李四 receives; checks the src serves a w × h picture. */
    private String nextPicture(int w, int h) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            waitFor(() -> !member.got.isEmpty());
            String message = member.got.poll();
            Matcher m = message == null ? null : Pattern.compile("\"chatMessage\".*\"content\":\"img\\[([^\\]]+)]").matcher(message);
            if (m != null && m.find()) {
                BufferedImage image;
                try (InputStream in = new URL(m.group(1)).openStream()) {
                    image = ImageIO.read(in);
                }
                assertEquals(w, image.getWidth());
                assertEquals(h, image.getHeight());
                return m.group(1);
            }
        }
        // Reached when the deadline passes with no picture message.
        throw new AssertionError("no picture arrived");
    }

    /** The first row view of the room that holds the given view id. */
    private static View rowWith(ChatRoom1Activity room, int id) {
        ListView list = (ListView) room.findViewById(R.id.lv_chat_room_message);
        // lastRow forces a layout first, so the list has child views to search. Only the rows laid
        // out in the 1920-pixel height are looked at.
        lastRow(room);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no row with " + id);
    }

    private static View lastRow(ChatRoom1Activity room) {
        ListView list = (ListView) room.findViewById(R.id.lv_chat_room_message);
        // The list is measured and laid out at an exact 1080 × 1920, so the ListView creates child
        // views for its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Child indexes count from the first visible position, and footers are not messages. With
        // 10 items, 1 footer and the first visible at 4, this returns child 4, which is adapter
        // position 8.
        return list.getChildAt(list.getCount() - list.getFooterViewsCount() - 1 - list.getFirstVisiblePosition());
    }

    @Test
    public void picturesGoThroughTheUploadToTheOtherMembers() throws Exception {
        ChatRoom1Activity room = openRoom();
        // Two PNGs go in a DCIM folder, and their paths are served by MediaStoreRows under the
        // media authority, so the picker's query finds them.
        File dir = new File(app.getExternalFilesDir(null), "DCIM");
        File photo = picture(dir, "a.png", 40, 30);
        picture(dir, "b.png", 20, 20);
        MediaStoreRows.paths = new String[]{photo.getPath(), new File(dir, "b.png").getPath()};
        Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);

        // the album: pick the first picture, look at it in the preview and finish there
        room.findViewById(R.id.tv_chat_room_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(3, pick.intent.getIntExtra("Mode", 0));
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_select_image);
        // Both pictures served by the provider appear in the grid.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.btn_select_image_preview).performClick();
        waitFor(() -> true);
        DialogFragment preview = (DialogFragment) picker.getSupportFragmentManager().getFragments().get(0);
        View page = preview.getView();
        // The preview decodes off the main thread, so the test waits for a bitmap before
        // confirming, which finishes the picker.
        waitFor(() -> ((ImageView) page.findViewById(R.id.iv_preview_image_adapter)).getDrawable() instanceof BitmapDrawable);
        page.findViewById(R.id.btn_preview_selected_image_ok).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the room as Android would return it. That starts the
        // upload, and the member should then receive the 40 × 30 picture.
        shadowOf(room).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        nextPicture(40, 30);
        waitFor(() -> lastRow(room).findViewById(R.id.tv_chat_room_my_img) != null);
        // The sent row's retry icon stays hidden after a successful send.
        assertEquals(View.GONE, lastRow(room).findViewById(R.id.tv_chat_room_my_img_sendok).getVisibility());

        // the camera with the socket closed: the row shows the retry icon, which uploads it again
        MyWebSocketClient1.getInstance(app).closeBlocking();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        room.findViewById(R.id.tv_chat_room_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI path starts with /image/. The 30 × 50 JPEG is written to the file named
        // by its last segment under external storage, where the room reads the capture.
        assertEquals("/image/", output.getPath().substring(0, 7));
        ImageIO.write(new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Environment.getExternalStorageDirectory(), "Brariria/Image/" + output.getLastPathSegment()));
        shadowOf(room).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> true);
        View retry = lastRow(room).findViewById(R.id.tv_chat_room_my_img_sendok);
        // The failed send leaves the retry icon visible on the newest row. After a reconnect,
        // tapping it uploads again and the member gets the 30 × 50 picture, then the icon hides.
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(MyWebSocketClient1.getInstance(app).reconnectBlocking());
        retry.performClick();
        nextPicture(30, 50);
        waitFor(() -> lastRow(room).findViewById(R.id.tv_chat_room_my_img_sendok).getVisibility() == View.GONE);
    }

    @Test
    public void tappingAPictureShowsItFullScreenThroughTheAppsImageLoader() throws Exception {
        ChatRoom1Activity room = openRoom();
        ImageView picture = (ImageView) rowWith(room, R.id.tv_chat_room_other_img);
        // The other member's picture in the history is 720 pixels wide, so the wait ends only when
        // it, not a placeholder, is shown.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && picture.getDrawable().getIntrinsicWidth() == 720);
        picture.performClick();
        GPreviewActivity preview = next(room, GPreviewActivity.class);
        ImageView shown = (ImageView) preview.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(() -> shown.getDrawable() != null);
        // Glide fits the 720 × 300 picture to the view's width (its error image is 96 × 40)
        assertEquals(shown.getWidth(), shown.getDrawable().getIntrinsicWidth());
        assertEquals(shown.getWidth() * 300 / 720.0, shown.getDrawable().getIntrinsicHeight(), 1);
        // The preview library's loader is the app's ImageLoader, which is how the full-screen view
        // got its picture.
        assertTrue(ZoomMediaLoader.getInstance().getLoader() instanceof com.brariria.imjczvat.view.ImageLoader);
    }

    /** Whether every row of the room shows its sender's 96 × 96 avatar. */
    private static boolean avatarsShown(ChatRoom1Activity room) {
        // Only laid-out children are checked, so this holds only while every message row fits in
        // the 1920-pixel layout.
        ListView list = (ListView) room.findViewById(R.id.lv_chat_room_message);
        lastRow(room);
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.civ_chat_room_other_txt_logo, R.id.civ_chat_room_other_img_logo, R.id.civ_chat_room_my_txt_logo}) {
                ImageView avatar = (ImageView) list.getChildAt(i).findViewById(id);
                // An avatar counts when any of the three avatar views in a row holds a
                // 96-pixel-wide bitmap, which rules out placeholders.
                if (avatar != null && avatar.getDrawable() instanceof BitmapDrawable && avatar.getDrawable().getIntrinsicWidth() == 96) {
                    shown++;
                }
            }
        }
        // Adapter rows minus footers must equal the avatars found, so one missing avatar makes
        // this false.
        return shown == list.getCount() - list.getFooterViewsCount();
    }

    @Test
    public void avatarsAreDownloadedOnceAndThenShownFromTheDiskCache() throws Exception {
        ChatRoom1Activity room = openRoom();
        // 李四 twice (the second waits for the first download), 王五, and 张三's own
        waitFor(() -> avatarsShown(room));
        // The downloaded avatar is stored as a file at the path the disk cache derives from its
        // URL.
        assertTrue(new File(DiskLruCacheUtil.getInstant(app).getDiskLruCachePath("http://chat.service.example:7273/files/avatar_2.png")).isFile());

        // without the server and the memory cache, a room opened again still shows them
        room.finish();
        server.stop();
        BitmapCache2.getInstance().clearCache();
        Intent intent = new Intent(app, ChatRoom1Activity.class).putExtra("groupId", 1)
                .putExtra("groupName", "项目讨论组(3人)").putExtra("unread", 0);
        ChatRoom1Activity again = Robolectric.buildActivity(ChatRoom1Activity.class, intent).setup().get();
        waitFor(() -> avatarsShown(again));
        // A new server on the same ports is assigned back to the shared field for the rest of the
        // run.
        server = ChatServer.start(7273, 7272);
    }

    /** A view loaded for one picture and then for another keeps the second, whichever comes last. */
    @Test
    public void aViewLoadedAgainKeepsItsNewestPicture() throws Exception {
        DownloadImageUtil3 images = DownloadImageUtil3.getInstance(app);
        String avatar = "http://chat.service.example:7273/files/avatar_2.png", banner = "http://chat.service.example:7273/files/banner.png";
        // A load with no view puts the avatar on disk first. The wait also requires its download
        // to be over.
        images.setImage(null, avatar);
        waitFor(() -> DiskLruCacheUtil.getInstant(app).fileExit(avatar) && !images.imageUrlDownload(avatar));
        ImageView view = new ImageView(app);
        // the 720 × 300 banner has to be downloaded; the avatar is on disk and shows first
        images.setImage(view, banner);
        images.setImage(view, avatar);
        waitFor(() -> DiskLruCacheUtil.getInstant(app).fileExit(banner) && !images.imageUrlDownload(banner));
        // The sleep and settle give the late banner download a chance to reach the view. A
        // 96-pixel width shows the later avatar request won.
        Thread.sleep(300);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, view.getDrawable().getIntrinsicWidth());

        // straight from files: a large picture decodes after the small one asked for later
        File dir = app.getExternalFilesDir(null);
        String large = picture(dir, "large.png", 3000, 3000).getPath(), small = picture(dir, "small.png", 12, 12).getPath();
        // No size, placeholder or callback is given. The 3000 × 3000 file takes longer to decode
        // than the 12 × 12 one asked for after it.
        BitmapCache2.getInstance().loadImage(view, large, null, 0, 0, 0, null);
        BitmapCache2.getInstance().loadImage(view, small, null, 0, 0, 0, null);
        waitFor(() -> view.getDrawable().getIntrinsicWidth() == 12);
        // After the large decode has had time to finish, the view must still show the 12-pixel
        // picture.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertEquals(12, view.getDrawable().getIntrinsicWidth());
    }

    /** Loads with no view or with only a thumbnail, a disk cache that can't open and unmounted storage fail quietly. */
    @Test
    public void missingViewsPathsAndStorageFailQuietly() throws Exception {
        List<String> results = new ArrayList<>();
        // Each callback records "path|bitmap", so a null path or bitmap shows up as the text null.
        BitmapCache2.ImageCallback callback = (view, bitmap, path, cached) -> results.add(path + "|" + bitmap);
        String file = picture(app.getCacheDir(), "p.png", 10, 10).getPath();
        // With no view, the load ends in a callback with the path and no bitmap. With no path and
        // only a thumbnail, both values are null.
        BitmapCache2.getInstance().loadImage(null, file, null, R.drawable.loadding_image, 10, 10, callback);
        BitmapCache2.getInstance().loadImage(new ImageView(app), null, file + ".thumb", 0, 10, 10, callback);
        waitFor(() -> results.size() == 2);
        assertTrue(results.containsAll(Arrays.asList(file + "|null", "null|null")));

        // the cache folder's name is taken by a file, so the disk cache can't open
        assertTrue(new File(app.getCacheDir(), "bitMap").createNewFile() && new File(app.getExternalCacheDir(), "bitMap").createNewFile());
        DiskLruCacheUtil.getInstant(app).flush();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, saving a string reports false instead of writing.
        assertFalse(MySDUtil2.saveStringToSD("{}", app.getExternalFilesDir(null).getPath(), "a.info"));
    }
}
