/*
 * Chat screen for one group: it shows the group's messages in a paged list, sends typed text,
 * emoji and uploaded images over a shared WebSocket client, and reacts to EventBus events for
 * incoming messages and group dissolution. The full history lives in listDataBeans, which starts
 * from the "ListBean" intent extra and grows as messages are sent or received. getData and getList
 * hand the adapter only a trailing window of that history, sized by pageIndex, pageSize and
 * newMessageCount. onCreate must run initView before initEvent and getData, since both use the
 * views and adapters initView creates. On destroy the history is either saved to SharedPreferences
 * with a read mark sent, or deleted once the group has been dissolved.
 */
package com.brariria.imjczvat.old;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.brariria.imjczvat.activity.BaseListUpPushLoadActivity;
import com.brariria.imjczvat.activity.SelectImageActivity;
import com.brariria.imjczvat.adapter.ChatRoomAdapter;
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
import com.brariria.imjczvat.util.SharedPreferencesUnit;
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

/**
 * 聊天室
 */
public class ChatRoomActivity extends BaseListUpPushLoadActivity {
    private MyRefreshableView refreshableView;
    private ListView listView;
    private ChatRoomAdapter adapter;

    private ViewPager faceVp;
    private RadioGroup faceRg;
    /**
     * Emoji pages for the face pager; each inner list is a subList view of the list returned by
     * AppUtil.getFace, filled in initView.
     */
    private List<List<String>> lists = new ArrayList<>();
    private ChatRoomFaceAdapter chatRoomFaceadapter;
    private EditText inputEt;
    private View sendIv;
    private View moreIv;
    private View faceLl, moreLl;
    public int groupId;
    /**
     * Count shown on the title badge: it starts from the "unread" extra and grows by one for each
     * message that arrives for a different group.
     */
    private int unread;
    private TextView messageTv;
    private View ll;
    /**
     * Outgoing message template built once in initView with the sender and target group; each send
     * only overwrites its content before serialising it.
     */
    MessageBean chatMessage;

    /**
     * Full message history for this group, oldest first; the adapter only ever receives a tail
     * slice of it.
     */
    private List<ChatRoomListDataBean> listDataBeans;
    /**
     * Cleared only when the dissolution dialog is confirmed, which makes onDestroy delete the
     * saved history instead of writing it.
     */
    boolean shouldSaveHistory = true;
    /**
     * Messages appended during this session, sent or received. It is added to the window size, so
     * each append widens the window by one and the oldest shown row stays in place.
     */
    int newMessageCount = 0;
    MediaPlayer alertPlayer;
    Vibrator vibrator;

    /**
     * 界面标题中间显示房间名称
     * 由最新消息至最旧往上拖动加载更多
     * 收到本房间的新消息直接加入到列表并重新显示在界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        EventBus.getDefault().register(this);
        // initView must come first: initEvent attaches listeners to views and adapters it creates,
        // and getData needs listView and adapter.
        initView();
        initEvent();
        getData();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageDataBean bean){
        // A new player is created for every incoming message, so the previous one is released
        // first and only one is held at a time.
        if (alertPlayer != null) {
            alertPlayer.release();
        }
        alertPlayer = MediaPlayer.create(AppStore.context, R.raw.alert);
        // Each instance compares against the id its own initView read. Only a matching group
        // appends to the list; any other group raises the unread badge instead.
        if (groupId == bean.getId()) {
            // Vibration is only wanted while this activity is the top activity of the running
            // task; the class name is compared as a literal string, so it must follow any rename
            // of this class.
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            Log.e("currentclass", "cls:" + cn.getClassName());
            if (cn.getClassName().equals("com.brariria.imjczvat.old.ChatRoomActivity")) {
                //判断是否震动
                if (AppStore.isOpenVibrate) {

                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        VibrationEffect vibrationEffect = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE);
                        vibrator.vibrate(vibrationEffect);
                    } else {
                        long[] pattern = {0, 500};
                        vibrator.vibrate(pattern, -1);
                    }
                }
            }
            // Received messages are stored as "other" rows; getData then re-slices with
            // newMessageCount raised so the window grows by one.
            ChatRoomListDataBean listBean = new ChatRoomListDataBean();
            listBean.setId(groupId);
            listBean.setType("other");
            listBean.setNewMessage(false);
            listBean.setBean(bean);
            newMessageCount++;
            listDataBeans.add(listBean);
            getData();
        } else {
            // Messages for other groups only play the alert sound (when enabled) and bump the
            // badge; they are not stored in this list.
            if (AppStore.isOpenVoice) {
                alertPlayer.start();
            }
            unread = unread + 1;
            if (unread != 0) {
                messageTv.setVisibility(View.VISIBLE);
                // Badge caps at two digits: 7 shows "7", 150 shows "99+".
                messageTv.setText(unread > 99 ? "99+" : unread + "");
            } else {
                messageTv.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DelDataBean bean) {
        // Events for other groups are ignored. Confirming the dialog clears shouldSaveHistory
        // before finish, so onDestroy removes this group's stored history.
        if (groupId == bean.getId()) {
            new AlertDialog.Builder(this).setMessage("讨论组已解散")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shouldSaveHistory = false;
                            finish();
                        }
                    }).create().show();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 页面销毁时保存聊天记录
     */
    @Override
    protected void onDestroy() {
        // Stops sound and vibration started by onMessageEvent so they do not outlast the screen.
        if (alertPlayer != null) {
            alertPlayer.stop();
            alertPlayer.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (shouldSaveHistory) {
            // The last row holds the newest message: its time and content are posted as
            // UpDataMessageBean with a count of "0", and its timestamp goes to the server as the
            // read mark for this group. With an empty list neither is sent, but the empty list is
            // still saved below.
            if (listDataBeans != null && listDataBeans.size() > 0) {
                UpDataMessageBean updataMessageBean = new UpDataMessageBean();
                updataMessageBean.setMsg_count("0");
                updataMessageBean.setTime(listDataBeans.get(listDataBeans.size() - 1).getBean().getTimestamp());
                updataMessageBean.setContent(listDataBeans.get(listDataBeans.size() - 1).getBean().getContent());
                EventBus.getDefault().post(updataMessageBean);
                MarkReadBean markReadBean = new MarkReadBean();
                markReadBean.setType("read");
                markReadBean.getData().setGroup_id(groupId);
                markReadBean.getData().setLast_time(listDataBeans.get(listDataBeans.size() - 1).getBean().getTimestamp() + "");
                MyWebSocketClient1.getInstance(this).sendMsg(MyGson.BeanToJson(markReadBean));
            }
            // Storage key joins the user id, "chatroom" and groupId, e.g. uid 12 and group 5 give
            // "12chatroom5"; the dissolved branch removes the same key.
            SharedPreferencesUnit.getInstance(this).saveString(AppStore.userBean.getUid() + "chatroom" + groupId, MyGson.BeanToJson(listDataBeans));
        } else {
            SharedPreferencesUnit.getInstance(this).remove(AppStore.userBean.getUid() + "chatroom" + groupId);
        }
        // Pairs with the register in onCreate; without it EventBus would keep delivering events to
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 消息输入框的监听事件
     * 按下功能键后显示相应布局
     * 输入框获得焦点时隐藏相应布局
     */
    private void initEvent() {
        findViewById(R.id.iv_chat_room_face).setOnClickListener(clickListener);
        findViewById(R.id.tv_chat_room_picture).setOnClickListener(clickListener);
        findViewById(R.id.tv_chat_room_camera).setOnClickListener(clickListener);
        sendIv.setOnClickListener(clickListener);
        moreIv.setOnClickListener(clickListener);
        chatRoomFaceadapter.setSelectFaceListener(selectFaceListener);
        chatRoomFaceadapter.setListener(backspaceListener);
        faceVp.addOnPageChangeListener(pageChangeListener);
        inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input hides both bottom panels so they never show together with the
                // keyboard; losing focus hides the keyboard, which the face and more buttons rely
                // on by clearing focus.
                if (hasFocus) {
                    faceLl.setVisibility(View.GONE);
                    moreLl.setVisibility(View.GONE);
                } else {
                    hideKeyboard();
                }
            }
        });
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send and more buttons swap: send shows only while the input has text, so an
                // empty message cannot normally be sent.
                if (s.length() != 0) {
                    moreIv.setVisibility(View.GONE);
                    sendIv.setVisibility(View.VISIBLE);
                } else {
                    sendIv.setVisibility(View.GONE);
                    moreIv.setVisibility(View.VISIBLE);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Remembers the first visible row once scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    lastFirstVisible = listView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // groupId defaults to 0 when the extra is absent; incoming message and dissolution events
        // are matched against this value.
        groupId = getIntent().getIntExtra("groupId", 0);
        unread = getIntent().getIntExtra("unread", 0);
        setTitleText(getIntent().getStringExtra("groupName"));
        // Unchecked cast of the serialised history; a missing extra gives an empty list so later
        // size and add calls work.
        listDataBeans = (List<ChatRoomListDataBean>) getIntent().getSerializableExtra("ListBean");
        if (listDataBeans == null) {
            listDataBeans = new ArrayList<>();
        }
        Li.e(listDataBeans.size() + "size");
        chatMessage = new MessageBean();
        MessageBean.DataBean.MineBean mineBean = new MessageBean.DataBean.MineBean();
        chatMessage.setType("chatMessage");
        mineBean.setAvatar(AppStore.userBean.getAvatar());
        mineBean.setId(AppStore.userBean.getUid() + "");
        mineBean.setMine(true);
        mineBean.setUsername(AppStore.userBean.getUser_name());
        chatMessage.getData().setMine(mineBean);
        // Target is the group by id with type "group"; this part of the template never changes
        // after setup.
        MessageBean.DataBean.ToBean toBean = new MessageBean.DataBean.ToBean(groupId, "group");
        chatMessage.getData().setTo(toBean);
        List<String> emoji = AppUtil.getFace(getApplicationContext());//获取表情符号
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
        // There are four emoji pages, so an offscreen limit of 4 keeps them all built.
        faceVp.setOffscreenPageLimit(4);
        // Pages hold 20 faces each except the last, which takes everything from index 60 on;
        // getFace must return at least 60 entries or subList throws IndexOutOfBoundsException.
        // E.g. 75 faces give pages of 20, 20, 20 and 15.
        lists.add(emoji.subList(0, 20));
        lists.add(emoji.subList(20, 40));
        lists.add(emoji.subList(40, 60));
        lists.add(emoji.subList(60, emoji.size()));
        chatRoomFaceadapter.setList(lists);
        chatRoomFaceadapter.notifyDataSetChanged();
        // Same capped badge rule as in onMessageEvent.
        if (unread != 0) {
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(unread > 99 ? "99+" : unread + "");
        } else {
            messageTv.setVisibility(View.GONE);
        }
        // Pulling this view down loads older messages through doRefresh.
        refreshableView.setOnRefreshListener(onRefreshListener, 0);
        listView = (ListView) findViewById(R.id.lv_chat_room_message);
        // Over-scroll glow is turned off where the API supports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        adapter = new ChatRoomAdapter(this);
        setupLoadFooter(listView);
        listView.setAdapter(adapter);

    }

    /**
     * 设置当前指示的表情页
     */
    private void setRadioGroupItem(int page) {
        // getChildAt returns null for a page without a matching dot, and the check skips that
        // case.
        RadioButton radioButton = (RadioButton) faceRg.getChildAt(page);
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    /**
     * 调用底层相机
     */
    private void toTakePicture() {
        // Without permission it returns; onRequestPermissionsResult calls this method again once
        // REQUEST_TAKE_PICTURE is granted.
        if (!AppUtil.checkCameraPermission(this, REQUEST_TAKE_PICTURE)) {
            return;
        }
        String path = MySDUtil2.getSDPath("Brariria/Image");
        // A millisecond timestamp name keeps each photo distinct. The path is kept in
        // takePhotoPath because the camera writes to the given URI and onActivityResult must read
        // the file from there.
        File file = MySDUtil2.getFile(path, System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".provider", which must match the FileProvider
        // declared for this app.
        Uri contentUri = FileProvider.getUriForFile(ChatRoomActivity.this, getApplicationContext().getPackageName() + ".provider", file);
        takePhotoPath = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    /**
     * 表情翻页时同步选中对应的指示点
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Uses onPageScrolled's position, the page at the left edge, so the dot follows the
            // pager during a drag and not only when a page settles.
            setRadioGroupItem(position);
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    int pageIndex = 0;
    int pageSize = 20;
    boolean isAllLoaded = false;
    int lastFirstVisible;
    /**
     * Empty: older messages load through pull-to-refresh instead.
     */
    @Override
    protected void onLoadMore() {
    }

    /**
     * Shows the newest (pageIndex + 1) * pageSize + newMessageCount rows. E.g. 75 rows, pageIndex
     * 0 and 3 new messages give a window of 23, so subList(52, 75); with 15 rows the whole list
     * goes to the adapter. The slice is taken from the copy in beans, not from listDataBeans
     * itself.
     */
    private void getData() {
        List<ChatRoomListDataBean> beans = new ArrayList<>();
        beans.addAll(listDataBeans);
        if (beans.size() > (pageIndex + 1) * pageSize + newMessageCount) {
            adapter.setList(beans.subList(beans.size() - ((pageIndex + 1) * pageSize + newMessageCount), beans.size()), pageIndex, newMessageCount);
        } else {
            adapter.setList(beans, pageIndex, newMessageCount);
        }

        // Always-scroll makes the list jump to the newest row after each append.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    /**
     * Grows the window by one page of older messages; the isLoading guard drops a refresh while
     * one is in progress.
     */
    private void getList() {
        if (isLoading) {
            return;
        }
        setLoadState(1);
        // E.g. with 50 rows, pageIndex going from 0 to 1 gives a window of 40, so subList(10, 50);
        // going on to 2 gives 60, more than 50, so the whole list is shown and the adapter gets
        // pageIndex - 1.
        this.pageIndex++;

        // The load state is set and cleared at once and the refresh header closed, since the data
        // is already in memory.
        refreshableView.finishRefreshing();
        setLoadState(0);

        List<ChatRoomListDataBean> beans = new ArrayList<>();
        beans.addAll(listDataBeans);
        if (beans.size() > (pageIndex + 1) * pageSize + newMessageCount) {
            adapter.setList(beans.subList(beans.size() - ((pageIndex + 1) * pageSize + newMessageCount), beans.size()), pageIndex, newMessageCount);
        } else {
            adapter.setList(beans, pageIndex-1, newMessageCount);
        }

        // Transcript mode is disabled so prepending older rows does not scroll the list to the
        // bottom.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);

    }

    /**
     * 下拉刷新界面
     */
    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            doRefresh();
        }
    };

    private void doRefresh() {
        // Once isAllLoaded is set, a pull only closes the header.
        if (!isAllLoaded) {
            getList();
        } else {
            refreshableView.finishRefreshing();
        }
    }

    /**
     * 底部功能布局的监听事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_chat_room_face://表情
                    // Clearing focus hides the keyboard through the focus listener, and the panel
                    // is shown 80 ms later so it appears after the keyboard has gone. Tapping
                    // again while the panel is visible closes both panels at once.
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
                case R.id.tv_chat_room_camera://调用相机拍照并发送
                    toTakePicture();
                    break;
                case R.id.tv_chat_room_picture://选择照片并发送
                    Intent intentImg = new Intent(ChatRoomActivity.this, SelectImageActivity.class);
                    intentImg.putExtra(MODE, 3);
                    startActivityForResult(intentImg, REQUEST_SELECT_PHOTO);
                    break;
                case R.id.iv_chat_room_more://更多
                    // Same toggle as the face button, for the more panel.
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
                    // Content goes into the shared template. The message is sent and echoed
                    // locally as a "my" row only while the socket is open, with a timestamp in
                    // seconds (milliseconds / 1000).
                    chatMessage.getData().getMine().setContent(inputEt.getText().toString());

                    if (MyWebSocketClient1.getInstance(getApplication()).isOpen()) {
                        MyWebSocketClient1.getInstance(getApplication()).sendMsg(MyGson.BeanToJson(chatMessage));
                        ChatRoomListDataBean chatRoomListDataBean = new ChatRoomListDataBean();
                        chatRoomListDataBean.setId(groupId);
                        chatRoomListDataBean.setType("my");
                        MessageDataBean chatroomDataBean = new MessageDataBean();
                        chatroomDataBean.setAvatar(AppStore.userBean.getAvatar());
                        chatroomDataBean.setContent(inputEt.getText().toString());
                        chatroomDataBean.setId(groupId);
                        chatroomDataBean.setUsername(AppStore.userBean.getUser_name());
                        chatroomDataBean.setTimestamp(System.currentTimeMillis() / 1000);
                        chatRoomListDataBean.setBean(chatroomDataBean);
                        listDataBeans.add(chatRoomListDataBean);
                        newMessageCount++;
                        getData();
                    } else {
                        printn("您的网络已断开,请检查网络");
                    }

                    // The input is cleared in both branches.
                    inputEt.setText("");
                    break;
            }
        }
    };
    /**
     * 延迟显示底部功能布局
     */
    Handler handler = new Handler();

    //点击表情图片后的监听事件
    private ChatRoomFaceAdapter.selectFaceListener selectFaceListener = new ChatRoomFaceAdapter.selectFaceListener() {
        @Override
        public void selectFace(int pageIndex, int faceIndex) {
            // The chosen face is appended at the end whatever the cursor position, and the cursor
            // then moves to the end.
            inputEt.setText(inputEt.getText() + lists.get(pageIndex).get(faceIndex));
            inputEt.setSelection(inputEt.getText().length());
        }
    };

    //点击表情删除键后的监听事件
    private onClickListener backspaceListener = new onClickListener() {
        @Override
        public void onClick() {
            // Removes the last two characters, e.g. "hello" becomes "hel"; Math.max turns a
            // one-character text into an empty string instead of a negative index.
            if (inputEt.getText().length() == 0)
                return;
            String s = String.valueOf(inputEt.getText());
            inputEt.setText(s.substring(0, Math.max(0, s.length() - 2)));
            inputEt.setSelection(inputEt.getText().length());
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_TAKE_PICTURE://调用相机
                // Retries the camera only when the first result is granted; otherwise a dialog
                // about the camera permission is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toTakePicture();
                } else {
                    AppUtil.showCameraPermissionDialog(this);
                }
                break;
        }
    }

    private String takePhotoPath;
    /**
     * Request codes shared by startActivityForResult and the permission request, and matched in
     * the two callbacks.
     */
    private static final int REQUEST_SELECT_PHOTO = 3;
    private static final int REQUEST_TAKE_PICTURE = 4;
    /**
     * @param requestCode 识别码，用于识别跳转到另一个activity并返回时数据属于从哪个activity返回的
     * @param resultCode  结果码，用于识别另一个activity获取的数据属于哪个结果码
     * @param data        跳转的activity传回的数据，即给另一个activity发送的消息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TAKE_PICTURE://拍摄照片
                if (resultCode == RESULT_OK) {
                    // Registers the new photo with the media store, then uploads a compressed copy
                    // together with the uid and token.
                    ImageContentResolver.getInstance(getApplicationContext()).scanMedia(takePhotoPath, null);
                    List<File> fileList = new ArrayList<>();
                    Map<String, String> param = new HashMap<>();
                    param.put("uid", AppStore.userBean.getUid() + "");
                    param.put("token", AppStore.userBean.getAccess_token());
                    fileList.add(AppUtil.compressImage(ImageLoader2.getBitmapFromFile(takePhotoPath, 100)));
                    OkhttpUtil.okHttpUploadListFile("/api/im/uploadImg", param, fileList, "file", "image/*", new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            hideProgressDialog();
                            printn("网络连接超时");
                        }

                        @Override
                        public void onResponse(String response) {
                            hideProgressDialog();
                            // Responses are checked in order: an HTML page means a server error,
                            // text with "errorMSG" shows the message from index 9 on, and an
                            // expired-token text asks for login again. Anything else is parsed as
                            // SrcBean.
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
                                SrcBean srcBean = MyGson.GsonToBean(response, SrcBean.class);
                                // Images travel as the content "img[" + src + "]", then are sent
                                // and echoed exactly like a typed message.
                                chatMessage.getData().getMine().setContent("img[" + srcBean.getSrc() + "]");

                                if (MyWebSocketClient1.getInstance(getApplication()).isOpen()) {
                                    MyWebSocketClient1.getInstance(getApplication()).sendMsg(MyGson.BeanToJson(chatMessage));
                                    ChatRoomListDataBean chatRoomListDataBean = new ChatRoomListDataBean();
                                    chatRoomListDataBean.setId(groupId);
                                    chatRoomListDataBean.setType("my");
                                    MessageDataBean chatroomDataBean = new MessageDataBean();
                                    chatroomDataBean.setAvatar(AppStore.userBean.getAvatar());
                                    chatroomDataBean.setContent("img[" + srcBean.getSrc() + "]");
                                    chatroomDataBean.setId(groupId);
                                    chatroomDataBean.setUsername(AppStore.userBean.getUser_name());
                                    chatroomDataBean.setTimestamp(System.currentTimeMillis() / 1000);
                                    chatRoomListDataBean.setBean(chatroomDataBean);
                                    listDataBeans.add(chatRoomListDataBean);
                                    newMessageCount++;
                                    getData();
                                } else {
                                    printn("您的网络已断开,请检查网络");
                                }
                            }
                        }
                    });
                }
                break;
            case REQUEST_SELECT_PHOTO://选择照片
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen images under SERIALIZABLE; nothing happens
                    // when none are chosen.
                    ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra(SERIALIZABLE);
                    if (imageItems == null || imageItems.size() == 0) {
                        return;
                    }
                    // Each image is uploaded in its own request and sent as its own message from
                    // its callback, so messages go out in the order the responses arrive.
                    for (ImageItem imageItem : imageItems) {
                        List<File> fileList = new ArrayList<>();
                        Map<String, String> param = new HashMap<>();
                        param.put("uid", AppStore.userBean.getUid() + "");
                        param.put("token", AppStore.userBean.getAccess_token());
                        fileList.add(AppUtil.compressImage(ImageLoader2.getBitmapFromFile(imageItem.getImagePath(), 500, 500)));
                        OkhttpUtil.okHttpUploadListFile("/api/im/uploadImg", param, fileList, "file", "image/*", new CallBackUtil.CallBackString() {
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
                                    SrcBean srcBean = MyGson.GsonToBean(response, SrcBean.class);
                                    chatMessage.getData().getMine().setContent("img[" + srcBean.getSrc() + "]");

                                    if (MyWebSocketClient1.getInstance(getApplication()).isOpen()) {
                                        MyWebSocketClient1.getInstance(getApplication()).sendMsg(MyGson.BeanToJson(chatMessage));
                                        ChatRoomListDataBean chatRoomListDataBean = new ChatRoomListDataBean();
                                        chatRoomListDataBean.setId(groupId);
                                        chatRoomListDataBean.setType("my");
                                        MessageDataBean chatroomDataBean = new MessageDataBean();
                                        chatroomDataBean.setAvatar(AppStore.userBean.getAvatar());
                                        chatroomDataBean.setContent("img[" + srcBean.getSrc() + "]");
                                        chatroomDataBean.setId(groupId);
                                        chatroomDataBean.setUsername(AppStore.userBean.getUser_name());
                                        chatroomDataBean.setTimestamp(System.currentTimeMillis() / 1000);
                                        chatRoomListDataBean.setBean(chatroomDataBean);
                                        listDataBeans.add(chatRoomListDataBean);
                                        newMessageCount++;
                                        getData();
                                    } else {
                                        printn("您的网络已断开,请检查网络");
                                    }
                                }
                            }
                        });
                    }
                }
                break;
        }
    }
}
