/*
 * Fills one page of the face grid with one cell per face string, plus one trailing cell that shows
 * a delete icon instead. The parent pager adapter supplies the strings with setList, and the page
 * index and callbacks with setOnItemClickListener and setOnClickListener. A shared click handler
 * tells the two views apart by id. It reports either the page index with the face's index within
 * the page, or a bare delete event.
 */
package com.brariria.imjczvat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.config.onClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomFaceGridViewAdapter extends BaseAdapter {
    private List<String> list;
    private Activity context;

    private onClickListener onClick;
    private onItemClickListener onItemClickListener;
    /**
     * Page index within the pager, passed as the first argument to onItemClickListener.
     */
    int position;

    public ChatRoomFaceGridViewAdapter(Activity context) {
        this.context = context;
        // The field is always null at this point, so each adapter starts with an empty list.
        if (list == null) {
            list = new ArrayList<String>();
        }
    }
    public void clearList(){
        list.clear();
        notifyDataSetChanged();
    }
    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Face taps read the face index from the tag set in getView, while delete taps carry
            // no index; both listeners must be set before the first tap.
            switch (v.getId()) {
                case R.id.tv_chat_room_face:
                    onItemClickListener.onClick(position, (int) v.getTag());
                    break;
                case R.id.iv_face_del:
                    onClick.onClick();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getCount() {
        // The extra cell is the delete button, so 20 faces give 21 cells with the delete icon at
        // position 20; an empty page still shows the delete cell.
        return list.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the trailing delete cell.
        if (position < list.size()) {
            return list.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        View view;
        if (convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater
                    .inflate(R.layout.item_chat_room_face_adapter, parent, false);
            view = convertView;
            vh.faceText = (TextView) view
                    .findViewById(R.id.tv_chat_room_face);
            vh.deleteIcon = (ImageView) view.findViewById(R.id.iv_face_del);
            vh.faceText.setOnClickListener(viewClickListener);
            vh.deleteIcon.setOnClickListener(viewClickListener);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }
        // Both views are set on each bind because a recycled cell may have been the other kind.
        if (position < list.size()) {// 表情
            vh.faceText.setTag(position);
            vh.faceText.setText(list.get(position));
            vh.faceText.setVisibility(View.VISIBLE);

            vh.deleteIcon.setVisibility(View.GONE);
        } else {// 末尾的删除按钮
            vh.faceText.setVisibility(View.GONE);
            vh.deleteIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public onItemClickListener getonItemClickListener() {
        return onItemClickListener;
    }


    /**
     * Keeps the caller's list by reference, and a null list makes getCount fail.
     */
    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnClickListener(onClickListener onClick) {
        this.onClick = onClick;
    }

    /**
     * Stores the page index along with the listener so face taps report which page they came from.
     */
    public void setOnItemClickListener(int pagerPosition, onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.position = pagerPosition;
    }

    private class ViewHolder {
        TextView faceText;
        ImageView deleteIcon;
    }

    public interface onItemClickListener {
        void onClick(int pagerPosition, int iconPosition);
    }

}
