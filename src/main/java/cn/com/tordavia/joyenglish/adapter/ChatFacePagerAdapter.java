/*
 * Hands a ViewPager a list of prebuilt page views; each view is both the page and its key, added
 * to the container on demand and removed when the pager drops it.
 */
package cn.com.tordavia.joyenglish.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 聊天表情的分页adapter，每页是一个表情网格view。
 */
public class ChatFacePagerAdapter extends PagerAdapter {

	private List<View> pages;

	public ChatFacePagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
