/*
 * Shows the signed-in user's chat groups and keeps that list current. When the device is connected
 * and a user is stored in AppStore, initData fetches the list over HTTP and saves the raw response
 * under "messageList"; offline, it rebuilds the list from that saved string. EventBus handlers run
 * on the main thread and edit the adapter's own list in place, then refresh it: network changes,
 * last-message updates, added or removed groups, and incoming messages that play a sound and
 * re-sort rows by time. onFragmentVisible and the handlers switch between four views: the list, no
 * network, no login and no data. The receiver and EventBus registration made in onCreateView must
 * be undone in onDestroyView.
 */
package com.brariria.imjczvat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.activity.ChatRoom1Activity;
import com.brariria.imjczvat.activity.LoginActivity;
import com.brariria.imjczvat.adapter.MainMessage1Adapter;
import com.brariria.imjczvat.bean.MessageEvent;
import com.brariria.imjczvat.bean.UpDataMessageBean;
import com.brariria.imjczvat.broadcastreceiver.NetworkChangedReceiver;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.socket.bean.AddGroupBean;
import com.brariria.imjczvat.socket.bean.DelDataBean;
import com.brariria.imjczvat.socket.bean.MessageDataBean;
import com.brariria.imjczvat.socket.bean.MessageListBean;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.Li;
import com.brariria.imjczvat.util.MyGson;
import com.brariria.imjczvat.util.SharedPreferencesUnit;
import com.brariria.imjczvat.util.WebUtil;
import com.brariria.imjczvat.web.CallBackUtil;
import com.brariria.imjczvat.web.OkhttpUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 主界面第一个fragment  消息fragment
 */


@SuppressLint("ValidFragment")
public class MainMessage1Fragment extends BaseFragment {

    /**
     * Set only by the constructor; it is the context for the login Intent.
     */
    private Activity activity;
    /**
     * Request code sent with the login screen; onActivityResult acts only on this code.
     */
    private static final int REQUESTSUCCESSCODE = 6;    //登录成功返回
    //消息列表
    private ListView msgLv;
    //网络改变显示的控件
    private View noNetword;
    //登录界面
    private View noLogin;
    //没有数据时的界面
    private View noData;
    /**
     * Written only by initLoginInfo, which copies whether AppStore.userBean is non-null, so it can
     * lag until that method runs again.
     */
    private boolean isLogin = false;
    /**
     * The adapter's list holds every row. The handlers below change getList() directly and then
     * call notifyDataSetChanged.
     */
    private MainMessage1Adapter adapter;
    //获取的聊天列表
    private MessageListBean messageListBean;
    //接收新消息的提示声音
    MediaPlayer player;
    //网络广播
    private NetworkChangedReceiver networkChangedReceiver;

    /**
     * The inflated root is kept so event handlers can call setTitleText after onCreateView has
     * returned.
     */
    private View view;

    @SuppressLint("ValidFragment")
    public MainMessage1Fragment(Activity activity) {
        // The activity reference is available only when the fragment is built through this
        // constructor.
        this.activity = activity;
    }

    /**
     * 绑定事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the no-login panel and the no-network bar, told apart by
            // view id.
            switch (v.getId()) {
                case R.id.ll_main_no_login:                    //未登录的界面
                    Intent intent = new Intent(activity, LoginActivity.class);
                    // Started from the fragment so this fragment's onActivityResult receives code
                    // 6 when login closes.
                    startActivityForResult(intent, REQUESTSUCCESSCODE);
                    break;
                case R.id.tv_main_no_network:
                    // Opens the system settings screen so the user can turn the network on.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    break;
            }
        }
    };

    /**
     * 聊天列表的点击事件,打开聊天界面
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row data is read by position from the adapter's list, so the positions must match
            // the rows on screen.
            Intent chat = new Intent(getApplicationContext(), ChatRoom1Activity.class);
            chat.putExtra("groupId", adapter.getList().get(position).getId());
            chat.putExtra("groupName", adapter.getList().get(position).getGroupname() + "(" + adapter.getList().get(position).getUser_count() + "人)");
            int unread = 0;
            for (MessageListBean.GroupBean item : adapter.getList()) {
                // Sums the unread counts of all rows. Integer.parseInt throws if a count string is
                // not a whole number.
                unread += Integer.parseInt(item.getMsg_count());
            }
            // Unread count of the other groups. Example: counts 2, 5 and 0, tapping the 5 row
            // gives 7 - 5 = 2.
            chat.putExtra("unread", unread - Integer.parseInt(adapter.getList().get(position).getMsg_count()));
            // onActivityResult has no case for code 3, so returning from the chat room only logs.
            startActivityForResult(chat, TOCHATROOM);
            //修改item未读消息数量
            adapter.setMessageNum(position, "0", true);
        }
    };
    /**
     * An instance field initialised at construction, so it is set before any item click can read
     * it.
     */
    private final int TOCHATROOM = 3;

    /**
     * 请求消息数据列表
     */
    private void initData() {
        //如果是有网络的,使用网络数据,否则使用本地保存的数据
        if (WebUtil.isConn(getApplicationContext())) {
            // With no stored user nothing is requested, and isInitMessageData stays false so the
            // next visibility retries.
            if (AppStore.userBean != null) {
                //初始化完成消息数据
                AppStore.isInitMessageData = true;
                showProgressDialog();
                Map<String, String> params = new HashMap<>();
                params.put("uid", AppStore.userBean.getUid() + "");
                params.put("token", AppStore.userBean.getAccess_token());
                // GET with the user's uid and access token as parameters.
                OkhttpUtil.okHttpGet("/api/im/getList", params, new CallBackUtil.CallBackString() {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        hideProgressDialog();
                        AppStore.isInitMessageData = false;
                        printn("网络连接超时");
                    }

                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();
                        //错误信息
                        if (response.contains("<!DOCTYPE html>")) {
                            printn("服务器错误");
                        } else if (response != null) {
                            Li.e("response" + response);
                            //是否是接口异常
                            if (response.contains("errorMSG")) {
                                // Shows the body minus its first nine characters.
                                printn(response.substring(9));
                                //token已失效
                            } else if (response.contains("token已失效")) {
                                printn("登录信息已失效,请重新登录");
                                noData.setVisibility(View.VISIBLE);
                                msgLv.setVisibility(View.GONE);
                                AppStore.userBean = null;
                                SharedPreferencesUnit.getInstance(getContext()).remove("login_info");
                                MyWebSocketClient1.getInstance(getContext()).close();
                                onFragmentVisible();
                            } else {
                                // Only this branch parses the body and fills the adapter.
                                messageListBean = MyGson.GsonToBean(response, MessageListBean.class);
                                //判断列表是否为空
                                if (messageListBean.getGroup() == null || messageListBean.getGroup().size() == 0) {
                                    noData.setVisibility(View.VISIBLE);
                                    msgLv.setVisibility(View.GONE);
                                } else {
                                    noData.setVisibility(View.GONE);
                                    msgLv.setVisibility(View.VISIBLE);
                                    // Groups from the response are passed to the adapter.
                                    adapter.addItem(messageListBean.getGroup());
                                }
                                //保存数据到本地
                                SharedPreferencesUnit.getInstance(getContext()).saveString("messageList", response);
                            }
                        }
                    }
                });
            }
        } else {//如果没有网络状态,显示本地保存的消息列表数据
            // Offline path, also taken when no user is stored. It shows whatever list was last
            // saved.
            messageListBean = MyGson.GsonToBean(SharedPreferencesUnit.getInstance(getContext()).loadString("messageList"), MessageListBean.class);
            //判断列表是否为空
            if (messageListBean == null || messageListBean.getGroup() == null || messageListBean.getGroup().size() == 0) {
                noData.setVisibility(View.VISIBLE);
                msgLv.setVisibility(View.GONE);
            } else {
                noData.setVisibility(View.GONE);
                msgLv.setVisibility(View.VISIBLE);
                adapter.addItem(messageListBean.getGroup());
            }
        }
    }

    private void initEvent() {
        // The no-login panel and the no-network bar share clickListener.
        noLogin.setOnClickListener(clickListener);
        msgLv.setOnItemClickListener(itemClickListener);
        noNetword.setOnClickListener(clickListener);
    }

    /**
     * 判断是否已登录
     */
    private void initLoginInfo() {
        // Login state depends only on whether AppStore holds a user object.
        if (AppStore.userBean != null)
            isLogin = true;
        else
            isLogin = false;
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        //修改标题文字
        setTitleText(view, "消息(未连接)");
        //设置返回按钮是否可见
        setBackButtonVisible(view, false);
        msgLv = (ListView) view.findViewById(R.id.lv_main_msg);
        noNetword = view.findViewById(R.id.tv_main_no_network);
        noLogin = view.findViewById(R.id.ll_main_no_login);
        noData = view.findViewById(R.id.ll_no_data);
        // Created here, so initData must run after initView or it would reach a null adapter.
        adapter = new MainMessage1Adapter(getActivity());
        msgLv.setAdapter(adapter);
    }

    /**
     * 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Li.e("onActivityResult");
        // The login screen's result code is ignored; login state is re-read from AppStore whatever
        // it returned.
        switch (requestCode) {
            case REQUESTSUCCESSCODE://登录成功
                initLoginInfo();
                Li.e("isLogin:" + isLogin);
                //显示数据
                if (isLogin) {
                    noLogin.setVisibility(View.GONE);
                    noData.setVisibility(View.GONE);
                    msgLv.setVisibility(View.VISIBLE);
                    // Loads the list right after a successful login.
                    initData();
                } else {
                    noLogin.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.VISIBLE);
                    msgLv.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //获取view
        this.view = inflater.inflate(R.layout.fragment_main_message, container, false);
        //注册广播
        networkChangedReceiver = new NetworkChangedReceiver();
        // Listens for connectivity broadcasts on the host activity; onDestroyView unregisters the
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.getActivity().registerReceiver(networkChangedReceiver, filter);
        //注册eventbus
        EventBus.getDefault().register(this);
        //初始化控件
        initView(view);
        //绑定事件
        initEvent();
        //初始化数据
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Frees the notification player so no audio resource outlives the view.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        hideProgressDialog();
        // Must use the same activity as registration, or unregistering fails.
        getActivity().unregisterReceiver(networkChangedReceiver);
        //反注册eventbus
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 监听网络状态状态
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Li.e("event");
        // Recomputes the layout on each network event from the stored isLogin value.
        if (WebUtil.isConn(getApplicationContext())) {
            noNetword.setVisibility(View.GONE);
            if (isLogin) {//已经登录
                noLogin.setVisibility(View.GONE);
                setTitleText(view, "消息");
                noData.setVisibility(View.GONE);
                msgLv.setVisibility(View.VISIBLE);
                // Reloads from the server each time a connected event arrives while logged in.
                initData();
            } else {
                setTitleText(view, "消息");
                noLogin.setVisibility(View.VISIBLE);
                noData.setVisibility(View.VISIBLE);
                msgLv.setVisibility(View.GONE);
            }
        } else {
            setTitleText(view, "消息(未连接)");
            noNetword.setVisibility(View.VISIBLE);
            // Offline only shows the bar and hides no-login, leaving the list and no-data views as
            // they were.
            noLogin.setVisibility(View.GONE);
        }
    }


    /**
     * 新消息,最新消息更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpDataMessageBean event) {
        // The row is picked by the static group id of the chat room, not by an id in the event.
        int groupId = ChatRoom1Activity.groupId;
        //循环查找聊天窗口
        for (MessageListBean.GroupBean item : adapter.getList()) {
            if (groupId == item.getId()) {
                item.setMsg_count(event.getMsg_count());
                item.getLast_msg().setContent(event.getContent());
                item.getLast_msg().setTimeline(event.getTime());
                adapter.setupdata(true);
                // Rows are edited in place, so only a refresh is needed.
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 新增加数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddGroupBean event) {
        // The new row gets avatar, name, id and counts; no last message is set here.
        MessageListBean.GroupBean item = new MessageListBean.GroupBean();
        item.setAvatar(event.getAvatar());
        item.setGroupname(event.getGroupname());
        item.setId(event.getId());
        item.setMsg_count("" + event.getMsg_count());
        item.setUser_count("" + event.getUser_count());
        adapter.addItem(item);
        // Re-evaluates the layout so the no-data panel hides once a row exists.
        onFragmentVisible();
    }

    /**
     * 删除数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DelDataBean event) {
        // Removes from the adapter's own list. The break after the first match avoids reading
        // indexes that shifted after remove.
        List<MessageListBean.GroupBean> list = adapter.getList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == event.getId()) {
                list.remove(i);
                adapter.notifyDataSetChanged();
                //从数据库中删除数据
                String sql = "delete from chat_room_table where userid =" + AppStore.userBean.getUid() + " and groupid=" + event.getId();
                AppStore.db.execSQL(sql);
                // Shows the no-data panel if the last row was removed.
                onFragmentVisible();
                break;
            }
        }
    }

    /**
     * 最近消息更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageDataBean event) {
        // Frees the previous player before creating the next, so at most one exists at a time.
        if (player != null)
            player.release();
        player = MediaPlayer.create(AppStore.context, R.raw.alert);
        List<MessageListBean.GroupBean> list = adapter.getList();
        //不在聊天界面时播放提示音
        if (((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName().equals("com.brariria.imjczvat.activity.ChatRoom1Activity")) {
        } else {
            // The sound also depends on the app-wide voice switch.
            if (AppStore.isOpenVoice) {
                player.start();
            }
        }
        for (MessageListBean.GroupBean item : list) {
            if (item.getId() == event.getId()) {
                // Content starting with "img[" whose first "]" is its last character shows as
                // [图片]. "img[a]" matches; "img[a]b]" does not, since its first "]" is at index 5,
                // not 7.
                if (event.getContent().indexOf("img[") == 0 && event.getContent().indexOf("]") == event.getContent().length() - 1) {
                    item.getLast_msg().setContent("[图片]");
                } else {
                    item.getLast_msg().setContent(event.getContent());
                }
                item.getLast_msg().setTimeline(event.getTimestamp());
                // Unread count is kept as a string and raised by one.
                item.setMsg_count((Integer.parseInt(item.getMsg_count()) + 1) + "");
                break;
            }
        }
        //按时间排序
        Collections.sort(list, new Comparator<MessageListBean.GroupBean>() {
            @Override
            public int compare(MessageListBean.GroupBean o1, MessageListBean.GroupBean o2) {
                // Example: o1 at 100 and o2 at 200 give 200 - 100 = 100, a positive value, so o2
                // is placed first.
                return (int) (o2.getLast_msg().getTimeline() - o1.getLast_msg().getTimeline());
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFragmentVisible() {
        // Called from the base class and from the handlers above after rows are added, removed or
        // login is cleared.
        super.onFragmentVisible();
        Li.e("onVisible");
        //判断是否登录了
        initLoginInfo();
        //初始化数据
        if (!AppStore.isInitMessageData)
            initData();
        //显示隐藏对应的布局
        if (WebUtil.isConn(getApplicationContext())) {
            noNetword.setVisibility(View.GONE);
            if (isLogin) {
                noLogin.setVisibility(View.GONE);
                setTitleText(view, "消息");
                // A logged-in user with rows returns early with the list shown.
                if (adapter.getList().size() > 0) {
                    noData.setVisibility(View.GONE);
                    msgLv.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                setTitleText(view, "消息");
                noLogin.setVisibility(View.VISIBLE);
            }
            // Reached when logged in with no rows, or logged out; both show the no-data panel.
            noData.setVisibility(View.VISIBLE);
            msgLv.setVisibility(View.GONE);
        } else {
            setTitleText(view, "消息(未连接)");
            noNetword.setVisibility(View.VISIBLE);
            // Offline keeps the list as it was and shows only the no-network bar.
            noLogin.setVisibility(View.GONE);
        }
    }
}
