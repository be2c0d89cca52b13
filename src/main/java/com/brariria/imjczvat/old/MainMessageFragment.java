/*
 * Drives a message list screen that shows the logged-in user's chat groups and keeps them current
 * from EventBus events. onCreateView registers a connectivity receiver and the EventBus
 * subscriber, builds the views and requests the group list over HTTP; onDestroyView undoes both
 * registrations. Login state, network state and loaded data decide which of four views is visible:
 * the list, the no-login view, the no-network view or the no-data view. This is recomputed on
 * visibility changes, login results and MessageEvent posts. Incoming chat messages update the
 * matching group's last message and count, re-sort the list newest first and may play an alert
 * sound; delete events drop the matching group.
 */
package com.brariria.imjczvat.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.activity.LoginActivity;
import com.brariria.imjczvat.adapter.MainMessageAdapter;
import com.brariria.imjczvat.bean.MessageEvent;
import com.brariria.imjczvat.bean.UpDataMessageBean;
import com.brariria.imjczvat.broadcastreceiver.NetworkChangedReceiver;
import com.brariria.imjczvat.fragment.BaseFragment;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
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
 * Description:消息列表，已过时
 */

@SuppressLint("ValidFragment")
public class MainMessageFragment extends BaseFragment {


    /**
     * Host activity passed to the constructor; used as the Context for launching the login screen.
     */
    private Activity activity;

    /**
     * Mirrors whether AppStore.userBean is set; it is refreshed only when initLoginInfo runs.
     */
    private boolean isLogin = false;

    private MainMessageAdapter adapter;

    private ListView msgLv;

    private View noLogin;
    private View noData;
    private View view;
    private View noNetword;

    private MessageListBean messageListBean;

    private final int TOCHATROOM = 3;

    /**
     * Request code for the login screen; onActivityResult reacts to it whatever the resultCode.
     */
    private static final int REQUESTSUCCESSCODE = 6;

    private NetworkChangedReceiver networkChangedReceiver;

    MediaPlayer alertPlayer;

    @SuppressLint("ValidFragment")
    public MainMessageFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the group list only when logged in. isInitMessageData is set before the request and
     * cleared again if it fails, so onFragmentVisible repeats the load only after a failure.
     */
    private void initData() {

        if (AppStore.userBean != null) {
            AppStore.isInitMessageData = true;
            showProgressDialog();
            Map<String, String> params = new HashMap<>();
            // The numeric uid is appended to an empty string to turn it into a String parameter.
            params.put("uid", AppStore.userBean.getUid()+"");
            params.put("token", AppStore.userBean.getAccess_token());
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

                    // An HTML page body means the server sent an error page instead of data.
                    if (response.contains("<!DOCTYPE html>")) {
                        printn("服务器错误");
                        return;
                    }
                    if (response != null) {

                        Li.e("response" + response);
                        // For error replies, the text after the first 9 characters is shown to the
                        // user.
                        if (response.contains("errorMSG")) {
                            printn(response.substring(9));
                            return;
                        }

                        // Expired token: clears the stored user and the saved login, closes the
                        // socket client, then re-runs onFragmentVisible, which now finds no user
                        // and shows the no-login state.
                        if (response.contains("token已失效")) {
                            printn("登录信息已失效,请重新登录");
                            noData.setVisibility(View.VISIBLE);
                            msgLv.setVisibility(View.GONE);

                            AppStore.userBean = null;

                            SharedPreferencesUnit.getInstance(getContext()).remove("login_info");

                            MyWebSocketClient1.getInstance(getContext()).close();

                            onFragmentVisible();

                            return;
                        }

                        // Parsed groups are passed to adapter.addItem; a missing or empty group
                        // list switches to the no-data view instead.
                        messageListBean = MyGson.GsonToBean(response, MessageListBean.class);

                        if (messageListBean.getGroup() != null && messageListBean.getGroup().size() != 0) {
                            noData.setVisibility(View.GONE);
                            msgLv.setVisibility(View.VISIBLE);
                            adapter.addItem(messageListBean.getGroup());
                        } else {
                            noData.setVisibility(View.VISIBLE);
                            msgLv.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }


    }

    private void initEvent() {
        noLogin.setOnClickListener(emptyViewClickListener);
        msgLv.setOnItemClickListener(itemClickListener);
        noNetword.setOnClickListener(emptyViewClickListener);
    }

    View.OnClickListener emptyViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_main_no_login:
                    Intent intent = new Intent(activity, LoginActivity.class);
                    // Calling startActivityForResult on the fragment routes the result to this
                    // fragment's onActivityResult.
                    startActivityForResult(intent, REQUESTSUCCESSCODE);
                    break;
                case R.id.tv_main_no_network:
                    // Opens the system settings screen so the user can turn on a network.
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    break;
            }
        }
    };

    /**
     * Item clicks are received but do nothing.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private void initLoginInfo() {
        if (AppStore.userBean != null) {
            isLogin = true;
        } else {
            isLogin = false;
        }
    }

    private void initView(View view) {
        setTitleText(view, "消息(" + "未连接" + ")");
        setBackButtonVisible(view, false);
        msgLv = (ListView) view.findViewById(R.id.lv_main_msg);
        noNetword = view.findViewById(R.id.tv_main_no_network);
        noLogin = view.findViewById(R.id.ll_main_no_login);
        noData = view.findViewById(R.id.ll_no_data);
        adapter = new MainMessageAdapter(getActivity());
        msgLv.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Li.e("onActivityResult");

        // Only the login request is handled, and login state is re-read from AppStore rather than
        // taken from resultCode or data.
        if (requestCode == REQUESTSUCCESSCODE) {
            initLoginInfo();
            Li.e("isLogin:" + isLogin);
            if (isLogin) {
                noLogin.setVisibility(View.GONE);
                noData.setVisibility(View.GONE);
                msgLv.setVisibility(View.VISIBLE);
                initData();
            } else {
                noLogin.setVisibility(View.VISIBLE);
                noData.setVisibility(View.VISIBLE);
                msgLv.setVisibility(View.GONE);
            }
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_message, container, false);

        //注册网络监听
        networkChangedReceiver = new NetworkChangedReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the host activity, so onDestroyView must unregister it from the same
        // activity.
        getActivity().registerReceiver(networkChangedReceiver, filter);

        // Subscribes each @Subscribe method below until onDestroyView unregisters.
        EventBus.getDefault().register(this);
        initView(view);
        initEvent();
        // Initial load; it does nothing when no user is stored.
        initData();

        return view;
    }

    @Override
    public void onDestroyView() {

        // Releases the last alert player so it does not outlive the view.
        if(alertPlayer!=null){
            alertPlayer.stop();
            alertPlayer.release();
            alertPlayer = null;
        }

        // Undoes the registrations from onCreateView, pairing them with the view's lifetime.
        getActivity().unregisterReceiver(networkChangedReceiver);
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Li.e("event");
        // Connected and logged in: shows the list and reloads it, returning before the fallback
        // below; every other case ends by showing the no-data view.
        if (WebUtil.isConn(getApplicationContext())) {

            noNetword.setVisibility(View.GONE);
            if (isLogin) {
                noLogin.setVisibility(View.GONE);
                setTitleText(view, "消息");
                noData.setVisibility(View.GONE);
                msgLv.setVisibility(View.VISIBLE);
                initData();
                return;
            } else {
                setTitleText(view, "消息");
                noLogin.setVisibility(View.VISIBLE);
            }
        } else {
            setTitleText(view, "消息(" + "未连接" + ")");
            noNetword.setVisibility(View.VISIBLE);
            noLogin.setVisibility(View.GONE);
        }

        noData.setVisibility(View.VISIBLE);
        msgLv.setVisibility(View.GONE);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpDataMessageBean bean) {


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DelDataBean bean) {

        // Removes only the first group whose id matches, then refreshes; nothing changes if none
        // matches.
        List<MessageListBean.GroupBean> list = adapter.getList();

        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).getId() == bean.getId()) {
                list.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageDataBean bean) {

        // A player is created for each incoming message; the previous one is released first, and
        // the last one in onDestroyView.
        if(alertPlayer!=null){
            alertPlayer.release();
        }
        alertPlayer = MediaPlayer.create(AppStore.context, R.raw.alert);

        List<MessageListBean.GroupBean> list = adapter.getList();

        ActivityManager manager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
        // Reads the top activity of the most recent task to decide whether the alert should play.
        ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
        ComponentName cn = cinfo.topActivity;
        String cls = cn.getClassName();
        // 聊天室不在前台且开启了提示音时才播放
        if (!cls.equals("com.brariria.imjczvat.old.ChatRoomActivity") && AppStore.isOpenVoice) {
            alertPlayer.start();
        }

        for (MessageListBean.GroupBean item : list) {

            if (item.getId() == bean.getId()) {

                // Content that starts with "img[" and whose first "]" is its last character is
                // shown as an image placeholder; for example, "img[a.png]" becomes "[图片]".
                if (bean.getContent().indexOf("img[") == 0 && bean.getContent().indexOf("]") == bean.getContent().length() - 1) {
                    item.getLast_msg().setContent("[图片]");
                } else {
                    item.getLast_msg().setContent(bean.getContent());
                }
                item.getLast_msg().setTimeline(bean.getTimestamp());
                // The count is kept as a string, so it is parsed, incremented and turned back into
                // text: "4" becomes "5"; only the first matching group is updated.
                item.setMsg_count(Integer.parseInt(item.getMsg_count()) + 1 + "");
                break;
            }
        }

        //列表重新排序
        Collections.sort(list, new Comparator<MessageListBean.GroupBean>() {
            @Override
            public int compare(MessageListBean.GroupBean o1, MessageListBean.GroupBean o2) {
                // Orders groups by last-message timeline, largest first, so the group just updated
                // moves toward the top.
                return (int) (o2.getLast_msg().getTimeline() - o1.getLast_msg().getTimeline());
            }
        });

        adapter.notifyDataSetChanged();


    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        Li.e("onVisible");
        initLoginInfo();

        if (!AppStore.isInitMessageData) {
            initData();
        }

        // Unlike the MessageEvent handler, this path does not reload data when logged in, and when
        // offline it leaves the list and no-data views as they were.
        if (WebUtil.isConn(getApplicationContext())) {

            noNetword.setVisibility(View.GONE);
            if (isLogin) {
                noLogin.setVisibility(View.GONE);
                setTitleText(view, "消息");
                noData.setVisibility(View.GONE);
                msgLv.setVisibility(View.VISIBLE);
            } else {
                setTitleText(view, "消息");
                noLogin.setVisibility(View.VISIBLE);
                noData.setVisibility(View.VISIBLE);
                msgLv.setVisibility(View.GONE);
            }
        } else {
            setTitleText(view, "消息(" + "未连接" + ")");
            noNetword.setVisibility(View.VISIBLE);
            noLogin.setVisibility(View.GONE);
        }

    }
}
