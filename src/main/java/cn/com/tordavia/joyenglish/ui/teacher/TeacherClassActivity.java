/*
 * Shows one pager tab for each class of the teacher, loaded once by LoadTeacherClassTask, with the
 * class given in the "paramClassId" extra moved to the front. The "flagInt" extra, read in
 * getMenuTitleResId, picks both the title and the fragment built for every tab. MyPagerAdapter
 * keeps one fragment per position and hides or shows it instead of destroying it. onPageSelected
 * calls onChoose on the newly shown fragment and onUnchoose on the previous one.
 */
package cn.com.tordavia.joyenglish.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadTeacherClassTask;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.ui.fragment.RankListFragment;
import cn.com.tordavia.joyenglish.ui.fragment.teacher.TeacherClassFragment;
import cn.com.tordavia.joyenglish.ui.fragment.teacher.TeacherClassStudentFragment;
import cn.com.tordavia.joyenglish.ui.fragment.teacher.TeacherMyStudentFragment;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.RankListParams;
import cn.com.tordavia.joyenglish.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师的班级：每个班级一个 tab（LoadTeacherClassTask）。extra "flagInt" 决定每个 tab 的 fragment：
 * 1 班级排行，2 班级统计，3 班级学生（可移除学生），4 我的学生。extra "paramClassId" 的班级放在第一个 tab。
 * 从“更多”进入时 flagInt=4，从班级管理的班级卡片进入时 flagInt=3。
 */
public class TeacherClassActivity extends ProgressActivity implements TaskProcessListener,
		ViewPager.OnPageChangeListener {

	private PagerSlidingTabStrip mTabs;
	private MyPagerAdapter mAdapter;
	private ViewPager mPager;
	/**
	 * The fragment last passed to onChoose, which receives onUnchoose when another page is
	 * selected.
	 */
	private BaseFragment currentFragment;
	private View myclassLayout;

	/**
	 * 页面类型 1-4，见类说明
	 */
	private int flagInt;
	/**
	 * 放在第一位的班级，0 表示不指定
	 */
	private int classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_teacher_class);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Bundle b = intent.getExtras();
		// 没有参数时不知道显示哪种页面
		if (null == b) {
			Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Bundle.getInt returns 0 for a missing key, so a missing flag builds
		// TeacherMyStudentFragment tabs under the class-stats title, and a missing class id keeps
		// the task's order.
		flagInt = b.getInt("flagInt");
		classId = b.getInt("paramClassId");
	}

	@Override
	protected int getMenuTitleResId() {
		// 在设置标题前读取启动参数，getItem 和 onSuccess 也依赖它们
		onNewIntent(super.getIntent());
		// Any flag outside 1 to 4 falls through to the class-stats title.
		if (flagInt == 1) {
			return R.string.pageMenu_teacher_class_stats;
		} else if (flagInt == 2) {
			return R.string.pageMenu_class_stat;
		} else if (flagInt == 3 || flagInt == 4) {
			return R.string.pageMenu_myclass_apply;// 我的学生
		}
		return R.string.pageMenu_class_stat;
	}

	@Override
	protected void initContentView(View contentView) {
		mTabs = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs_myclass);
		mTabs.setOnPageChangeListener(this);
		mPager = (ViewPager) contentView.findViewById(R.id.pager_myclass);
		myclassLayout = contentView.findViewById(R.id.layout_myclass);
	}

	@Override
	protected void renderPage() {
		// 班级只加载一次
		if (mAdapter == null) {
			super.showLoading();
			new LoadTeacherClassTask(this, this).execute();
		}
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// 复制一份，当前班级（paramClassId）移到第一位，其余保持原顺序
		List<ClassEntity> list = new ArrayList<ClassEntity>((List<ClassEntity>) params[0]);
		List<ClassEntity> sorted = new ArrayList<ClassEntity>(list.size());
		for (ClassEntity tclass : list) {
			if (tclass.getId() != null && classId == tclass.getId().intValue()) {
				sorted.add(tclass);
				// The loop breaks right after the removal, so iteration never continues over the
				// changed list.
				list.remove(tclass);
				break;
			}
		}
		sorted.addAll(list);
		showResult(sorted);
	}

	private void showResult(List<ClassEntity> list) {
		// An empty list hides the pager layout and shows the no-class message.
		if (!list.isEmpty()) {
			mAdapter = new MyPagerAdapter(super.getSupportFragmentManager(), list);
			mPager.setAdapter(mAdapter);

			// 1 dp converted to pixels, used for both the page margin and the tab indicator
			// height.
			final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, super
					.getResources().getDisplayMetrics());
			mPager.setPageMargin(pageMargin);
			mTabs.setViewPager(mPager);
			mTabs.setIndicatorHeight(pageMargin);
			mTabs.setUnderlineHeight(0);

			myclassLayout.setVisibility(View.VISIBLE);
			super.showContent();
		} else {
			myclassLayout.setVisibility(View.GONE);
			super.showEmpty(R.string.teacher_no_class);
		}
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// A failed load shows the load-failed message in place of the pager.
		super.showEmpty(R.string.load_failed);
	}

	@Override
	public void onComplete(Object... params) throws AppException {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// 先选中新页面，再通知旧页面
		BaseFragment newFragment = (BaseFragment) mAdapter.getItem(pos);
		if (newFragment != null) {
			newFragment.onChoose();
			if (currentFragment != null && currentFragment != newFragment) {
				currentFragment.onUnchoose();
			}
			currentFragment = newFragment;
		}
	}

	class MyPagerAdapter extends FragmentPagerAdapter {

		private final List<ClassEntity> list;
		/**
		 * Cache keyed by pager position, filled by getItem and overwritten by instantiateItem.
		 */
		private SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>();
		private FragmentManager fragmentManager;

		public MyPagerAdapter(FragmentManager fm, List<ClassEntity> list) {
			super(fm);
			this.fragmentManager = fm;
			this.list = list;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			ClassEntity tclass = list.get(position);
			// String.valueOf turns a null grade name into the text "null"; grade and class name
			// are joined with no separator.
			return new StringBuilder(String.valueOf(tclass.getGradeName())).append(tclass.getName()).toString();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int pos) {
			// 每个位置缓存一个 fragment
			BaseFragment f = fragments.get(pos);
			if (f == null) {
				// Returns null rather than fail when a position past the class list is asked for.
				if (pos >= list.size()) {
					LogUtils.e(TAG, String.format("Unkown tab index %d, current tab size is %d", pos, list.size()));
					return null;
				}
				ClassEntity tclass = list.get(pos);
				Bundle b = new Bundle();
				if (flagInt == 1) {
					f = new RankListFragment();
					// 班级排行（全部时间）
					RankListParams rankParams = new RankListParams(AppContext.getLoginWxId(), 3);
					rankParams.setTimeType(3);
					rankParams.setClassId(tclass.getId());
					b.putSerializable("params", rankParams);
				} else if (flagInt == 2) {
					f = new TeacherClassFragment();
				} else if (flagInt == 3) {
					f = new TeacherClassStudentFragment();
				} else {
					f = new TeacherMyStudentFragment();
				}
				// Every fragment gets the class id and the tab title as its class name, whatever
				// the flag.
				b.putInt("classId", tclass.getId());
				b.putString("className", getPageTitle(pos).toString());
				f.setArguments(b);
				fragments.put(pos, f);
			}
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
			// The manager may hand back a different instance than getItem made, so the cache takes
			// the one actually shown.
			fragments.put(position, fragment);
			// 页面只隐藏、显示，不销毁
			fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			BaseFragment fragment = (BaseFragment) object;
			if (fragment != null) {
				// Hides the page instead of calling the parent's destroyItem, so the fragment and
				// its state stay attached.
				fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
			}
		}
	}

}
