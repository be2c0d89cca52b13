/*
 * Guide screen that pages through three full-screen images chosen by screen scale. A radio-button
 * row acts as the page indicator and follows the scroll position. The launch mode decides how end
 * finishes the flow. Mode 1 marks a first launch: end saves the start-page marker and opens
 * MainActivity. Any other mode returns RESULT_OK to the caller.
 */
package com.brariria.imjczvat.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.adapter.MyFragmentAdapter;
import com.brariria.imjczvat.config.AppConfig;
import com.brariria.imjczvat.fragment.FirstStartFragment;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.ScaleUtil;
import com.brariria.imjczvat.util.ScreenInfoUtil;
import com.brariria.imjczvat.util.SharedPreferencesUnit;

/**
 * 第一次打开APP的引导页
 * 
 */
public class FirstStartActivity extends BaseFragmentActivity {
	private boolean isFirst;
	private ViewPager mViewPager;
	private MyFragmentAdapter<FirstStartFragment> mAdapter;
	private RadioGroup radioGroup;

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the leftmost page in view. When swiping from page 0 to page 1, dot 0
			// stays checked until page 1 fully settles and position becomes 1.
			RadioButton childAt = (RadioButton) radioGroup.getChildAt(position);
			if (childAt != null) {
				childAt.setChecked(true);
			}
		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private void init() {
		ScreenInfoUtil screenInfoUtil = ScreenInfoUtil.getInstance(getApplicationContext());
		// The window is given a translucent status bar, so on KitKat and later the spacer matches
		// the status bar height to keep content below it. Older versions get 5 dp converted to
		// pixels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.view_top_space).getLayoutParams().height=ScreenInfoUtil.getStatusBarHeight();
		}else {
			findViewById(R.id.view_top_space).getLayoutParams().height=screenInfoUtil.transformationDpToPixels(5.0F);
		}

		mViewPager = (ViewPager) findViewById(R.id.vp_first_start);
		// A limit of 5 exceeds the three pages, so every page stays in memory.
		mViewPager.setOffscreenPageLimit(5);// viewPager限制
		mAdapter = new MyFragmentAdapter<>(getSupportFragmentManager());

		mViewPager.addOnPageChangeListener(onPageChangeListener);
		radioGroup = (RadioGroup) findViewById(R.id.rg_first_start_dot);

		int firstGuideResId;
		int secondGuideResId;
		int thirdGuideResId;
		// Any scale other than SCALE_166 uses the 177 image set.
		if (ScaleUtil.getScale(getApplicationContext()) == ScaleUtil.SCALE_166) {
			firstGuideResId = R.drawable.start_guide_166_1;
			secondGuideResId = R.drawable.start_guide_166_2;
			thirdGuideResId =R.drawable.start_guide_166_3;
		} else {
			firstGuideResId = R.drawable.start_guide_177_1;
			secondGuideResId = R.drawable.start_guide_177_2;
			thirdGuideResId = R.drawable.start_guide_177_3;
		}
		mAdapter.addItem(new FirstStartFragment().newInstance(firstGuideResId));
		mAdapter.addItem(new FirstStartFragment().newInstance(secondGuideResId));
		// Only the last page is created with the extra true argument.
		mAdapter.addItem(new FirstStartFragment().newInstance(thirdGuideResId,true));

		mViewPager.setAdapter(mAdapter);
	}

	private void loadData() {
		// A missing extra defaults to 0, which is treated as not the first launch.
		isFirst = getIntent().getIntExtra(MODE, 0) == 1;
	}

	public void end() {
		if (isFirst) {
			// The marker is stored before MainActivity opens, and the screen finishes in both
			// branches.
			SharedPreferencesUnit.getInstance(getApplicationContext()).saveInt(AppConfig.START_PAGE_NO, AppConfig.START_PAGE_NUMBER);
			AppUtil.toActivity(this, MainActivity.class);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_start);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		loadData();
		init();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			end();
		}
	};
}
