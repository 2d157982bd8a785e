/*
 * Shows per-class statistics for one exercise part, with one swipeable tab per class of the
 * teacher. onCreate reads the part index, type, unit id and title from the intent. renderPage
 * starts LoadTeacherClassTask, and onSuccess builds the pager and tabs from the returned classes
 * or shows an empty message. Each page is a TeacherPartStatsFragment given its class and the part
 * details. Page changes tell the incoming fragment it was chosen and the outgoing one it was
 * unchosen.
 */
package cn.com.tordavia.joyenglish.ui.teacher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadTeacherClassTask;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.ui.fragment.teacher.TeacherPartStatsFragment;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.widget.PagerSlidingTabStrip;

import java.util.List;

/**
 * 老师 习题-统计 ..
 */
public class TeacherPartStatsActivity extends ProgressActivity implements TaskProcessListener, ViewPager.OnPageChangeListener
{
	private MyPagerAdapter mAdapter;
	private BaseFragment currentFragment;
	private ViewPager mPager;
	private PagerSlidingTabStrip mTabs;
	/**
	 * Position of the page last reported as selected.
	 */
	private int currentTab = 0;
	
	private Integer partIndex, partType;
	private String partTitle;
	private String unitId;
	private View classLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_teacher_part_stats);
		
		Bundle bundle = super.getIntent().getExtras();
		// Missing int extras read as 0.
		partIndex = bundle.getInt("partIndex");
		partType = bundle.getInt("partType");
		unitId = bundle.getString("unitId");
		partTitle = bundle.getString("title");
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}
	
	@Override
	public void onPageSelected(int pos)
	{
		// Goes through the adapter's cache, so once a page has been instantiated this is the same
		// fragment instance the pager shows.
		BaseFragment fg = (BaseFragment) mAdapter.getItem(pos);
		if (fg != null)
		{
			fg.onChoose();
			if (currentFragment != null)
			{
				// The previous page is told it lost focus after the new one is told it gained it.
				currentFragment.onUnchoose();
			}
			currentFragment = fg;
			currentTab = pos;
		}
	}
	
	@Override
	public void onComplete(Object... args) throws AppException
	{
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object... args) throws AppException
	{
		if (args != null && args.length > 0)
		{
			List<ClassEntity> list = (List<ClassEntity>) args[0];
			if (list != null && !list.isEmpty())
			{
				mAdapter = new MyPagerAdapter(super.getSupportFragmentManager(), list);
				mPager.setAdapter(mAdapter);
				// A 1 dp gap between pages and a 2 dp tab indicator, both converted to pixels for
				// the current screen density.
				final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, super.getResources().getDisplayMetrics());
				mPager.setPageMargin(pageMargin);
				mTabs.setViewPager(mPager);
				mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, super.getResources().getDisplayMetrics()));
				mTabs.setUnderlineHeight(0);
				classLayout.setVisibility(View.VISIBLE);
				super.showContent();
			}
			else
			{
				// With no classes the tab area is hidden and the empty view shows the no-class
				// message.
				classLayout.setVisibility(View.GONE);
				super.showEmpty(R.string.teacher_no_class);
			}
		}
	}
	
	@Override
	public void onFailed(Object... args) throws AppException
	{
	}
	
	@Override
	protected int getMenuTitleResId()
	{
		return R.string.pageMenu_teacher_part_stats;
	}
	
	@Override
	protected void initContentView(View content)
	{
		mTabs = (PagerSlidingTabStrip) content.findViewById(R.id.tabs_teacher_part_stats);
		mTabs.setOnPageChangeListener(this);
		mPager = (ViewPager) content.findViewById(R.id.pager_teacher_part_stats);
		classLayout = content.findViewById(R.id.layout1);
	}
	
	@Override
	protected void renderPage()
	{
		// The class list is fetched only while no adapter exists, so later renders keep the tabs
		// already built.
		if (mAdapter == null)
		{
			new LoadTeacherClassTask(this, this).execute();
		}
	}
	
	class MyPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Fragments by position, filled by getItem and overwritten by instantiateItem with the
		 * instance the fragment manager actually holds.
		 */
		private SparseArray<BaseFragment> fragments = new SparseArray<>();
		private FragmentManager fragmentManager;
		private final List<ClassEntity> list;
		
		public MyPagerAdapter(FragmentManager fm, List<ClassEntity> list)
		{
			super(fm);
			this.fragmentManager = fm;
			this.list = list;
		}
		
		public CharSequence getPageTitle(int position)
		{
			ClassEntity c = list.get(position);
			// Tab title is the grade name followed by the class name.
			return c.getGradeName() + c.getName();
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		@Override
		public Fragment getItem(int pos)
		{
			BaseFragment fg = fragments.get(pos);
			if (fg == null)
			{
				// An out-of-range position is logged and null is cached for it.
				if (pos >= mAdapter.getCount())
				{
					LogUtils.e(TAG, String.format("Unkown tab index %d, current tab size is %d", pos, mAdapter.getCount()));
				}
				else
				{
					ClassEntity c = list.get(pos);
					fg = new TeacherPartStatsFragment();
					Bundle b = new Bundle();
					b.putInt("classId", c.getId());
					b.putString("className", c.getGradeName() + c.getName());
					// Unboxed from the Integer fields read in onCreate.
					b.putInt("partIndex", partIndex);
					b.putInt("partType", partType);
					b.putString("unitId", unitId);
					fg.setArguments(b);
				}
				fragments.put(pos, fg);
			}
			return fg;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			BaseFragment f = (BaseFragment) super.instantiateItem(container, position);
			fragments.put(position, f);
			// 重新显示在 destroyItem 中被隐藏的 fragment
			fragmentManager.beginTransaction().show(f).commitAllowingStateLoss();
			return f;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			BaseFragment f = (BaseFragment) object;
			// Hides the page instead of calling super, so its fragment stays attached with its
			// state and instantiateItem shows it again.
			fragmentManager.beginTransaction().hide(f).commitAllowingStateLoss();
		}
	}
}
