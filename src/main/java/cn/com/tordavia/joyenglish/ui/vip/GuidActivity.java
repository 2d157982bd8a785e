/*
 * Builds an intro pager from three parallel resource arrays, inflating one page and adding one
 * indicator dot for each entry, so page and dot indices match. onPageSelected marks the dot at the
 * current index and swaps the skip button for the start button on the last page. It is also called
 * once with 0 after setup. Both buttons lead to finishGuide, which stores the seen flag, opens the
 * login page and closes this one.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.LoginActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动引导页：左右滑动的几页介绍，最后一页的按钮进入登录页面。
 * Leaving the guide stores the int "isfirstguide"=1, which LoadingActivity reads to go straight to
 * the login page on later launches.
 */
public class GuidActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/** 引导页图片 */
	private static final int[] GUIDE_IMAGES = { R.drawable.start_guide_1, R.drawable.start_guide_2,
			R.drawable.start_guide_3 };
	/** 引导页标题 */
	private static final int[] GUIDE_TITLES = { R.string.start_guide_title_1,
			R.string.start_guide_title_2, R.string.start_guide_title_3 };
	/** 引导页说明 */
	private static final int[] GUIDE_TEXTS = { R.string.start_guide_text_1,
			R.string.start_guide_text_2, R.string.start_guide_text_3 };

	private ViewPager mGuidePager;
	private LinearLayout mDots;
	private View mStartBtn;
	private View mSkipBtn;
	/**
	 * Pages are built once in onCreate and reused by the adapter, whose page count is the size of
	 * this list.
	 */
	private List<View> mPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);

		mGuidePager = (ViewPager) findViewById(R.id.guid_pager);
		mDots = (LinearLayout) findViewById(R.id.guid_dots);
		mStartBtn = findViewById(R.id.guid_start_btn);
		mSkipBtn = findViewById(R.id.guid_skip);
		mStartBtn.setOnClickListener(this);
		mSkipBtn.setOnClickListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		// GUIDE_TITLES and GUIDE_TEXTS are read with the same index i, so they must have at least
		// as many entries as GUIDE_IMAGES.
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			// The page is inflated without a parent; the adapter attaches it to the pager in
			// instantiateItem.
			View page = inflater.inflate(R.layout.item_guid_page, null);
			((ImageView) page.findViewById(R.id.guid_page_img)).setImageResource(GUIDE_IMAGES[i]);
			((TextView) page.findViewById(R.id.guid_page_title)).setText(GUIDE_TITLES[i]);
			((TextView) page.findViewById(R.id.guid_page_text)).setText(GUIDE_TEXTS[i]);
			mPages.add(page);

			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.start_guide_dot);
			int margin = getResources().getDimensionPixelSize(R.dimen.start_guide_dot_margin);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The same margin goes on both sides of each dot, so neighbouring dots sit two margins
			// apart.
			lp.setMargins(margin, 0, margin, 0);
			// Each dot's child index equals its page index, which onPageSelected relies on when
			// matching position to dot.
			mDots.addView(dot, lp);
		}

		mGuidePager.setAdapter(new GuidPagerAdapter());
		mGuidePager.setOnPageChangeListener(this);
		// Called directly so the first page gets its selected dot and its button visibility
		// without waiting for a swipe.
		onPageSelected(0);
	}

	/**
	 * 引导结束：记录已看过引导，进入登录页面
	 */
	private void finishGuide() {
		// The flag is written before the activity moves on and finishes.
		SpfUtils.saveInt(this, "isfirstguide", 1);
		startActivity(LoginActivity.class);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.guid_start_btn || id == R.id.guid_skip) {
			finishGuide();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only the dot at position ends up selected; with three pages, position 1 selects the
		// middle dot.
		for (int i = 0; i < mDots.getChildCount(); i++) {
			mDots.getChildAt(i).setSelected(i == position);
		}
		// 最后一页显示"开始"按钮
		boolean last = position == mPages.size() - 1;
		// INVISIBLE keeps the start button's space in the layout, while GONE removes the skip
		// button entirely.
		mStartBtn.setVisibility(last ? View.VISIBLE : View.INVISIBLE);
		mSkipBtn.setVisibility(last ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 引导页适配器
	 */
	class GuidPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so comparing by identity is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			// Each page view is reused, so it has to be removed in destroyItem before it can be
			// added again; adding a view that already has a parent throws.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
