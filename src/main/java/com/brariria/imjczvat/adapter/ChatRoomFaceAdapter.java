/*
 * Pages a list of face pages through a recycling pager, with one grid per page. Each page view
 * holds a ChatRoomFaceGridViewAdapter, which is refilled on every bind with that page's strings,
 * its page index and two callbacks. A face tap reaches the listener set with setSelectFaceListener
 * as a page index and a face index. A tap on a grid's delete cell reaches the listener set with
 * setListener.
 */
package com.brariria.imjczvat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.config.onClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomFaceAdapter extends RecyclePagerAdapter {

    /**
     * Each inner list is one page of face strings; setList keeps the caller's list without copying
     * it.
     */
    private List<List<String>> pages;
    private LayoutInflater inflater;
    private onClickListener listener;
    private Activity mActivity;
    private selectFaceListener selectFaceListener;

    public ChatRoomFaceAdapter(Activity context) {
        mActivity = context;
        inflater = LayoutInflater.from(context);
        pages = new ArrayList<List<String>>();
    }

    @Override
    public List<List<String>> getItem(int position) {
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so after setList the pager rebuilds its pages instead of
        // keeping the old views.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // createPageView returns the page view itself as the page object, so an identity test
        // matches them.
        return view == object;
    }

    private class ViewHolder {
        private GridView gridView;
        private ChatRoomFaceGridViewAdapter adapter;
    }


    /**
     * Forwards delete taps to listener; setListener must run before the first tap, or this throws
     * NullPointerException.
     */
    onClickListener deleteClickListener = new onClickListener() {
        @Override
        public void onClick() {
            listener.onClick();
        }
    };


    /**
     * Forwards face taps to selectFaceListener, so setSelectFaceListener must run before the first
     * tap.
     */
    ChatRoomFaceGridViewAdapter.onItemClickListener itemClickListener = new ChatRoomFaceGridViewAdapter.onItemClickListener() {
        @Override
        public void onClick(int pageIndex,int faceIndex) {
            selectFaceListener.selectFace(pageIndex,faceIndex);
        }
    };

    @Override
    protected View createPageView(View recycleView, int position) {
        ViewHolder holder = null;
        View view;
        if (recycleView == null) {
            holder = new ViewHolder();
            view = inflater.inflate( R.layout.item_chat_room_face_gridview_adapter, null);
            view.setTag(holder);

            holder.gridView = (GridView) view.findViewById(R.id.gv_chat_room_face_gridview);
            holder.adapter = new ChatRoomFaceGridViewAdapter(mActivity);
            holder.gridView.setAdapter(holder.adapter);
        } else {
            view = recycleView;
            holder = (ViewHolder) view.getTag();
        }
        // A recycled view may have shown another page, so its strings, page index and callbacks
        // are all reset on each bind.
        holder.adapter.setList(pages.get(position));
        holder.adapter.notifyDataSetChanged();
        holder.adapter.setOnItemClickListener(position, itemClickListener);
        holder.adapter.setOnClickListener(deleteClickListener);
        return view;
    }

    public void setList(List<List<String>> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    public void setListener(onClickListener listener) {
        this.listener = listener;
    }

    public void setSelectFaceListener(selectFaceListener listener) {
        this.selectFaceListener = listener;
    }

    public interface selectFaceListener {
        void selectFace(int pageIndex,int faceIndex);
    }

}
