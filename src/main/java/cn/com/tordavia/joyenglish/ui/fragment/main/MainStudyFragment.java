/*
 * Hosts three practice sub-pages in a pager: the textbook page, the selected-course page and the
 * extended-course page. createPagerContext pairs each page's fragment class with its tab view and
 * title, tagging each tab with its index. The parent pager asks createFragmentInstance for pages
 * by position and calls changeFocus to restyle tabs. The textbook tab is chosen once the first
 * page data loads.
 */
package cn.com.tordavia.joyenglish.ui.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppConfig;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.ui.fragment.MultiFragsFragment;
import cn.com.tordavia.joyenglish.ui.fragment.study.StudyAdvancedFragment;
import cn.com.tordavia.joyenglish.ui.fragment.study.StudyExtendFragment;
import cn.com.tordavia.joyenglish.ui.fragment.study.StudyTextbookFragment;

/**
 * 练习：课本、精选课程、拓展课程三个子页
 */
public class MainStudyFragment extends MultiFragsFragment implements View.OnClickListener {

	/**
	 * 练习子页tab信息
	 */
	class StudyPagerTabContext {
		/**
		 * The fragment class for this tab, instantiated by reflection in createFragmentInstance.
		 */
		private final Class mClsFragment;
		private final int mResTabId;
		private final int mResTabName;
		/**
		 * Found in createPagerContext, along with mTabText, and restyled later by changeFocus.
		 */
		private LinearLayout mTab;
		private TextView mTabText;

		public StudyPagerTabContext(Class clsFragment, int resTabId, int resTabName) {
			mClsFragment = clsFragment;
			mResTabId = resTabId;
			mResTabName = resTabName;
		}
	}

	/**
	 * Sized by AppConfig.STUDY_TAB_COUNT; entries 0 to 2 are filled below, and an entry's index is
	 * both its tab tag and its pager position.
	 */
	private StudyPagerTabContext[] mTabContexts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_main_study, container, false);
		init(view);
		return view;
	}

	@Override
	protected void createPagerContext(View rootView) {
		mTabContexts = new StudyPagerTabContext[AppConfig.STUDY_TAB_COUNT];
		mTabContexts[0] = new StudyPagerTabContext(StudyTextbookFragment.class, R.id.study_tab_textbook, R.string.study_textbook);
		mTabContexts[1] = new StudyPagerTabContext(StudyAdvancedFragment.class, R.id.study_tab_advanced, R.string.study_advanced);
		mTabContexts[2] = new StudyPagerTabContext(StudyExtendFragment.class, R.id.study_tab_extend, R.string.study_extend);

		for (int i = 0; i < mTabContexts.length; i++) {
			StudyPagerTabContext tabContext = mTabContexts[i];
			tabContext.mTab = (LinearLayout) rootView.findViewById(tabContext.mResTabId);
			// 点击时按tag切换子页
			tabContext.mTab.setTag(Integer.valueOf(i));
			tabContext.mTab.setOnClickListener(this);
			tabContext.mTabText = (TextView) tabContext.mTab.findViewById(R.id.text_study_tab_include);
			tabContext.mTabText.setText(getString(tabContext.mResTabName));
		}
	}

	/**
	 * Any exception thrown while creating the instance is passed on to the caller, as the throws
	 * clause allows.
	 */
	@Override
	protected BaseFragment createFragmentInstance(int position) throws Exception {
		// newInstance 需要公开的无参构造
		return (BaseFragment) mTabContexts[position].mClsFragment.newInstance();
	}

	@Override
	protected int getFragmentCount() {
		// Matches the length of mTabContexts, so every position passed to createFragmentInstance
		// or changeFocus has an entry.
		return AppConfig.STUDY_TAB_COUNT;
	}

	@Override
	protected void changeFocus(int index, boolean isFocus) {
		// A focused tab gets the green text colour and selected state; other tabs get the normal
		// colour.
		mTabContexts[index].mTabText.setTextColor(isFocus ? getResources().getColor(R.color.green_complete)
				: getResources().getColor(R.color.text_normal));
		mTabContexts[index].mTab.setSelected(isFocus);
	}

	@Override
	protected void loadFirstPageData() {
		super.loadFirstPageData();
		// 默认进入课本
		switchTab(0);
	}

	@Override
	public void onClick(View v) {
		// Only tab views have this listener and each carries an Integer tag, so the cast and
		// unboxing hold.
		Integer tag = (Integer) v.getTag();
		switchTab(tag);
	}
}
