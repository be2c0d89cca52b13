/*
 * Single-image picker that lists all device images from the content resolver in a grid. Tapping an
 * image returns its path under the "String" extra with RESULT_OK and closes the screen. init must
 * run before getImage, which fills the adapter init creates.
 */
package com.brariria.imjczvat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.adapter.SelectPhotoAdapter;
import com.brariria.imjczvat.view.ImageContentResolver;
import com.brariria.imjczvat.view.ImageItem;

import java.util.ArrayList;

public class SelectPhotoActivity extends BaseFragmentActivity{
    private GridView gridView;
    private ImageContentResolver imageContentResolver;
    private ArrayList<ImageItem> imageItems;
    private SelectPhotoAdapter mAdapter;
    private Activity activity;

    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The path is taken from the adapter item at the tapped position.
            String path=mAdapter.getItem(position).getImagePath();
            Intent intent=new Intent();
            intent.putExtra("String",path);
            activity.setResult(RESULT_OK,intent);
            activity.finish();
        }
    };

    private void getImage(){
        imageItems= imageContentResolver.getImageItems(true);
        // Cleared first so reloading does not duplicate images.
        mAdapter.clear();
        for(ImageItem item : imageItems){
            mAdapter.addItem(item);
        }
        try{
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init(){
        activity=this;
        setTitleText("选择图片");
        imageContentResolver=ImageContentResolver.getInstance(getApplicationContext());
        gridView=(GridView)findViewById(R.id.gv_select_photo);
        mAdapter=new SelectPhotoAdapter(this);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        init();
        getImage();
    }
}
