/*
 * Feeds a chat-room ListView with messages, picking one of four row layouts from two tests:
 * whether the item's type is "other", and whether its content starts with an img[...] wrapper. The
 * constructor builds one reusable outgoing MessageBean. It is addressed to the room as a group and
 * carries the logged-in user's identity from AppStore. The click listener fills in that bean's
 * content and sends it through MyWebSocketClient1 when the user taps the icon on one of their own
 * unsent messages. After a resend, the in-memory item, the local chat_room_table row and the list
 * view are updated in that order. Row timestamps become day-part labels through getTime, which
 * compares them with midnight boundaries computed by time().
 */
package com.brariria.imjczvat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.activity.ChatRoom1Activity;
import com.brariria.imjczvat.bean.UserViewInfo;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.socket.bean.ChatRoomListDataBean;
import com.brariria.imjczvat.socket.bean.MessageBean;
import com.brariria.imjczvat.socket.bean.SrcBean;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.DownloadImageUtil3;
import com.brariria.imjczvat.util.Li;
import com.brariria.imjczvat.util.MyGson;
import com.brariria.imjczvat.util.ScreenInfoUtil;
import com.brariria.imjczvat.view.BitmapCache2;
import com.brariria.imjczvat.view.CircleImageView;
import com.brariria.imjczvat.view.ImageLoader2;
import com.brariria.imjczvat.view.UserFragment;
import com.brariria.imjczvat.web.CallBackUtil;
import com.brariria.imjczvat.web.OkhttpUtil;
import com.previewlibrary.GPreviewBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * @Description:聊天室列表主要信息数据适配器
 */
public class ChatRoom1Adapter extends BaseAdapter {
    /**
     * The constructor casts the given Activity to ChatRoom1Activity, so any other Activity type
     * throws ClassCastException. The typed reference is needed for the progress dialog, printn and
     * the image preview.
     */
    private ChatRoom1Activity mContext;
    private LayoutInflater inflater;
    /**
     * Backing list owned by the adapter; setList copies element references into it rather than
     * keeping the caller's list.
     */
    private List<ChatRoomListDataBean> list;
    /**
     * Kept only so a successful resend can switch off transcript mode.
     */
    private ListView listView;
    private BitmapCache2 cache;
    /**
     * Square edge, in pixels, that own image rows are decoded to by BitmapCache2.
     */
    private int imageSize;
    private DownloadImageUtil3 downloadImageUtil3;

    /**
     * One shared outgoing message template; every resend overwrites its mine content before
     * serializing, so sends reuse the same object.
     */
    private MessageBean messageBean;

    /**
     * These values double as getItemViewType results and must stay within 0 to getViewTypeCount()
     * - 1.
     */
    private final int OTHER_TXT = 0 , OTHER_IMG = 1 , MY_TXT = 2 , MY_IMG = 3;


    public ChatRoom1Adapter(Activity mContext, int roomID, ListView listView) {
        this.mContext = (ChatRoom1Activity) mContext;
        this.listView = listView;
        inflater = LayoutInflater.from(mContext);
        list = new ArrayList<>();
        downloadImageUtil3 = DownloadImageUtil3.getInstance(mContext);
        cache = BitmapCache2.getInstance();
        // Integer division happens before the multiply; for a 1080 px wide screen, 1080 / 3 = 360,
        // then 360 * 2 = 720.
        imageSize = ScreenInfoUtil.getInstance(mContext.getApplicationContext()).getScreenWidth()/3 * 2;

        messageBean = new MessageBean();
        MessageBean.DataBean.MineBean mine = new MessageBean.DataBean.MineBean();

        // Sender fields are read once from AppStore.userBean here, so later changes to that user
        // are not reflected in sends.
        messageBean.setType("chatMessage");
        mine.setAvatar(AppStore.userBean.getAvatar());
        mine.setId(AppStore.userBean.getUid()+"");
        mine.setMine(true);
        mine.setUsername(AppStore.userBean.getUser_name());
        messageBean.getData().setMine(mine);

        // The destination room and its "group" kind stay fixed for the lifetime of the adapter.
        messageBean.getData().setTo(new MessageBean.DataBean.ToBean(roomID, "group"));



    }



    /**
     * Contents are replaced in place: clear, then addAll. Passing the list returned by getList
     * would empty it before the copy.
     */
    public void setList(List<ChatRoomListDataBean> list) {
        this.list.clear();
        this.list.addAll(list);
        Li.e("listsize"+this.list.size());
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; a caller that changes it must call notifyDataSetChanged
     * itself.
     */
    public List<ChatRoomListDataBean> getList(){
        return list;
    }

    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException before the refresh.
     */
    public void delItem(int position){
        list.remove(position);
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChatRoomListDataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of view-type constants, since the recycler keeps a separate pool
        // per type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than "other", including null, counts as the user's own message. An image
        // needs the prefix at index 0: "img[a.png]" is an image, "see img[a.png]" is text.
        if (("other").equals(list.get(position).getType())){
                if(list.get(position).getBean().getContent().indexOf("img[") == 0){
                    return OTHER_IMG;
                }else{
                    return OTHER_TXT;
                }
        }else{
            if(list.get(position).getBean().getContent().indexOf("img[") == 0){
                return MY_IMG;
            }else{
                return MY_TXT;
            }
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The recycler only hands back a convertView that was built for the same view type, so
        // each branch's tag cast matches the holder it created.
        int type = getItemViewType(position);
        if (type == OTHER_TXT) {
            OtherTxtViewHolder holder;
            if (convertView == null) {
                holder = new OtherTxtViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_chat_room_other_txt_adapter, parent,
                        false);
                holder.logo = (CircleImageView) convertView
                        .findViewById(R.id.civ_chat_room_other_txt_logo);
                holder.time = (TextView) convertView
                        .findViewById(R.id.tv_chat_room_other_txt_time);
                holder.name = (TextView) convertView
                        .findViewById(R.id.tv_chat_room_other_txt_name);
                holder.content = (TextView) convertView
                        .findViewById(R.id.tv_chat_room_other_txt);
                convertView.setTag(holder);
            } else {
                holder = (OtherTxtViewHolder) convertView.getTag();
            }
            // Avatars are loaded on every bind because a recycled row may still show the previous
            // item's avatar.
            downloadImageUtil3.setImage(holder.logo, list.get(position).getBean()
                    .getAvatar());
            // The first row always shows its time; later rows show it only when the bean's
            // showTime flag is set. This keeps recycled rows from keeping a stale header.
            if (position == 0 || (list.get(position).getBean().isShowTime())){
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(getTime(list.get(position).getBean().getTimestamp()));
            }else{
                holder.time.setVisibility(View.GONE);
            }
            holder.name.setText(list.get(position).getBean().getUsername());
            holder.content.setText(list.get(position).getBean().getContent());
        }else if(type == OTHER_IMG){
            OtherImgViewHolder holder;
            if (convertView == null) {
                holder = new OtherImgViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_chat_room_other_img_adapter, parent,
                        false);
                holder.logo = (CircleImageView) convertView
                        .findViewById(R.id.civ_chat_room_other_img_logo);
                holder.time = (TextView) convertView
                        .findViewById(R.id.tv_chat_room_other_img_time);
                holder.name = (TextView) convertView
                        .findViewById(R.id.tv_chat_room_other_img_name);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.tv_chat_room_other_img);
                // The listener is attached once at inflation; the tag set on each bind tells it
                // which item the view currently shows.
                holder.image.setOnClickListener(clickListener);
                convertView.setTag(holder);
            } else {
                holder = (OtherImgViewHolder) convertView.getTag();
            }
            // Stores the current position, refreshed on every bind, so clickListener can find the
            // item after the view is recycled.
            holder.image.setTag(position);
            downloadImageUtil3.setImage(holder.logo, list.get(position).getBean().getAvatar());
            String url = list.get(position).getBean().getContent();
            // Cuts off the four-character "img[" prefix and the trailing "]": "img[abc.png]" gives
            // "abc.png".
            downloadImageUtil3.setImage(holder.image, url.substring(4,url.length()-1));
            if (position == 0 || (list.get(position).getBean().isShowTime())){
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(getTime(list.get(position).getBean().getTimestamp()));
            }else{
                holder.time.setVisibility(View.GONE);
            }
            holder.name.setText(list.get(position).getBean().getUsername());
        }else if(type == MY_TXT){
            MyTxtViewHolder holder;
            if (convertView == null) {
                holder = new MyTxtViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_chat_room_my_txt_adapter, parent,
                        false);
                holder.logo = (CircleImageView) convertView
                        .findViewById(R.id.civ_chat_room_my_txt_logo);
                holder.time = (TextView) convertView
                        .findViewById(R.id.tv_chat_room_my_txt_time);
                holder.content = (TextView) convertView
                        .findViewById(R.id.tv_chat_room_my_txt);
                holder.sendOkIcon = (ImageView) convertView
                        .findViewById(R.id.iv_chat_room_my_txt_sendok);
                holder.sendOkIcon.setOnClickListener(clickListener);
                convertView.setTag(holder);
            } else {
                holder = (MyTxtViewHolder) convertView.getTag();
            }
            // The retry icon carries the position as well, for the same reason as the image tag.
            holder.sendOkIcon.setTag(position);
            downloadImageUtil3.setImage(holder.logo, list.get(position).getBean()
                    .getAvatar());
            if (position == 0 || (list.get(position).getBean().isShowTime())){
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(getTime(list.get(position).getBean().getTimestamp()));
            }else{
                holder.time.setVisibility(View.GONE);
            }
            // The icon shows only while the message is unsent, and tapping it triggers a resend.
            holder.sendOkIcon.setVisibility(list.get(position).getBean().isSendOk()?View.GONE:View.VISIBLE);
            holder.content.setText(list.get(position).getBean().getContent());
        }
        else {
            MyImgViewHolder holder;
            if (convertView == null) {
                holder = new MyImgViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_chat_room_my_img_adapter, parent,
                        false);
                // The holder is tagged before its fields are filled; this works because the tag
                // holds a reference to the same object.
                convertView.setTag(holder);
                holder.logo = (CircleImageView) convertView
                        .findViewById(R.id.civ_chat_room_my_img_logo);
                holder.time = (TextView) convertView
                        .findViewById(R.id.tv_chat_room_my_img_time);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.tv_chat_room_my_img);
                holder.sendOkIcon = (ImageView) convertView
                        .findViewById(R.id.tv_chat_room_my_img_sendok);
                holder.image.setOnClickListener(clickListener);
                holder.sendOkIcon.setOnClickListener(clickListener);
            } else {
                holder = (MyImgViewHolder) convertView.getTag();
            }
            holder.image.setTag(position);
            holder.sendOkIcon.setTag(position);
            downloadImageUtil3.setImage(holder.logo,list.get(position).getBean().getAvatar());
            String url = list.get(position).getBean().getContent();
            if (position == 0 || (list.get(position).getBean().isShowTime())){
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(getTime(list.get(position).getBean().getTimestamp()));
            }else{
                holder.time.setVisibility(View.GONE);
            }
            // Own images go through BitmapCache2 with a placeholder and an imageSize square bound.
            // The resend branch later reads the same unwrapped value as a local file path.
            cache.loadImage(holder.image, url.substring(4,url.length()-1), null,
                    R.drawable.icon_chat_room_my_img, imageSize, imageSize,
                    null);
            holder.sendOkIcon.setVisibility(list.get(position).getBean().isSendOk()?View.GONE:View.VISIBLE);

        }

        return convertView;
    }

    /**
     * One listener is shared by all rows. It reads the item position from the view's tag and uses
     * the view id to tell preview clicks from resend clicks.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxing works because every view given this listener gets an Integer position tag
            // in getView.
            int position = (int) v.getTag();
            String imgUrl ;

            switch (v.getId()){
                case R.id.tv_chat_room_other_img:
                case R.id.tv_chat_room_my_img:
                    imgUrl = list.get(position).getBean().getContent();
                    // Opens a one-image preview at index 0, using the content with its img[ ]
                    // wrapper removed.
                    GPreviewBuilder.from(mContext)
                            .setUserFragment(UserFragment.class)
                            .setSingleData(new UserViewInfo(imgUrl.substring(4,imgUrl.length()-1)))
                            .setCurrentIndex(0)
                            .setSingleFling(true)
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .setSingleShowType(false)
                            .start();
                    break;
                case R.id.iv_chat_room_my_txt_sendok:
                    // When the socket is not open, nothing is sent and the item stays marked unsent,
                    // so the retry icon remains visible.
                    if(!MyWebSocketClient1.getInstance(mContext).isOpen()){
                        new AlertDialog.Builder(mContext)
                                .setMessage("当前网络不可用")
                                .setPositiveButton("确定", null)
                                .create()
                                .show();
                    }else {
                        // The shared template takes this item's text and is serialized right away,
                        // so the content sent is the one set just before.
                        messageBean.getData().getMine().setContent(
                                list.get(position).getBean().getContent());
                        MyWebSocketClient1.getInstance(mContext).sendMsg(MyGson.BeanToJson(messageBean));
                        // The in-memory flag flips first so the refresh below hides the retry
                        // icon. The database row, keyed by the item's dbId, is updated next so the
                        // state persists.
                        list.get(position).getBean().setSendOk(true);
                        Li.e("listDbid" + list.get(position).getDbId());
                        String sql = "update chat_room_table set sendOk = 0 where id = " + list.get(position).getDbId();
                        AppStore.db.execSQL(sql);
                        notifyDataSetChanged();
                        // With transcript mode disabled, the refresh does not scroll the list to
                        // the bottom away from the row the user tapped.
                        listView.setTranscriptMode((ListView.TRANSCRIPT_MODE_DISABLED));
                    }
                    break;

                // An image resend first uploads the local file over HTTP and only sends the socket
                // message after the server returns its src.
                case R.id.tv_chat_room_my_img_sendok:
                    if(!MyWebSocketClient1.getInstance(mContext).isOpen()){
                        new AlertDialog.Builder(mContext)
                                .setMessage("当前网络不可用")
                                .setPositiveButton("确定", null)
                                .create()
                                .show();
                    }else {
                        // Both upload callbacks hide this dialog, so it is dismissed on failure
                        // and on every response path.
                        mContext.showProgressDialog();
                        List<File> files = new ArrayList<>();
                        Map<String , String> params = new HashMap<>();
                        // The uid and token travel as form fields next to the file part.
                        params.put("uid", AppStore.userBean.getUid() + "");
                        params.put("token", AppStore.userBean.getAccess_token());
                        imgUrl = list.get(position).getBean().getContent();

                        // The local path inside img[...] is read back as a bitmap through
                        // ImageLoader2, then compressed by AppUtil into the file that is uploaded.
                        files.add(AppUtil.compressImage(ImageLoader2.getBitmapFromFile(
                                imgUrl.substring(4,imgUrl.length()-1), 100)));

                        OkhttpUtil.okHttpUploadListFile("/api/im/uploadImg", params, files,
                                "file", "image/*", new CallBackUtil.CallBackString() {
                                    @Override
                                    public void onFailure(Call call, Exception e) {
                                        // On network failure nothing is sent and the item stays
                                        // unsent, so the retry icon remains.
                                        mContext.hideProgressDialog();
                                        mContext.printn("网络连接超时");
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        mContext.hideProgressDialog();
                                        // The response is sorted in order: an HTML page means a
                                        // server error; "errorMSG" shows the text after its first
                                        // nine characters; a token-expiry notice asks the user to
                                        // log in again. Anything else is parsed as a SrcBean.
                                        if (response.contains("<!DOCTYPE html>")) {
                                            mContext.printn("服务器错误");
                                        } else if (response != null) {
                                            if (response.contains("errorMSG")) {
                                                mContext.printn(response.substring(9));
                                            } else if (response.contains("token已失效")) {
                                                mContext.printn("登录信息已失效,请重新登录");

                                            } else {
                                                SrcBean srcBean = MyGson.GsonToBean(response , SrcBean.class);
                                                // The server src is rewrapped as img[...] so
                                                // receivers classify the message as an image by the
                                                // same prefix rule as getItemViewType.
                                                messageBean.getData().getMine().setContent("img[" + srcBean.getSrc() + "]");
                                                MyWebSocketClient1.getInstance(mContext).sendMsg(MyGson.BeanToJson(messageBean));
                                                // Only the sent state of the item changes here; its
                                                // content still holds the local path, which the row
                                                // keeps displaying.
                                                list.get(position).getBean().setSendOk(true);
                                                String sql = "update chat_room_table set sendOk = 0 where id = " + list.get(position).getDbId();
                                                AppStore.db.execSQL(sql);
                                                notifyDataSetChanged();
                                                listView.setTranscriptMode((ListView.TRANSCRIPT_MODE_DISABLED));
                                            }
                                        }
                                    }
                                });
                    }

                    break;
            }

        }
    };

    private void preview(boolean isTran,  int position) {
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String res = "";
        // curTime is only logged and plays no part in the result.
        long curTime = System.currentTimeMillis() / 1000;
        // date1 is today at 00:00:00 and date2 is yesterday at 00:00:00, both in epoch seconds.
        long date1 = time(0,0,0,0);
        long date2 = time(1,0,0,0);
        Log.e("当前时间txt:", curTime + "");
        Log.e("消息时间txt:", time + "");
        Log.e("今天凌晨txt:", date1 + "");
        Log.e("昨天凌晨txt:", date2 + "");


        // Each band test is a strict less-than against the next boundary, so a time of exactly
        // 12:00 falls into the 12 to 14 band.
        if((time)>date1){
            if((time)<time(0,6,0,0)){
                res="凌晨 " +sdf.format(new Date(time * 1000 ));
            }else if((time)<time(0,12,0,0)){
                res="早上 " +sdf.format(new Date(time*1000));
            }else if((time)<time(0,14,0,0)){
                res="中午 " +
                        sdf.format(new Date(time*1000));
            }else if((time)<time(0,18,0,0)){
                res="下午 " +
                        sdf.format(new Date(time*1000));
            }
            else{
                res="晚上 " +
                        sdf.format(new Date(time*1000));
            }
        }else if((time)<date1 && (time)>date2){
            // Yesterday's labels use the same boundaries shifted back one day with preDay = 1, and
            // leave out the clock time.
            if((time)<time(1,6,0,0)){
                res="昨天凌晨";
            }else if((time)<time(1,12,0,0)){
                res="昨天早上";
            }else if((time)<time(1,14,0,0)){
                res="昨天中午";
            }else if((time)<time(1,18,0,0)){
                res="昨天下午";
            }else{
                res="昨天晚上";
            }
        }else{
            // Anything before yesterday's midnight shows only month and day, multiplied back to
            // milliseconds for Date.
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
            res = sdf2.format(new Date(time*1000));
        }
        return res;
    }

    @SuppressWarnings("deprecation")
    private long time(int preDay, int hour, int min, int sec) {
        Calendar c1 = Calendar.getInstance();
        c1.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH) - preDay, hour, min, sec);
        long t1 = c1.getTime().getTime() / 1000;
        c1.clear();
        return t1;
    }

    /**
     * Each holder caches the findViewById results for one of the four row layouts; its fields are
     * filled once at inflation.
     */
    private class OtherTxtViewHolder {
        CircleImageView logo;
        TextView time;
        TextView name;
        TextView content;
    }
    private class OtherImgViewHolder {
        CircleImageView logo;
        TextView time;
        TextView name;
        ImageView image;
    }
    private class MyTxtViewHolder {
        CircleImageView logo;
        TextView time;
        TextView content;
        ImageView sendOkIcon;
    }
    /**
     * Unlike the other image holder, this one has no name view but carries the retry icon.
     */
    private class MyImgViewHolder {
        CircleImageView logo;
        TextView time;
        ImageView image;
        ImageView sendOkIcon;
    }

}
