/*
 * Shows a full-screen, swipeable preview of a list of images and lets the user add the current
 * image to the hosting SelectImageActivity's selection or take it out. The caller passes the list
 * and a start index through setShowItems. onResume then gives the list to the pager adapter, jumps
 * to that index and refreshes the header. No selection state is kept here: each toggle reads and
 * edits the selected list of the activity's own adapter, capped at the activity's maxNum. Each
 * refresh also re-notifies that adapter and the activity's button, so both screens stay in step.
 */
package com.brariria.imjczvat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.activity.SelectImageActivity;
import com.brariria.imjczvat.adapter.PreviewSelectedImagePagerAdapter;
import com.brariria.imjczvat.util.ScreenInfoUtil;
import com.brariria.imjczvat.view.ImageItem;

import java.util.List;

public class PreviewSelectedImageDialogFragment extends DialogFragment {

    private TextView titleTV;
    private ImageView selectedIV;
    private ViewPager mViewPager;
    private Button okBTN;

    /**
     * Set in onAttach by casting the context, so this dialog can only be attached to a
     * SelectImageActivity; any other host throws ClassCastException.
     */
    private SelectImageActivity mActivity;

    private PreviewSelectedImagePagerAdapter mAdapter;

    /**
     * Supplied by setShowItems before the dialog is shown; it must be non-null by onResume,
     * because setSelectedView reads its size.
     */
    private List<ImageItem> showList;
    private int showPosition;

    private ScreenInfoUtil screenInfoUtil;

    private void initView(View view) {
        titleTV = (TextView) view.findViewById(R.id.tv_title_txt);
        selectedIV = (ImageView) view.findViewById(R.id.iv_preview_selected_image_select);
        okBTN = (Button) view.findViewById(R.id.btn_preview_selected_image_ok);

        mViewPager = (ViewPager) view.findViewById(R.id.vp_preview_selected_image);
        mViewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one built, so neighbouring previews are ready
        // when swiping.
        mViewPager.setOffscreenPageLimit(1);
        // Each page change re-runs setSelectedView, so the counter and the check mark follow the
        // visible image.
        mViewPager.addOnPageChangeListener(onPageChangeListener);

        view.findViewById(R.id.iv_title_back_back).setOnClickListener(onClickListener);
        view.findViewById(R.id.ll_preview_selected_image_select).setOnClickListener(onClickListener);
        okBTN.setOnClickListener(onClickListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (SelectImageActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomProgressDialog);
        // Built in onCreate, after onAttach has set mActivity and before onCreateView hands it to
        // the pager.
        mAdapter = new PreviewSelectedImagePagerAdapter(mActivity);
        screenInfoUtil=ScreenInfoUtil.getInstance(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_preview_selected_image, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is applied on every resume, so a list passed through setShowItems while the
        // dialog was hidden is picked up; false skips the scroll animation.
        mAdapter.setList(showList);
        mViewPager.setCurrentItem(showPosition, false);
        // Refreshes the title counter and the check mark for the starting page.
        setSelectedView(showPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dialog width equals the screen width; the height is MATCH_PARENT.
        this.getDialog().getWindow().setLayout(screenInfoUtil.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Stores the list and index for the next onResume; if the view already exists, it also moves
     * the pager now, with animation, because the one-argument setCurrentItem is used.
     */
    public void setShowItems(List<ImageItem> list, int position) {
        showList = list;
        showPosition = position;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    private void setSelectedView(int position) {
        // The counter is 1-based: position 0 of a 5-item list shows "1/5".
        titleTV.setText((position + 1) + "/" + showList.size());
        // The check mark is on only when this page's image, taken from the pager adapter, is in
        // the activity's selected list.
        selectedIV.setSelected(mActivity.mAdapter.getSelectedList().contains(mAdapter.getItem(position)));
        setBtnState();
    }

    private void setBtnState() {

       // The label is the selected count over maxNum; for example, 3 selected with maxNum 9 gives
       // "完成(3/9)", and the else branch produces the same form for 0.
       int selectedTotal= mActivity.mAdapter.getSelectedList().size();

        if (mActivity.mAdapter.getSelectedList().size() > 0) {
            okBTN.setText("完成(" + selectedTotal + "/" + mActivity.maxNum + ")");
        } else {
            okBTN.setText("完成(0/" + mActivity.maxNum + ")");
        }

        // Pushes the change back to the activity's grid and button, since the selected list is
        // shared with them.
        mActivity.mAdapter.notifyDataSetChanged();
        mActivity.setBtnState();
    }

    /**
     * Toggles the current page's image: removes it if selected, otherwise adds it unless maxNum
     * items are already selected, in which case it returns without refreshing anything.
     */
    private void setCheckBox() {
        int index=mViewPager.getCurrentItem();
        ImageItem temp=mAdapter.getItem(index);
        if(mActivity.mAdapter.getSelectedList().contains(temp)){
            mActivity.mAdapter.getSelectedList().remove(temp);
        }else {
            if(mActivity.mAdapter.getSelectedList().size()>=mActivity.maxNum){
                return;
            }else {
                mActivity.mAdapter.getSelectedList().add(temp);
            }
        }
        setSelectedView(index);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setSelectedView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_title_back_back:
                    dismiss();
                    break;
                // The whole select row is the click target, not just the check image.
                case R.id.ll_preview_selected_image_select:
                    setCheckBox();
                    break;
                case R.id.btn_preview_selected_image_ok:
                    // Finishing is left to the activity; this dialog does not dismiss itself here.
                    mActivity.selectOK();
                    break;
            }
        }
    };
}
