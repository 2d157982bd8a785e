/*
 * Builds a tabbed pager with one ClassStudyStatisticFragment per class of the logged-in user.
 * onCreateView pairs the user's class ids with the comma-separated class names by position to fill
 * classList, then calls init. The tab count, titles, fragment contexts and each tab's classId
 * argument are all read from classList, so it must be filled first. If the user has no class ids,
 * the view is returned without that setup.
 */
package cn.com.tordavia.joyenglish.ui.statistic;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.ui.fragment.MultiFragsFragment;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class StudyStatisticFragment extends MultiFragsFragment {
	private PagerSlidingTabStrip mTabs;
	private StudyPagerTabContext[] mTabContexts;
	private View view_line;
	private TextView tv_nodata;

	class StudyPagerTabContext {
		private final Class mClsFragment;

		public StudyPagerTabContext(Class clsFragment) {
			super();
			this.mClsFragment = clsFragment;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_study_stats, container,
				false);

		// Ids and names are matched by index. For example, ids [3, 7] and names "A,B" give tab A
		// with id 3 and tab B with id 7, so the names must split into at least as many parts as
		// there are ids.
		int[] classId = mApp.getLoginUserEntity().getClassId();
		if (classId != null&&classId.length>0) {
			LogUtils.e("%%%%%",	mApp.getLoginUserEntity().getClassName());
			LogUtils.e("%%%%% getClassName ",mApp.getLoginUserEntity().getClassName().split(",").length+"");
			LogUtils.e("%%%%% getClassId",mApp.getLoginUserEntity().getClassId().length+"");
			String newClassName[] = mApp.getLoginUserEntity().getClassName().split(",");
			// The list is cleared first so that a recreated view does not add duplicate tabs.
			classList.clear();
			for (int i = 0; i < classId.length; i++) {
				ClassEntity classEntity = new ClassEntity();
				classEntity.setId(classId[i]);
				classEntity.setName(newClassName[i]);
				classList.add(classEntity);
			}
			init(view);
			
			try {
				// Shows the divider when there are classes, or else the no-data text. Any
				// exception in this step is caught and ignored.
				if (classList != null && classList.size() > 0) {
					view_line.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
				} else {
					view_line.setVisibility(View.GONE);
					tv_nodata.setText(getResources().getString(
							R.string.statistic_nodata));
					tv_nodata.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}
		return view;
	}

	// Re-select the current tab when this page is chosen
	@Override
	public void onChoose() {
		super.onChoose();
		if (mMainContainer != null) {
			switchTab(mMainContainer.getCurrentItem());
		}
	}

	@Override
	protected void initViewPager(View view) {
		super.initViewPager(view);
		mTabs = (PagerSlidingTabStrip) view
				.findViewById(R.id.tabs_study_stats);
		mTabs.setOnPageChangeListener(this);
		view_line = view.findViewById(R.id.view_line);
		tv_nodata = (TextView) view.findViewById(R.id.text_nodata);
		// 1 dp is converted to pixels and used for both the page gap and the tab indicator height.
		// The underline is hidden by giving it zero height.
		int tmpPX = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, super.getResources()
						.getDisplayMetrics());
		this.mMainContainer.setPageMargin(tmpPX);
		mTabs.setViewPager(this.mMainContainer);
		mTabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, super.getResources()
						.getDisplayMetrics()));
		mTabs.setUnderlineHeight(0);
	}

	@Override
	protected CharSequence getCustomPageTitle(int position) {
		return classList.get(position).getName();
	}

	@Override
	protected void createPagerContext(View rootView) {
		// Every class gets a context that holds the same fragment class, so all tabs differ only
		// by their classId argument.
		mTabContexts = new StudyPagerTabContext[classList.size()];
		for (int i = 0; i < mTabContexts.length; i++) {
			mTabContexts[i] = new StudyPagerTabContext(ClassStudyStatisticFragment.class);
		}
	}

	@Override
	protected BaseFragment createFragmentInstance(int position)
			throws Exception {
		// Creates the fragment by reflection, so the fragment class needs a public no-argument
		// constructor.
		return (BaseFragment) mTabContexts[position].mClsFragment.newInstance();
	}

	@Override
	protected int getFragmentCount() {
		return classList.size();
	}

	@Override
	protected void putFragmentArg(int position, Bundle bundle) {
		super.putFragmentArg(position, bundle);
		// Each page's fragment gets the id of the class at its position.
		bundle.putInt("classId", classList.get(position).getId());
	}

	@Override
	protected void changeFocus(int position, boolean hasFocus) {
	}

	/**
	 * This field is set when the object is built, so it is an empty list before onCreateView runs.
	 */
	private List<ClassEntity> classList = new ArrayList<ClassEntity>();
}
