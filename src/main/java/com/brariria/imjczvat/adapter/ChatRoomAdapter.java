/*
 * Feeds a chat message list with rows in four layouts: text or image, sent by another user or by
 * the local user. setList replaces the items and the paging values, and getCount shows only the
 * first (pageNum+1)*pageSize+newSize rows, so addList can reveal more rows just by raising
 * pageNum. getView picks a layout through getItemViewType and fills it through a holder for that
 * layout. Avatars and images load through DownloadImageUtil3, and getTime turns each message
 * timestamp into a label. Tapping a message image opens a dialog that shows the same image.
 */
package com.brariria.imjczvat.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.socket.bean.ChatRoomListDataBean;
import com.brariria.imjczvat.util.DownloadImageUtil3;
import com.brariria.imjczvat.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatRoomAdapter extends BaseAdapter {

    /**
     * View type codes returned by getItemViewType; they must stay within 0..3 because
     * getViewTypeCount reports 4.
     */
    private final int OTHER_TXT = 0;
    private final int OTHER_IMG = 1;
    private final int MY_TXT = 2;
    private final int MY_IMG = 3;
    private Activity mContext;
    private LayoutInflater inflater;
    /**
     * The adapter's own copy of the messages; setList refills it in place rather than swapping the
     * reference, so a caller holding the result of getList keeps seeing the same instance.
     */
    private List<ChatRoomListDataBean> list ;
    private DownloadImageUtil3 downloadImageUtil3;
    /**
     * Paging state read by getCount: pageNum counts from 0, and each page adds pageSize rows to
     * the cap.
     */
    private int pageNum = 0;
    private int pageSize =20;
    
    public ChatRoomAdapter(Activity context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<ChatRoomListDataBean>();
        downloadImageUtil3 = DownloadImageUtil3.getInstance(mContext);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }
    /**
     * Removes by list index, which is also the row position because getItem and getView index the
     * same list; an index outside the list throws.
     */
    public void delItem(int position){
        list.remove(position);
        notifyDataSetChanged();
    }
    /**
     * Holds the new_time of the last contrastTime call that returned true.
     */
    private long contrastTime;
    /**
     * Extra rows allowed beyond the full pages; getCount adds them into the cap.
     */
    private int newSize = 0;

    /**
     * Copies the given items instead of keeping the caller's list, so later changes to that list
     * do not reach the adapter until setList is called again.
     */
    public void setList(final List<ChatRoomListDataBean> list,int pageNum, int newSize) {
        this.list.clear();
        this.list.addAll(list);
        this.pageNum = pageNum;
        this.newSize = newSize;
        notifyDataSetChanged();
    }

    /**
     * Only raises the row cap, so the items must already be in the list; for example, with 50
     * items, pageSize 20 and newSize 0, moving pageNum from 0 to 1 grows the count from 20 to 40.
     */
    public void addList(int pageNum){
        this.pageNum = pageNum;
        notifyDataSetChanged();
    }
    /**
     * Returns true and stores new_time in contrastTime when new_time exceeds pass_time by more
     * than 120, for example 1000 and 870 (gap 130); a gap of exactly 120 returns false and leaves
     * the field unchanged.
     */
    private boolean contrastTime(long new_time,long pass_time){
        if (new_time - pass_time>120){
            contrastTime = new_time;
            return true;
        }
        return false;
    }


    /**
     * Returns the live internal list, so edits made through it are not shown until the caller
     * triggers a refresh.
     */
    public List<ChatRoomListDataBean> getList(){
        return list;
    }
    private void preview(boolean isMonth,int num){

    }

    @Override
    public int getCount() {
        // Shows the smaller of the page cap and the list size. For example, pageNum 1, pageSize 20
        // and newSize 3 give a cap of 43 rows; a 30-item list shows 30.
        return (pageNum+1)*pageSize + newSize<list.size() ? (pageNum+1)*pageSize + newSize : list.size();
    }

    @Override
    public ChatRoomListDataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A message whose type is "other" uses the other-user layouts, and any other type value,
     * including null, uses the local-user layouts; content that begins exactly with "img[" marks
     * an image row.
     */
    @Override
    public int getItemViewType(int position) {
        if ("other".equals(list.get(position).getType())){
            if (list.get(position).getBean().getContent().indexOf("img[")==0){
                return OTHER_IMG;
            }else {
                return OTHER_TXT;
            }
        }else {
            if (list.get(position).getBean().getContent().indexOf("img[")==0){
                return MY_IMG;
            }else {
                return MY_TXT;
            }
        }

    }

    @Override
    public int getViewTypeCount() {
        // Must match the four codes from getItemViewType so the list only hands back a convertView
        // inflated for the same type, which keeps the holder casts in getView valid.
        return 4;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView always comes from the same type, so each branch can cast its tag
        // to the matching holder class.
        int type = getItemViewType(position);

        if (type ==OTHER_TXT){
            OtherTxtViewHolder viewHolder = null;
            if (convertView == null){
                viewHolder = new OtherTxtViewHolder();
                convertView = inflater.inflate( R.layout.item_chat_room_other_txt_adapter, parent, false);

                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_chat_room_other_txt_logo);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_chat_room_other_txt_time);
                viewHolder.username = (TextView) convertView.findViewById(R.id.tv_chat_room_other_txt_name);
                viewHolder.content = (TextView) convertView.findViewById(R.id.tv_chat_room_other_txt);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (OtherTxtViewHolder) convertView.getTag();
            }
            downloadImageUtil3.setImage(viewHolder.avatar,list.get(position).getBean().getAvatar());
            viewHolder.time.setText(getTime(list.get(position).getBean().getTimestamp()));
            viewHolder.username.setText(list.get(position).getBean().getUsername());
            viewHolder.content.setText(list.get(position).getBean().getContent());
        }else if (type == OTHER_IMG){
            OtherImgViewHolder viewHolder = null;
            if (convertView == null){
                viewHolder = new OtherImgViewHolder();
                convertView = inflater.inflate( R.layout.item_chat_room_other_img_adapter, parent, false);

                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_chat_room_other_img_logo);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_chat_room_other_img_time);
                viewHolder.username = (TextView) convertView.findViewById(R.id.tv_chat_room_other_img_name);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.tv_chat_room_other_img);
                // The click listener is attached once, at inflation; the position it needs is
                // refreshed through the image tag on every bind.
                viewHolder.image.setOnClickListener(imageClickListener);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (OtherImgViewHolder) convertView.getTag();
            }
            // Re-tagged on each bind because a recycled view may now show a different row, and
            // imageClickListener reads this tag.
            viewHolder.image.setTag(position);
            downloadImageUtil3.setImage(viewHolder.avatar,list.get(position).getBean().getAvatar());
            String  temp = list.get(position).getBean().getContent();

            // Drops the four-character prefix and the final character, so content "img[a.png]"
            // loads "a.png"; the content must be at least five characters long.
            downloadImageUtil3.setImage(viewHolder.image,temp.substring(4,temp.length()-1));
            viewHolder.time.setText(getTime(list.get(position).getBean().getTimestamp()));
            viewHolder.username.setText(list.get(position).getBean().getUsername());
        }else if (type == MY_TXT){
            MyTxtViewHolder viewHolder = null;
            if (convertView == null){
                viewHolder = new MyTxtViewHolder();
                convertView = inflater.inflate( R.layout.item_chat_room_my_txt_adapter, parent, false);

                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_chat_room_my_txt_logo);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_chat_room_my_txt_time);
                viewHolder.content = (TextView) convertView.findViewById(R.id.tv_chat_room_my_txt);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (MyTxtViewHolder) convertView.getTag();
            }
            downloadImageUtil3.setImage(viewHolder.avatar,list.get(position).getBean().getAvatar());
            viewHolder.time.setText(getTime(list.get(position).getBean().getTimestamp()));
            viewHolder.content.setText(list.get(position).getBean().getContent());
        }else if (type == MY_IMG){
            MyImgViewHolder viewHolder = null;
            if (convertView == null){
                viewHolder = new MyImgViewHolder();
                convertView = inflater.inflate( R.layout.item_chat_room_my_img_adapter, parent, false);

                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_chat_room_my_img_logo);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_chat_room_my_img_time);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.tv_chat_room_my_img);
                viewHolder.image.setOnClickListener(imageClickListener);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (MyImgViewHolder) convertView.getTag();
            }
            // Same per-bind position tag as in the other-user image branch, read by
            // imageClickListener.
            viewHolder.image.setTag(position);
            downloadImageUtil3.setImage(viewHolder.avatar,list.get(position).getBean().getAvatar());

            String  temp = list.get(position).getBean().getContent();

            downloadImageUtil3.setImage(viewHolder.image,temp.substring(4,temp.length()-1));
            viewHolder.time.setText(getTime(list.get(position).getBean().getTimestamp()));


        }
        return convertView;
    }


    private class OtherTxtViewHolder {
        CircleImageView avatar;
        TextView time;
        TextView username;
        TextView content;
    }
    private class OtherImgViewHolder {
        CircleImageView avatar;
        TextView time;
        TextView username;
        ImageView image;
    }
    private class MyTxtViewHolder {
        CircleImageView avatar;
        TextView time;
        TextView content;
    }
    private class MyImgViewHolder {
        CircleImageView avatar;
        TextView time;
        ImageView image;
    }

    /**
     * Shared by both image layouts: it reads the row position from the tapped view's tag and loads
     * that row's image into a dialog placed with a y offset of 40. The dialog closes on a tap on
     * the image or, through setCanceledOnTouchOutside, on a tap outside it.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            final Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
            dialog.setContentView(R.layout.activity_start_dialog);
            ImageView image = (ImageView) dialog.findViewById(R.id.start_img);
            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams lp = dialog.getWindow()
                    .getAttributes();
            lp.x = 0; // 新位置X坐标
            lp.y = 40; // 新位置Y坐标

            // Applies the changed x and y to the dialog window before it is shown.
            dialog.onWindowAttributesChanged(lp);
            // The message is looked up at click time, so the dialog shows whatever the list holds
            // at that index when the image is tapped.
            String  temp = list.get(position).getBean().getContent();
            downloadImageUtil3.setImage(image,temp.substring(4,temp.length()-1));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    /**
     * Returns epoch seconds for the given time of day, num days before today, in the device's
     * default time zone. Calendar's lenient mode rolls day-num back across month and year borders,
     * so day 1 minus 1 becomes the last day of the previous month.
     */
    private long time(int num,int hour,int minute,int second ){
        Calendar calendar1 = Calendar.getInstance();
        int year = calendar1.get(Calendar.YEAR);
        int month = calendar1.get(Calendar.MONTH);
        int day = calendar1.get(Calendar.DAY_OF_MONTH);
        calendar1.set(year,month,day-num,hour,minute,second); // num days ago at the given time of day
        Date date1 = calendar1.getTime();
        long a = date1.getTime()/1000;
        calendar1.clear();
        return a;
    }

    /**
     * Takes ss in epoch seconds, as the multiply by 1000 before each Date shows, and compares it
     * with local midnights from time() to choose a label.
     */
    private String getTime(long ss) {

        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        long time  = System.currentTimeMillis()/1000 ;
        long today = time(0,0,0,0);
        long yesterday = time(1,0,0,0);
        // Logs the current time and the three comparison points on every call, and getTime runs
        // once per bound row.
        Log.e("当前时间txt:",time+"");
        Log.e("消息时间txt:",ss+"");
        Log.e("今天凌晨txt:",today+"");
        Log.e("昨天凌晨txt:",yesterday+"");
        // Anything at or before today's midnight counts as old: the exact midnight instant, and
        // anything at or before yesterday's midnight, show as month-day.
        if (ss <= today){
            if (ss == today || ss <= yesterday){
                SimpleDateFormat sdfYear = new SimpleDateFormat("MM-dd");
                return sdfYear.format(new Date(ss *1000));
            }else if (ss < time(1,6,0,0 )){
              return "昨天凌晨";
            }else if (ss < time(1,12,0,0))  {
                return "昨天早上";
            }else if (ss < time(1,14,0,0)){
                return "昨天中午";
            }else if (ss < time(1,18,0,0)){
                return "昨天下午";
            }else {
                return "昨天晚上";
            }
        }else{
            // Any time after today's midnight, including times later than now, gets the band label
            // for the same cut-offs followed by HH:mm; 15:30 today falls in the 18:00 band and
            // shows the fourth label with 15:30.
            if (ss < time(0,6,0,0 )){
              return "凌晨 "+sdf1.format(new Date(ss *1000));
            }else if (ss < time(0,12,0,0))  {
                return "早上 "+sdf1.format(new Date(ss *1000));
            }else if (ss < time(0,14,0,0)){
                return "中午 "+sdf1.format(new Date(ss *1000));
            }else if (ss < time(0,18,0,0)){
                return "下午 "+sdf1.format(new Date(ss *1000));
            }else {
                return "晚上 "+sdf1.format(new Date(ss *1000));
            }
        }


    }


}
