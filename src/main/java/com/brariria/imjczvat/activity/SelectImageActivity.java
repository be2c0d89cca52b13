/*
 * Image picker that shows images passed in from the web ahead of all device images in a grid,
 * pre-selects the caller's earlier choices and returns the selection. The order in onCreate
 * matters: init builds the adapter, loadData reads the limit and passed-in lists, getImage fills
 * the adapter, checkSelectedImages marks choices and setBtnState labels the buttons. Preview shows
 * images in a dialog, and confirming returns the adapter's selected list under "Serializable" with
 * RESULT_OK.
 */
package com.brariria.imjczvat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.adapter.SelectImageAdapter;
import com.brariria.imjczvat.fragment.PreviewSelectedImageDialogFragment;
import com.brariria.imjczvat.util.Li;
import com.brariria.imjczvat.view.ImageContentResolver;
import com.brariria.imjczvat.view.ImageItem;

import java.util.ArrayList;
import java.util.List;

/*选择图片界面即相机胶卷界面*/
public class SelectImageActivity extends BaseFragmentActivity{
    /**
     * Selection limit from the "Mode" extra, shown in the done button; getInt gives 0 when the key
     * is absent.
     */
    public int maxNum;
    private GridView gridView;
    private ImageContentResolver imageContentResolver;

    private ArrayList<ImageItem> imageItems;//系统相册中的所有图片
    private ArrayList<ImageItem> selectedItems;//已选中的图片(由上一个界面传递过来)


    public SelectImageAdapter mAdapter;
    private Button previewBTN;
    private Button okBTN;
    private PreviewSelectedImageDialogFragment dialogFragment;

    private ArrayList<ImageItem> webimageItems;
    //此列表直接在SelectImageActivity页面中显示，不从系统相册去查找出来

    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            preview(false,position);
        }
    };
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_select_image_preview:
                    preview(true,0);
                    break;
                case R.id.btn_select_image_ok:
                    selectOK();
                    break;
            }
        }
    };

    /**
     * Rebuilds the adapter's selection from the passed-in list; a null list leaves the selection
     * untouched.
     */
    private void checkSelectedImages(){
        if(selectedItems==null){
            return;
        }
        mAdapter.getSelectedList().clear();
        /*遍历全部的图片列表，将已选中的图片在图片列表中选中显示*/
        for(ImageItem item1:mAdapter.getList()){
            for(ImageItem item2:selectedItems){
                // Matching on both the web flag and the path keeps a web image apart from a device
                // image that has the same path.
                if( (item1.isWebImage() == item2.isWebImage()) && item1.getImagePath().equals(item2.getImagePath())){
                    mAdapter.getSelectedList().add(item1);
                    break;
                }
            }
            // Stops scanning once as many items are selected as were passed in.
            if(mAdapter.getSelectedList().size()>=selectedItems.size()){
                return;
            }
        }
    }

    private void getImage(){
        imageItems= imageContentResolver.getImageItems(true);//所有图片列表

        // Clearing first keeps a refill from duplicating entries; web images go in first so they
        // lead the grid.
        mAdapter.clear();
        if(webimageItems!=null){
            for(ImageItem item:webimageItems){
                mAdapter.addItem(item);
            }
        }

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
        setTitleText("选择图片");
        imageContentResolver=ImageContentResolver.getInstance(getApplicationContext());
        gridView=(GridView)findViewById(R.id.gv_select_image);
        mAdapter=new SelectImageAdapter(this);
        gridView.setAdapter(mAdapter);
        /*底部按钮*/
        previewBTN=(Button)findViewById(R.id.btn_select_image_preview);
        okBTN=(Button)findViewById(R.id.btn_select_image_ok);
        /*按钮事件*/
        previewBTN.setOnClickListener(onClickListener);
        okBTN.setOnClickListener(onClickListener);
    }
    private void loadData(){
        Bundle bundle=this.getIntent().getExtras();
        if(bundle==null){
            Li.i("SelectImageActivity:loadData:error");
            finish();
            return;
        }
        maxNum=bundle.getInt("Mode");
        webimageItems=(ArrayList<ImageItem>)bundle.getSerializable("web_images");
        selectedItems=(ArrayList<ImageItem>)bundle.getSerializable("Serializable");
    }
    /**
     * true shows the selected images from the first one; false shows the whole grid starting at
     * the tapped position. Both build a new list handed to the dialog.
     */
    private void preview(boolean isPreviewSelected,int index){
        if(dialogFragment==null){
            // Created once and reused for later previews.
            dialogFragment=new PreviewSelectedImageDialogFragment();
        }
        List<ImageItem> items=new ArrayList<>();
        if(isPreviewSelected){
            for(ImageItem item:mAdapter.getSelectedList()){
                items.add(item);
            }
        }else {
            for(ImageItem item:mAdapter.getList()){
                items.add(item);
            }
        }
        dialogFragment.setShowItems(items,index);
        dialogFragment.show(getSupportFragmentManager(),null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        init();
        loadData();
        getImage();
        checkSelectedImages();
        setBtnState();
    }

    public void selectOK(){
        Intent intent=new Intent();
        intent.putExtra("Serializable",mAdapter.getSelectedList());
        setResult(RESULT_OK,intent);
        finish();
    }
    /**
     * Example: 2 selected with maxNum 9 gives "完成(2/9)" and enables preview; none selected gives
     * "完成(0/9)" and disables it.
     */
    public void setBtnState(){
        int num=mAdapter.getSelectedList().size();
        if(mAdapter.getSelectedList().size()>0){
            okBTN.setText("完成("+num+"/"+maxNum+")");
            previewBTN.setEnabled(true);
        }else {
            okBTN.setText("完成(0/"+maxNum+")");
            previewBTN.setEnabled(false);
        }
    }
}
