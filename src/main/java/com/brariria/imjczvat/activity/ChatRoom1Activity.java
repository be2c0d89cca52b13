/*
 * Runs a group chat screen: it shows messages stored in the local chat_room_table for the current
 * user and group, appends incoming socket messages delivered through EventBus, and sends text and
 * images. On creation it reads the group id and unread count from the intent, builds the views,
 * wires the listeners, loads the newest ten stored rows, and hands the adapter a new list of the
 * same items. Outgoing text and images are written to the table first, with sendOk 0 when sent and
 * 1 when not, then appended to listDataBeans, the in-memory list behind the adapter.
 * Pull-to-refresh pages in older rows ten at a time. Messages for other groups play the alert
 * sound when enabled and raise the unread badge. On destroy it either reports the last message and
 * a read mark, or deletes the group's stored rows when the group was left or dissolved.
 */
package com.brariria.imjczvat.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.adapter.ChatRoom1Adapter;
import com.brariria.imjczvat.adapter.ChatRoomFaceAdapter;
import com.brariria.imjczvat.bean.UpDataMessageBean;
import com.brariria.imjczvat.config.onClickListener;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.socket.bean.ChatRoomListDataBean;
import com.brariria.imjczvat.socket.bean.DelDataBean;
import com.brariria.imjczvat.socket.bean.MarkReadBean;
import com.brariria.imjczvat.socket.bean.MessageBean;
import com.brariria.imjczvat.socket.bean.MessageDataBean;
import com.brariria.imjczvat.socket.bean.SrcBean;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.Li;
import com.brariria.imjczvat.util.MyGson;
import com.brariria.imjczvat.util.MySDUtil2;
import com.brariria.imjczvat.view.ImageContentResolver;
import com.brariria.imjczvat.view.ImageItem;
import com.brariria.imjczvat.view.ImageLoader2;
import com.brariria.imjczvat.view.MyRefreshableView;
import com.brariria.imjczvat.view.OnRefreshListener;
import com.brariria.imjczvat.web.CallBackUtil;
import com.brariria.imjczvat.web.OkhttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRoom1Activity extends BaseListUpPushLoadActivity {
    /**
     * Request code for the image picker; onActivityResult matches it and sends every chosen image.
     */
    private static final int REQUEST_SELECT_PHOTO = 3;
    /**
     * Used both as the camera activity request code and as the permission request code, so
     * onRequestPermissionsResult can retry toTakePicture after a grant.
     */
    private static final int REQUEST_TAKE_PICTURE = 4;
    private ListView listView;
    private ChatRoom1Adapter adapter;
    private View sendIv, moreIv;
    private EditText inputEt;
    private View faceLl, moreLl;
    private RadioGroup faceRg;
    private ViewPager faceVp;
    /**
     * Face strings split into pages for the face pager; initData fills it with four sublists, and
     * faceSelectListener indexes it by page and position.
     */
    private List<List<String>> list = new ArrayList<>();
    private ChatRoomFaceAdapter chatRoomFaceadapter;
    /**
     * Outgoing message template built once in initData with the sender and the target group; only
     * its content changes before each socket send, so text and image sends reuse the same object.
     */
    MessageBean messageBean;
    /**
     * This field is static, so every instance shares one value; onCreate sets it from the intent,
     * with 0 when the extra is missing.
     */
    public static int groupId;
    MediaPlayer alertPlayer;
    Vibrator vibrator;
    /**
     * Cleared only when the user confirms the removed or dissolved dialog; onDestroy then deletes
     * this group's stored rows instead of reporting the last message and a read mark.
     */
    boolean keepHistory = true;
    /**
     * In-memory messages for the open group, ordered oldest first; initData, getList, the
     * incoming-message handler and both send paths all add to it.
     */
    private List<ChatRoomListDataBean> listDataBeans;
    private MyRefreshableView refreshableView;
    private TextView messageTv;
    /**
     * Unread count for other groups, seeded from the intent and raised by each incoming message
     * whose id differs from groupId.
     */
    private int unread;
    private View ll;
    /**
     * 拍照用到的文件路径
     */
    private String takePhotoPath;
    int pageSize = 20;
    /**
     * Checked by doRefresh; while false, each pull loads another page from the database.
     */
    boolean noMoreData = false;

    /**
     * Keeps the dot indicator in step with the face pager. onPageScrolled fires repeatedly during
     * a drag, so the checked dot follows the page at the left edge of the visible area instead of
     * waiting for a selection.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            setRadioGroupItem(position);
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Face-panel delete key: it removes the last two characters of the input and moves the cursor
     * to the end. For "abcd" the result is "ab". For a one-character text, Math.max keeps the end
     * index at 0, so the result is empty instead of an exception; empty input returns at once.
     */
    onClickListener deleteListener = new onClickListener() {
        @Override
        public void onClick() {
            if (inputEt.getText().length() == 0) {
                return;
            }
            String text = String.valueOf(inputEt.getText());
            inputEt.setText(text.substring(0, Math.max(0, text.length() - 2)));
            inputEt.setSelection(inputEt.getText().length());
        }
    };
    /**
     * Appends the face string at the given page and position to the end of the text and puts the
     * cursor at the end, whatever the cursor position was.
     */
    ChatRoomFaceAdapter.selectFaceListener faceSelectListener = new ChatRoomFaceAdapter.selectFaceListener() {
        @Override
        public void selectFace(int pageIndex, int faceIndex) {
            inputEt.setText(inputEt.getText() + list.get(pageIndex).get(faceIndex));
            inputEt.setSelection(inputEt.getText().length());
        }
    };
    /**
     * Position of the first visible row, updated each time scrolling stops.
     */
    int firstVisiblePos;

    /**
     * The order matters: groupId and unread are read before initView, which passes groupId to the
     * adapter and shows the badge; initView creates the face adapter that initData fills; initData
     * creates listDataBeans, which getData copies, so getData has to run last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        // Registered here and unregistered in onDestroy; both @Subscribe handlers run on the main
        // thread.
        EventBus.getDefault().register(this);
        groupId = getIntent().getIntExtra("groupId", 0);
        unread = getIntent().getIntExtra("unread", 0);
        initView();
        initEvent();
        initData();
        getData();
    }



    @Override
    protected void onDestroy() {
        // Releases the alert player and stops vibration first, then takes one of two paths
        // depending on keepHistory.
        if (alertPlayer != null) {
            alertPlayer.stop();
            alertPlayer.release();
        }
        if (vibrator != null)
            vibrator.cancel();
        if (keepHistory) {
            // Posts the newest message's time and content with a count of "0" so a subscriber can
            // update its summary of this group; skipped when no messages are loaded.
            if (listDataBeans != null && listDataBeans.size() > 0) {
                UpDataMessageBean upDataBean = new UpDataMessageBean();
                upDataBean.setMsg_count("0");
                upDataBean.setTime(listDataBeans.get(listDataBeans.size() - 1).getBean().getTimestamp());
                upDataBean.setContent(listDataBeans.get(listDataBeans.size() - 1).getBean().getContent());
                EventBus.getDefault().post(upDataBean);
            }

            // The read mark carries the current time in whole seconds, e.g. 123456789 ms becomes
            // "123456"; it is sent only when the socket is not closed.
            if (!MyWebSocketClient1.getInstance(this).isClosed()) {
                MarkReadBean markReadBean = new MarkReadBean();
                markReadBean.setType("read");
                markReadBean.getData().setGroup_id(groupId);
                markReadBean.getData().setLast_time((System.currentTimeMillis() / 1000) + "");
                MyWebSocketClient1.getInstance(this).sendMsg(MyGson.BeanToJson(markReadBean));
            }
        } else {
            // Removes every stored row for this user and group.
            String sql = "delete from chat_room_table where userid =" + AppStore.userBean.getUid() + " and groupid=" + groupId;
            AppStore.db.execSQL(sql);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Gives the adapter a new list holding the same items as listDataBeans, so later additions to
     * listDataBeans reach the adapter only on the next setList. Transcript mode plus selecting the
     * last position scrolls to the bottom.
     */
    private void getData() {
        List<ChatRoomListDataBean> listDataBeans1 = new ArrayList<>();
        listDataBeans1.addAll(listDataBeans);
        adapter.setList(listDataBeans1);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setSelection(adapter.getCount());
    }

    /**
     * 自动定位到底部
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageDataBean dataBean) {

        // The player is recreated for every message and the previous one is released first, so
        // only one MediaPlayer is held at a time; onDestroy releases the last one.
        if (alertPlayer != null)
            alertPlayer.release();
        alertPlayer = MediaPlayer.create(AppStore.context, R.raw.alert);
        // Messages for this group go into the list; a message for any other group only counts as
        // unread.
        if (groupId == dataBean.getId()) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);  //获取ActivityManager
            // getRunningTasks(1) returns the front task; vibration happens only when this
            // activity's class is at its top and vibration is enabled.
            ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);  //当前运行的Activity的task
            ComponentName cn = runningTaskInfo.topActivity;     //锁定当前运行的在TOP的Activity的类名
            Log.e("currentclass", "cls:" + cn.getClassName());
            if (cn.getClassName().equals("com.brariria.imjczvat.activity.ChatRoom1Activity")) {
                if (AppStore.isOpenVibrate) {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // API 26 and later use a one-shot 500 ms VibrationEffect at default amplitude;
                    // older releases use the pattern form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        VibrationEffect vibrationEffect = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE);
                        vibrator.vibrate(vibrationEffect);
                    } else {
                        long[] pattern = {0, 500};// 停止 开启
                        vibrator.vibrate(pattern, -1);//不重复
                    }

                }
            }

            // Incoming messages are kept in memory as type "other"; this handler writes nothing to
            // chat_room_table.
            ChatRoomListDataBean bean = new ChatRoomListDataBean();
            bean.setId(groupId);
            bean.setType("other");
            bean.setBean(dataBean);
            listDataBeans.add(bean);
            getData();
        } else {
            // The sound plays only for other groups; messages for this group vibrate instead, when
            // enabled.
            if (AppStore.isOpenVoice) {
                alertPlayer.start();
            }
            unread++;
            if (unread != 0) {
                messageTv.setVisibility(View.VISIBLE);
                // Counts above 99 show as "99+": at 99 the badge reads "99", and the next message
                // makes 100 and shows "99+".
                if (unread > 99)
                    messageTv.setText("99+");
                else
                    messageTv.setText(unread + "");
            } else messageTv.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DelDataBean bean) {

        // Acts only on events for this group. A non-empty subtype selects the removed-from-group
        // message, otherwise the group-dissolved message. Confirming clears keepHistory before
        // finish, so onDestroy deletes the stored rows.
        if (groupId == bean.getId()) {
            new AlertDialog.Builder(ChatRoom1Activity.this).setMessage(bean.getSubtype() != null && bean.getSubtype().length() != 0 ? "您已被移除群聊" : "讨论组已解散").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    keepHistory = false;
                    finish();
                }
            }).create().show();
        }
    }

    /**
     * Pull-to-refresh handler: loads an older page unless noMoreData is set, in which case it only
     * ends the refresh.
     */
    private void doRefresh() {
        if (!noMoreData) {
            getList();
        } else {
            refreshableView.finishRefreshing();
        }
    }

    private void initView() {
        refreshableView = (MyRefreshableView) findViewById(R.id.rv_refresh_layout);
        inputEt = (EditText) findViewById(R.id.et_chat_room_input);
        faceLl = findViewById(R.id.ll_chat_room_face);
        moreLl = findViewById(R.id.ll_chat_room_more);
        faceRg = (RadioGroup) findViewById(R.id.rg_chat_room_face_dot);
        sendIv = findViewById(R.id.iv_chat_room_send);
        moreIv = findViewById(R.id.iv_chat_room_more);
        messageTv = (TextView) findViewById(R.id.tv_title_message);

        ll = findViewById(R.id.ll_chat_room);
        faceVp = (ViewPager) findViewById(R.id.vp_chat_room_face);
        chatRoomFaceadapter = new ChatRoomFaceAdapter(this);
        faceVp.setAdapter(chatRoomFaceadapter);
        // Keeps up to four face pages on each side of the current one, so with the four pages
        // built in initData all of them stay created.
        faceVp.setOffscreenPageLimit(4);
        // Same badge rule as in the incoming-message handler: hidden at 0, "99+" above 99.
        if (unread != 0) {
            messageTv.setVisibility(View.VISIBLE);
            if (unread > 99)
                messageTv.setText("99+");
            else
                messageTv.setText(unread + "");
        } else messageTv.setVisibility(View.GONE);
        refreshableView.setOnRefreshListener(onRefreshListener, 0);
        listView = (ListView) findViewById(R.id.lv_chat_room_message);
        // Over-scroll is turned off on API 9 and later, where setOverScrollMode exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
        adapter = new ChatRoom1Adapter(this, groupId,listView);
        setupLoadFooter(listView);
        listView.setAdapter(adapter);

    }

    /**
     * Routes the five toolbar views to toolbarClickListener and wires the face panel, input and
     * list listeners; it relies on the views found in initView.
     */
    private void initEvent() {
        //点击事件统一监听
        findViewById(R.id.iv_chat_room_face).setOnClickListener(toolbarClickListener);
        findViewById(R.id.tv_chat_room_picture).setOnClickListener(toolbarClickListener);
        findViewById(R.id.tv_chat_room_camera).setOnClickListener(toolbarClickListener);
        sendIv.
                setOnClickListener(toolbarClickListener);
        moreIv.setOnClickListener(toolbarClickListener);

        //表情点击事件监听
        chatRoomFaceadapter.setSelectFaceListener(faceSelectListener);
        //表情删除键监听
        chatRoomFaceadapter.setListener(deleteListener);
        //表情页和小圆点指示器事件监听
        faceVp.addOnPageChangeListener(pageChangeListener);
        //输入框焦点变化监听
        inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides both panels; losing focus, which the face and more buttons
                // cause through clearFocus, hides the keyboard.
                if (hasFocus) {
                    faceLl.setVisibility(View.GONE);
                    moreLl.setVisibility(View.GONE);
                } else {
                    hideKeyboard();
                }
            }
        });
        //输入框内容变化监听，主要是改变+和发送按钮状态
        inputEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    sendIv.setVisibility(View.GONE);
                    moreIv.setVisibility(View.VISIBLE);
                } else {
                    moreIv.setVisibility(View.GONE);
                    sendIv.setVisibility(View.VISIBLE);
                }
            }
        });
        // Records the first visible row each time the list comes to rest.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE)
                    firstVisiblePos = listView.getFirstVisiblePosition();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initData() {
        setTitleText(getIntent().getStringExtra("groupName"));
        listDataBeans = new ArrayList<>();
        messageBean = new MessageBean();
        MessageBean.DataBean.MineBean mineBean = new MessageBean.DataBean.MineBean();
        messageBean.setType("chatMessage");
        mineBean.setAvatar(AppStore.userBean.getAvatar());
        mineBean.setId(AppStore.userBean.getUid() + "");
        mineBean.setMine(true);
        mineBean.setUsername(AppStore.userBean.getUser_name());
        messageBean.getData().setMine(mineBean);
        messageBean.getData().setTo(new MessageBean.DataBean.ToBean(groupId, "group"));
        // Splits the face list into four pages: entries 0-19, 20-39, 40-59 and the rest. The list
        // needs at least 60 entries or subList throws.
        List<String> faceList = AppUtil.getFace(this.getApplicationContext());
        list.add(faceList.subList(0, 20));
        list.add(faceList.subList(20, 40));
        list.add(faceList.subList(40, 60));
        list.add(faceList.subList(60, faceList.size()));
        chatRoomFaceadapter.setList(list);
        chatRoomFaceadapter.notifyDataSetChanged();
        // Loads the ten newest rows by id for this user and group.
        String sql = "select * from chat_room_table where userid=" + AppStore.userBean.getUid() + " and groupid=" + groupId + " order by id desc limit 0,10";
        Cursor cursor = AppStore.db.rawQuery(sql, null);
        // Rows arrive newest first, so walking the cursor from its last row back to its first adds
        // them oldest first. With ids 15 down to 6 returned, id 6 is added first and id 15 last.
        for (int i = cursor.getCount() - 1; i >= 0; i--) {
            cursor.moveToPosition(i);
            ChatRoomListDataBean chatRoomListDataBean = new ChatRoomListDataBean();
            chatRoomListDataBean.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
            chatRoomListDataBean.setType(cursor.getString(cursor.getColumnIndex("type")));
            MessageDataBean bean = new MessageDataBean();
            bean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            Li.e(cursor.getColumnIndex("timeline") + "");
            bean.setTimestamp(cursor.getLong(cursor.getColumnIndex("timeline")));
            // showtime 1 marks a row that shows its time label. sendOk 0 is a successful send, so
            // any value other than 1 reads as sent.
            bean.setShowTime(cursor.getInt(cursor.getColumnIndex("showtime")) == 1);
            bean.setSendOk(cursor.getInt(cursor.getColumnIndex("sendOk")) != 1);
            chatRoomListDataBean.setBean(bean);
            listDataBeans.add(chatRoomListDataBean);
        }
        cursor.close();
    }

    /**
     * Checks the dot at index i; when i exceeds the number of dots the child is null and nothing
     * changes.
     */
    private void setRadioGroupItem(int i) {
        RadioButton radioButton = (RadioButton) faceRg.getChildAt(i);
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    /**
     * 点击监听事件，分类处理
     */
    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The face and more buttons toggle their panels: if the panel is open, both panels
            // close; otherwise focus is cleared and the panel opens 80 ms later through handler,
            // with the other panel hidden.
            switch (view.getId()) {
                case R.id.iv_chat_room_face:
                    inputEt.clearFocus();
                    if (faceLl.getVisibility() == View.VISIBLE) {
                        faceLl.setVisibility(View.GONE);
                        moreLl.setVisibility(View.GONE);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                faceLl.setVisibility(View.VISIBLE);
                                moreLl.setVisibility(View.GONE);
                            }
                        }, 80);
                    }
                    break;
                case R.id.iv_chat_room_more:
                    inputEt.clearFocus();
                    if (moreLl.getVisibility() == View.VISIBLE) {
                        moreLl.setVisibility(View.GONE);
                        faceLl.setVisibility(View.GONE);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moreLl.setVisibility(View.VISIBLE);
                                faceLl.setVisibility(View.GONE);
                            }
                        }, 80);
                    }
                    break;
                case R.id.iv_chat_room_send:
                    // The template's content is set before the socket check. With the socket open,
                    // the message is stored and shown as sent before the JSON goes out; when
                    // closed, it is stored as failed and nothing is sent.
                    messageBean.getData().getMine().setContent(inputEt.getText().toString());
                    if (MyWebSocketClient1.getInstance(getApplication()).isOpen()) {
                        SendTxt(true);
                        MyWebSocketClient1.getInstance(getApplication()).sendMsg(MyGson.BeanToJson(messageBean));
                    } else SendTxt(false);
                    // Cleared only after SendTxt, which reads the message text from the input.
                    inputEt.setText("");
                    break;
                case R.id.tv_chat_room_camera:
                    // AppStore.isGo is set to false before the camera opens and back to true when
                    // its result arrives in onActivityResult.
                    AppStore.isGo = false;
                    toTakePicture();
                    break;
                case R.id.tv_chat_room_picture:
                    Intent intent = new Intent(ChatRoom1Activity.this, SelectImageActivity.class);
                    intent.putExtra(MODE, 3);
                    startActivityForResult(intent, REQUEST_SELECT_PHOTO);
                    break;
            }
        }
    };

    /**
     * 打开内置相机
     */
    private void toTakePicture() {
        // When the check returns false the capture stops here; a grant reported under
        // REQUEST_TAKE_PICTURE to onRequestPermissionsResult calls this method again.
        if (!AppUtil.checkCameraPermission(this, REQUEST_TAKE_PICTURE)) {
            return;
        }

        //输出目录
        File outFile = MySDUtil2.getFile(MySDUtil2.getSDPath("Brariria/Image"), System.currentTimeMillis() + ".jpg");
        //拍摄的照片的输出路径
        Uri imageUri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider",
                outFile);
        // The camera gets a FileProvider content URI under the authority package name plus
        // ".provider", for a file named by the current time in milliseconds. onActivityResult
        // reads this path, not the result intent, to scan and send the photo.
        takePhotoPath = outFile.getPath();
        //启动拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    /**
     * Stores and shows one outgoing text message from the current input. flag says whether it
     * counts as sent and is stored as sendOk 0 for true and 1 for false.
     */
    private void SendTxt(boolean flag) {
        ChatRoomListDataBean bean1 = new ChatRoomListDataBean();
        MessageDataBean bean2 = new MessageDataBean();
        ContentValues values = new ContentValues();
        values.put("userid", AppStore.userBean.getUid());
        values.put("groupid", groupId);
        values.put("content", inputEt.getText().toString());
        values.put("avatar", AppStore.userBean.getAvatar());
        long timeStamp = System.currentTimeMillis() / 1000;
        values.put("timeline", timeStamp);

        // Time-label rule: the endtime of the last row returned among rows that show their time is
        // compared with now in seconds, and a gap over 300 seconds makes the new row show its
        // time. With endtime 1000, now 1301 shows it and now 1300 does not. With no such row, the
        // new row shows its time.
        String sql = "select * from chat_room_table where userid=" + AppStore.userBean.getUid() + " and groupid=" + groupId + " and showtime=1";
        Cursor cursor = AppStore.db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToLast();
            long endTime = cursor.getLong(cursor.getColumnIndex("endtime"));
            if (System.currentTimeMillis() / 1000 - endTime > 300) {
                values.put("showtime", 1);
                values.put("endtime", System.currentTimeMillis() / 1000);
                bean2.setShowTime(true);
            } else {
                values.put("showtime", 0);
                values.put("endtime", System.currentTimeMillis() / 1000);
                bean2.setShowTime(false);
            }
            cursor.close();
        } else {
            values.put("showtime", 1);
            values.put("endtime", System.currentTimeMillis() / 1000);
            if (cursor != null)
                cursor.close();
        }
        values.put("username", AppStore.userBean.getUser_name());

        values.put("type", "my");
        values.put("sendOk", flag ? 0 : 1);
        AppStore.db.insert("chat_room_table", null, values);
        // The new row's id is found again by its timeline second; if several rows share that
        // second, moveToLast takes the last one returned.
        sql = "select id from chat_room_table where userid=" + AppStore.userBean.getUid() + " and groupid=" + groupId + " and timeline=" + timeStamp;
        cursor = AppStore.db.rawQuery(sql, null);
        cursor.moveToLast();
        Li.e("dbIdCount" + cursor.getCount());
        int dbId = cursor.getInt(0);
        cursor.close();
        Li.e("dbId" + dbId);
        bean1.setDbId(dbId);
        bean1.setId(groupId);
        bean1.setType("my");
        bean2.setAvatar(AppStore.userBean.getAvatar());
        bean2.setContent(inputEt.getText().toString());
        bean2.setId(groupId);
        bean2.setUsername(AppStore.userBean.getUser_name());
        // The in-memory timestamp is read from the clock again instead of reusing timeStamp, so it
        // can differ from the stored timeline by a second.
        bean2.setTimestamp(System.currentTimeMillis() / 1000);
        bean1.setBean(bean2);
        bean2.setSendOk(flag);
        listDataBeans.add(bean1);
        // Unlike getData, this passes listDataBeans itself rather than a new list.
        adapter.setList(listDataBeans);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    @Override
    protected void onLoadMore() {
    }

    private void getList() {
        // Skips while a load is in progress.
        if (isLoading)
            return;
        setLoadState(1);
        refreshableView.finishRefreshing();
        setLoadState(0);
        // The offset is the adapter's current item count, so the query returns the next ten older
        // rows. With 10 shown, it reads rows 11-20 by descending id. Inserting each at index 0
        // reverses them, and the list stays oldest first.
        String sql = "select * from chat_room_table where userid=" + AppStore.userBean.getUid() + " and groupid=" + groupId + " order by id desc limit " + adapter.getList().size() + ",10";
        Cursor cursor = AppStore.db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ChatRoomListDataBean chatRoomListDataBean = new ChatRoomListDataBean();
            chatRoomListDataBean.setType(cursor.getString(cursor.getColumnIndex("type")));
            MessageDataBean bean = new MessageDataBean();
            chatRoomListDataBean.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
            bean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            bean.setSendOk(cursor.getInt(cursor.getColumnIndex("sendOk")) == 0 ? true : false);
            bean.setTimestamp(cursor.getLong(cursor.getColumnIndex("timeline")));
            bean.setShowTime(cursor.getInt(cursor.getColumnIndex("showtime")) == 1 ? true : false);
            chatRoomListDataBean.setBean(bean);
            listDataBeans.add(0, chatRoomListDataBean);
        }
        adapter.setList(listDataBeans);
        cursor.close();
        // Transcript mode is disabled so the list does not scroll to the bottom after older rows
        // are added at the top.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
    }

    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            doRefresh();
        }
    };

    /**
     * Runs the delayed panel openings on the thread that created the activity.
     */
    Handler handler = new Handler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The picker returns its chosen images in the SERIALIZABLE extra. A missing or
                    // empty list sends nothing; otherwise each path is passed to sendPic in list
                    // order.
                    List<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra(SERIALIZABLE);
                    if (imageItems == null || imageItems.size() == 0) {
                        return;
                    }
                    for (ImageItem item : imageItems) {
                        sendPic(item.getImagePath());
                    }
                }
                break;
            case REQUEST_TAKE_PICTURE:
                // isGo is restored whatever the result, including a cancelled capture.
                AppStore.isGo = true;
                if (resultCode == RESULT_OK) {
                    // The photo is scanned into the media store before it is sent.
                    ImageContentResolver.getInstance(getApplicationContext()).scanMedia(takePhotoPath, null);
                    sendPic(takePhotoPath);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled: a grant retries the capture, while a denial or an
        // empty result shows the permission dialog.
        if (requestCode == REQUEST_TAKE_PICTURE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toTakePicture();
            } else {
                AppUtil.showCameraPermissionDialog(this);
            }
        }
    }

    /**
     * Compresses the image, then uploads it if the socket is open. Each outcome writes one local
     * row through SendImg with the local path, and a successful upload also sends the server's src
     * over the socket.
     */
    private void sendPic(String imagePath) {
        List<File> filesList = new ArrayList<>();
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", AppStore.userBean.getUid() + "");
        paramsMap.put("token", AppStore.userBean.getAccess_token());
        filesList.add(AppUtil.compressImage(ImageLoader2.getBitmapFromFile(imagePath, 600)));
        // When the socket is not open nothing is uploaded, and the image is saved locally as a
        // failed message.
        if (MyWebSocketClient1.getInstance(getApplication()).isOpen()) {
            OkhttpUtil.okHttpUploadListFile("/api/im/uploadImg", paramsMap, filesList, "file", "image/*", new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    hideProgressDialog();
                    printn("网络连接超时");
                    SendImg(false, imagePath);
                }

                @Override
                public void onResponse(String response) {
                    hideProgressDialog();
                    // An HTML page counts as a server error; a body containing "errorMSG" shows
                    // the text from index 9 onward; a token-expired body asks for a new login. All
                    // three store the image as failed.
                    if (response.contains("<!DOCTYPE html>")) {
                        printn("服务器错误");
                        SendImg(false, imagePath);
                    } else if (response != null) {
                        if (response.contains("errorMSG")) {
                            SendImg(false, imagePath);
                            printn(response.substring(9));
                        } else if (response.contains("token已失效")) {
                            printn("登录信息已失效,请重新登录");
                            SendImg(false, imagePath);
                        } else {
                            // Any other body counts as success: it is parsed as SrcBean and the
                            // template is sent with content "img[src]". The socket message carries
                            // the server path, while the local row keeps the local file path.
                            SendImg(true, imagePath);
                            SrcBean srcBean = MyGson.GsonToBean(response, SrcBean.class);
                            messageBean.getData().getMine().setContent("img[" + srcBean.getSrc() + "]");
                            MyWebSocketClient1.getInstance(getApplication()).sendMsg(MyGson.BeanToJson(messageBean));
                        }
                    }
                }
            });
        } else {
            SendImg(false, imagePath);
        }
    }

    /**
     * Applies the same storage and time-label rule as SendTxt, but the content is the local path
     * wrapped as "img[path]" and isWebImg is stored as 0.
     */
    private void SendImg(boolean flag, String imagePath) {
        ChatRoomListDataBean bean1 = new ChatRoomListDataBean();
        MessageDataBean bean2 = new MessageDataBean();
        ContentValues values = new ContentValues();
        values.put("userid", AppStore.userBean.getUid());
        values.put("groupid", groupId);
        values.put("content", "img[" + imagePath + "]");
        values.put("isWebImg", 0);
        values.put("avatar", AppStore.userBean.getAvatar());
        long timeStamp = System.currentTimeMillis() / 1000;
        values.put("timeline", timeStamp);
        String sql = "select * from chat_room_table where userid=" + AppStore.userBean.getUid() + " and groupid=" + groupId + " and showtime=1";
        Cursor cursor = AppStore.db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToLast();
            long endTime = cursor.getLong(cursor.getColumnIndex("endtime"));
            if (System.currentTimeMillis() / 1000 - endTime > 300) {
                values.put("showtime", 1);
                values.put("endtime", System.currentTimeMillis() / 1000);
                bean2.setShowTime(true);
            } else {
                values.put("showtime", 0);
                values.put("endtime", System.currentTimeMillis() / 1000);
                bean2.setShowTime(false);
            }
            cursor.close();
        } else {
            values.put("showtime", 1);
            values.put("endtime", System.currentTimeMillis() / 1000);
            if (cursor != null)
                cursor.close();
        }
        values.put("username", AppStore.userBean.getUser_name());

        values.put("type", "my");
        values.put("sendOk", flag ? 0 : 1);
        AppStore.db.insert("chat_room_table", null, values);
        // Reads the id back by timeline second, taking the last match, as SendTxt does.
        sql = "select * from chat_room_table where userid=" + AppStore.userBean.getUid() + " and groupid=" + groupId + " and timeline=" + timeStamp;
        cursor = AppStore.db.rawQuery(sql, null);
        cursor.moveToLast();
        bean1.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
        cursor.close();
        bean1.setId(groupId);
        bean1.setType("my");
        bean2.setAvatar(AppStore.userBean.getAvatar());
        bean2.setContent("img[" + imagePath + "]");
        bean2.setId(groupId);
        bean2.setUsername(AppStore.userBean.getUser_name());
        bean2.setTimestamp(System.currentTimeMillis() / 1000);
        bean1.setBean(bean2);
        bean2.setSendOk(flag);
        listDataBeans.add(bean1);
        adapter.setList(listDataBeans);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }
}
