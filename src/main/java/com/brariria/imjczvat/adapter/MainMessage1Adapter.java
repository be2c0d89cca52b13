package com.brariria.imjczvat.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.socket.bean.MessageListBean;
import com.brariria.imjczvat.util.DownloadImageUtil3;
import com.brariria.imjczvat.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * List adapter for the message screen. Each row shows one MessageListBean.GroupBean: avatar, group
 * name, unread badge, last message preview and time.
 */
public class MainMessage1Adapter extends BaseAdapter{
    private Activity mContext;
    private LayoutInflater inflater;
    private List<MessageListBean.GroupBean> list;
    private DownloadImageUtil3 downloadImageUtil3;
    private boolean updata;
    public MainMessage1Adapter(Activity context) {
        this.mContext     = context;
        inflater          = LayoutInflater.from(mContext);
        list              = new ArrayList<>();
        downloadImageUtil3          = DownloadImageUtil3.getInstance(mContext);
    }

    /**
     * Appends one group and redraws the list.
     */
    public void addItem(MessageListBean.GroupBean groupBean){
        list.add(groupBean);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole contents rather than appending. An empty datas leaves the adapter empty.
     */
    public void addItem(List<MessageListBean.GroupBean> datas){
        list.clear();
        list.addAll(datas);
        notifyDataSetChanged();
    }

    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }
    /**
     * position must be in 0..getCount()-1, or List.remove throws IndexOutOfBoundsException.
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
    public MessageListBean.GroupBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it changes when rows are removed or replaced.
        return position;
    }

    /**
     * Returns the live backing list. Edits made through it show only after notifyDataSetChanged.
     */
    public List<MessageListBean.GroupBean> getList(){
        return list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        // Rows are recycled through the holder kept in the view tag. Any field left unset on a
        // path below keeps the text from the row this view showed last.
        if (convertView == null){
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_main_message_adapter, parent, false);
            holder.logo = (CircleImageView) v.findViewById(R.id.civ_item_main_message_logo);
            holder.title = (TextView) v.findViewById(R.id.tv_item_main_message_title);
            holder.countText = (TextView) v.findViewById(R.id.tv_item_main_message_num1);
            holder.badge =(TextView) v.findViewById(R.id.tv_item_main_message_num);
            holder.msgText = (TextView) v.findViewById(R.id.tv_item_main_message_msg);
            holder.timeText = (TextView) v.findViewById(R.id.tv_item_main_message_time);

            v.setTag(holder);
        }else{
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        downloadImageUtil3.setImage(holder.logo,list.get(position).getAvatar(),  R.drawable.icon_chatroom_logo);

        // Only the exact string "0" hides the badge. Any other value, null included, goes to the
        // branch where Integer.parseInt throws NumberFormatException for non-numeric text.
        if ("0".equals(list.get(position).getMsg_count())){
            holder.badge.setVisibility(View.GONE);
            holder.badge.setText("");
            holder.countText.setText("");
            // With updata set, a null or empty last message also clears both preview and time.
            if (updata){
                if (list.get(position).getLast_msg().getContent()!=null && list.get(position).getLast_msg().getContent()!= ""){
                    // Content starting with "img[" is shown as the placeholder "[图片]" instead of
                    // the raw text.
                    if (list.get(position).getLast_msg().getContent().indexOf("img[")==0){
                        holder.msgText.setText("[图片]");
                    }else{
                        holder.msgText.setText(list.get(position).getLast_msg().getContent());
                    }
                    holder.timeText.setText(getTime(list.get(position).getLast_msg().getTimeline()));
                }else{
                    holder.msgText.setText("");
                    holder.timeText.setText("");
                }
            }else{
                // With updata off, a null or empty last message clears both preview and time.
                if (list.get(position).getLast_msg().getContent()!=null && list.get(position).getLast_msg().getContent().length() > 0){
                    if (list.get(position).getLast_msg().getContent().indexOf("img[")==0){
                        holder.msgText.setText("[图片]");
                    }else{
                        holder.msgText.setText(list.get(position).getLast_msg().getContent());
                    }
                    holder.timeText.setText(getTime(list.get(position).getLast_msg().getTimeline()));
                }else{
                    holder.msgText.setText("");
                    holder.timeText.setText("");
                }
            }
        }else{
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(list.get(position).getMsg_count());
            // Counts above 99 are capped: "150" gives badge "99+" and "[99+]", while "7" gives
            // badge "7" and "[7条]". Both paths write the preview text.
            if (Integer.parseInt(list.get(position).getMsg_count())>99){
                holder.countText.setText("[99+]");
                holder.badge.setText("99+");
            }else{
                holder.countText.setText("["+list.get(position).getMsg_count()+"条"+"]");
            }
            if ((list.get(position).getLast_msg().getContent()!=null && list.get(position).getLast_msg().getContent() != "")){
                if (list.get(position).getLast_msg().getContent().indexOf("img[") == 0){
                    holder.msgText.setText("[图片]");
                }else{
                    holder.msgText.setText(list.get(position).getLast_msg().getContent());
                }
            }else{
                holder.msgText.setText("");
            }
            holder.timeText.setText(getTime(list.get(position).getLast_msg().getTimeline()));
        }
        holder.title.setText(list.get(position).getGroupname());
        return v;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated view.
     */
    private class ViewHolder{
        CircleImageView logo;
        TextView title;
        TextView countText;
        TextView badge;
        TextView msgText;
        TextView timeText;
    }
    /**
     * Read by getView for zero-count rows. It takes effect at the next redraw.
     */
    public void setupdata(boolean update){
        this.updata = update;
    }

    /**
     * 设置消息的条数
     * @param position 位置
     * @param msgCount 消息的条数
     */
    public void setMessageNum(int position , String msgCount , boolean update){

        // Writes into the GroupBean itself, so the object seen through getList() changes too.
        // position must be a valid index.
        list.get(position).setMsg_count(msgCount);
        updata = update;
        notifyDataSetChanged();
    }
    /**
     * Turns a timestamp in seconds into a label. Today gives a part-of-day word plus HH:mm,
     * yesterday gives only the word, and older times give MM-dd. Boundaries are 00:00, 06:00,
     * 12:00, 14:00 and 18:00 in the device's default time zone.
     */
    private String getTime(long time){

        long timePoint;//申明一个时间点
        String resultTimeText = "";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        long currentTime = System.currentTimeMillis()/1000;
        //凌晨
        long timepoint1 = time(0, 0 ,0 ,0);

        //昨天的凌晨
        long ztimepoint1 = time(1, 0 ,0 ,0);


        Log.e("当前时间txt:", currentTime + "");
        Log.e("消息时间txt:", time + "");
        //今天凌晨的时间
        Log.e("今天凌晨txt:", timepoint1 + "");
        //昨天凌晨
        Log.e("昨天凌晨txt:", ztimepoint1 + "");
        // Both tests are strict, so a message exactly at today's or yesterday's midnight gets the
        // MM-dd form. Any time from 18:00 today onward, future ones included, gets 晚上.
        if(time > timepoint1){

            timePoint = time(0, 6 ,0 ,0);
            if(time < timePoint){
                // time is in seconds. Multiplying by 1000L gives the milliseconds Date expects.
                resultTimeText = "凌晨 " + sdf.format(new Date(time*1000L));
                return resultTimeText;
            }

            timePoint = time(0, 12 ,0 ,0);
            if(time < timePoint){
                resultTimeText = "早上 " + sdf.format(new Date(time*1000L));
                return resultTimeText;
            }

            timePoint = time(0, 14 ,0 ,0);
            if(time < timePoint){
                resultTimeText = "中午 " + sdf.format(new Date(time*1000L));
                return resultTimeText;
            }

            timePoint = time(0, 18 ,0 ,0);
            if(time < timePoint){
                resultTimeText = "下午 " + sdf.format(new Date(time*1000L));
                return resultTimeText;
            }else{
                resultTimeText = "晚上 " + sdf.format(new Date(time*1000L));
                return resultTimeText;
            }

        }else if(time<timepoint1&&time>ztimepoint1){

            timePoint = time(1, 6 ,0 ,0);
            if(time < timePoint){
                resultTimeText = "昨天凌晨";//No.1
                return resultTimeText;
            }

            timePoint = time(1 , 12 ,0 ,0);
            if(time < timePoint){
                resultTimeText = "昨天早上";//No.2
                return resultTimeText;
            }

            timePoint = time(1, 14 ,0 ,0);
            if(time < timePoint){
                resultTimeText = "昨天中午";//No.3
                return resultTimeText;
            }

            timePoint = time(1, 18 ,0 ,0);
            if(time < timePoint){
                resultTimeText = "昨天下午";//No.4
                return resultTimeText;
            }else{
                resultTimeText = "昨天晚上";//No.5
                return resultTimeText;
            }

        }else{
            // Example: a message from 3 March shows "03-03", with no year.
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
            resultTimeText = sdf1.format(new Date(time*1000L));
            return resultTimeText;
        }
    }

    /**
     * 得到某天某时的时间戳
     * @param day 天,给零表示今天,给1表示昨天,以此类推
     * @param hour 时
     * @param minute 分
     * @param second 秒
     * @return 时间戳(单位:秒)
     */
    private long time( int day , int hour , int minute , int second){
        // Keeps today's year and month and subtracts day from the day of month. Calendar is
        // lenient by default, so on the 1st, day=1 rolls back to the last day of the previous
        // month.
        Calendar ca = Calendar.getInstance();
        ca.set(ca.get(Calendar.YEAR),
                ca.get(Calendar.MONTH),
                ca.get(Calendar.DAY_OF_MONTH)-day,
                hour,
                minute,
                second);
        Date date = ca.getTime();
        // Milliseconds to seconds. The current millisecond field, which set() left untouched, is
        // dropped by integer division.
        long time = date.getTime()/1000;
        ca.clear();
        return time;
    }
}
