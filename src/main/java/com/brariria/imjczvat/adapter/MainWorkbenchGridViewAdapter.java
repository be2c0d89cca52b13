package com.brariria.imjczvat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.bean.WorkBenchBean;
import com.brariria.imjczvat.util.DownloadImageUtil3;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for workbench menu entries. Each cell shows a title and an icon, with a default
 * drawable until the icon loads.
 */
public class MainWorkbenchGridViewAdapter extends BaseAdapter{
    private Activity        context;
    private List<WorkBenchBean.MenuBean> list;

    private DownloadImageUtil3 downloadImageUtil3;
    public MainWorkbenchGridViewAdapter(Activity context){
        this.context    = context;
        // list is always null here, so a new empty list is always created.
        if (list == null){
            list = new ArrayList<>();
        }
        downloadImageUtil3 = DownloadImageUtil3.getInstance(context);
    }

    /**
     * Replaces the contents rather than appending. The elements are copied into the adapter's own
     * list, so later changes to menuBeen itself do not show.
     */
    public void addList(List<WorkBenchBean.MenuBean> menuBeen){
        list.clear();
        list.addAll(menuBeen);
        notifyDataSetChanged();
    }
    public void clearList(){
        list.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WorkBenchBean.MenuBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false lets the item's layout params apply
            // without adding the view twice.
            v = context.getLayoutInflater().inflate(R.layout.item_main_workbench_adapter, parent, false);
            holder.text = (TextView) v.findViewById(R.id.tv_item_txt);
            holder.icon = (ImageView) v.findViewById(R.id.iv_item_img);
            v.setTag(holder);
        }else{
            v = convertView;
            holder = (ViewHolder)v.getTag();
        }
        // Both fields are set on every call, so a recycled cell never keeps the previous entry.
        holder.text.setText(list.get(position).getTitle());
        downloadImageUtil3.setImage(holder.icon, list.get(position).getIcon_img(),  R.drawable.icon_workbench_item_logo);
        return v;
    }

    private class ViewHolder{
        TextView  text;
        ImageView icon;
    }
}
