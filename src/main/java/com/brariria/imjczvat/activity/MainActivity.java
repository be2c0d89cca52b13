/*
 * Hosts three main pages, messages, workbench and profile, in a ViewPager with swiping turned off,
 * so pages change only through the bottom radio group. Checking a radio button selects the page
 * with the same index, and selecting a page checks the matching button, keeping the two in step.
 * On first launch it opens the guide screen and closes itself instead, and a back press exits the
 * app only when repeated within three seconds.
 */
package com.brariria.imjczvat.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.adapter.MyFragmentAdapter;
import com.brariria.imjczvat.config.AppConfig;
import com.brariria.imjczvat.crash_exception.CrashApplication;
import com.brariria.imjczvat.fragment.MainMessage1Fragment;
import com.brariria.imjczvat.fragment.MainMyFragment;
import com.brariria.imjczvat.fragment.MainWorkbenchFragment;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.SharedPreferencesUnit;
import com.brariria.imjczvat.view.CustomViewPager;

public class MainActivity extends BaseFragmentActivity{
    public CustomViewPager mViewPager;
    private MyFragmentAdapter mFragmentAdapter;
    private MainMessage1Fragment messageFragment;
    private MainWorkbenchFragment workbenchFragment;
    private MainMyFragment myFragment;

    private Context context;
    private RadioGroup radioGroup;

    /**
     * Time of the last back press that showed the exit prompt; starting at 0 makes the first press
     * always prompt.
     */
    private long exitTime=0;

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Indices 0, 1 and 2 must match the order the fragments are added in initFragment;
            // false turns off the scroll animation.
            switch (checkedId){
                case R.id.rb_main_msg:
                    mViewPager.setCurrentItem(0,false);
                    break;
                case R.id.rb_main_workbench:
                    mViewPager.setCurrentItem(1,false);
                    break;
                case R.id.rb_main_my:
                    mViewPager.setCurrentItem(2,false);
                    break;
            }
        }
    };
    private ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Assumes the group's children are radio buttons in the same order as the pages.
            setRadioButtonChecked(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void initFragment(){
        mFragmentAdapter=new MyFragmentAdapter(getSupportFragmentManager());
        messageFragment=new MainMessage1Fragment(this);
        myFragment=new MainMyFragment();
        workbenchFragment=new MainWorkbenchFragment();

        mFragmentAdapter.addItem(messageFragment);
        mFragmentAdapter.addItem(workbenchFragment);
        mFragmentAdapter.addItem(myFragment);

        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        // A limit of 3 keeps all three fragments in memory while switching.
        mViewPager.setOffscreenPageLimit(3);
    }

    private void initView(){
        mViewPager=(CustomViewPager)findViewById(R.id.vp_main_activity);
        mViewPager.setPagingEnabled(false);//ViewPager禁止滚动
        radioGroup=(RadioGroup)findViewById(R.id.rg_main);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 首次启动先进入引导页
        if (SharedPreferencesUnit.getInstance(this).loadInt(AppConfig.START_PAGE_NO) != AppConfig.START_PAGE_NUMBER) {
            Bundle bundle = new Bundle();
            bundle.putInt(MODE, 1);
            AppUtil.toActivity(this, FirstStartActivity.class, bundle);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        context=this;
        initView();
        initFragment();
    }

    /*三秒内连按两次返回键退出程序*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a prompt at time t, then another press at t+2000 ms gives 2000, not above
            // 3000, so finishAll runs; a press at t+4000 shows the prompt again and restarts the
            // window.
            if(System.currentTimeMillis()-exitTime>3000){
                printn("再按一次退出程序");
                exitTime=System.currentTimeMillis();
            }else {
                ((CrashApplication)getApplication()).finishAll();
            }
            // Both back-key branches return here without calling super.onKeyDown.
            return false;
        }else {
            return super.onKeyDown(keyCode,event);
        }
    }

    public void setRadioButtonChecked(int position){
        RadioButton btn=(RadioButton)radioGroup.getChildAt(position);
        btn.setChecked(true);
    }
}
