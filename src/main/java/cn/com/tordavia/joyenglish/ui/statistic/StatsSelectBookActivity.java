/*
 * Hosts three tabs for choosing a word book. The first two tabs show StatsSelectBookFragment and
 * the third shows StatsSelectExtendFragment. suiteId, bookId and suiteType are read from the
 * launching intent and passed to every tab. The pager opens on the tab whose index equals
 * suiteType.
 */
package cn.com.tordavia.joyenglish.ui.statistic;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.MultiFragsActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;

/**
 * 功能说明：词本选择框架
 */
public class StatsSelectBookActivity extends MultiFragsActivity {

    /**
     * Per-tab record holding the fragment class, the tab layout id, the tab name string and the
     * views found for them.
     */
    class StatsPagerTabContext {
        private final int mResTabId;
        private final int mResTabName;
        private LinearLayout mTab;
        private TextView mTabText;
        private final Class mClsFragment;


        public StatsPagerTabContext(Class cls, int tabId, int nameId) {
            mClsFragment = cls;
            mResTabId = tabId;
            mResTabName = nameId;
        }
    }


    private String suiteId;
    private String bookId;
    private StatsPagerTabContext[] mTabContexts;
    private int suiteType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be present. A missing string key yields null, and a missing suiteType
        // yields 0, which selects the first tab.
        suiteId = getIntent().getExtras().getString("suiteId");
        bookId = getIntent().getExtras().getString("bookId");
        suiteType = getIntent().getExtras().getInt("suiteType");

        super.setContentView(R.layout.activity_stats_select_book);
    }


    @Override
    protected void initContentView(View content) {
        init(content);
        content.findViewById(R.id.activity_header_back).setOnClickListener(this);
    }


    @Override
    protected boolean needDefaultMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Besides the back button, every view using this listener is a tab layout tagged with its
        // index.
        if (v.getId() == R.id.activity_header_back) finish();
        else {
            Integer tag = (Integer) v.getTag();
            switchTab(tag);
        }
    }

    @Override
    protected void createPagerContext(View aDecorView) {
        mTabContexts = new StatsPagerTabContext[3];
        mTabContexts[0] = new StatsPagerTabContext(StatsSelectBookFragment.class, R.id.study_tab_textbook, R.string.study_textbook);
        mTabContexts[1] = new StatsPagerTabContext(StatsSelectBookFragment.class, R.id.study_tab_advanced, R.string.study_advanced);
        mTabContexts[2] = new StatsPagerTabContext(StatsSelectExtendFragment.class, R.id.study_tab_extend, R.string.study_extend);

        // For each tab, finds its layout, tags it with its index for onClick, and writes its name
        // into the included label.
        for (int i = 0; i < mTabContexts.length; i++) {
            StatsPagerTabContext tabContext = mTabContexts[i];
            tabContext.mTab = (LinearLayout) aDecorView.findViewById(tabContext.mResTabId);
            tabContext.mTab.setTag(Integer.valueOf(i));
            tabContext.mTab.setOnClickListener(this);
            tabContext.mTabText = (TextView) tabContext.mTab.findViewById(R.id.text_study_tab_include);
            tabContext.mTabText.setText(getString(tabContext.mResTabName));
        }
    }


    @Override
    protected BaseFragment createFragmentInstance(int position) throws Exception {
        return (BaseFragment) mTabContexts[position].mClsFragment.newInstance();
    }

    @Override
    protected void putFragmentArg(int position, Bundle args) {
        super.putFragmentArg(position, args);
        args.putString("suiteId", suiteId);
        args.putString("bookId", bookId);
        // Each fragment gets its own tab position as suiteType, so tab 2 receives 2 whatever value
        // the intent held.
        args.putInt("suiteType", position);
    }

    @Override
    protected int getFragmentCount() {
        // Matches the three entries built in createPagerContext.
        return 3;
    }


    @Override
    protected void changeFocus(int index, boolean isFocus) {
        // The focused tab label turns green and the others use the normal colour.
        mTabContexts[index].mTabText.setTextColor(isFocus ? getResources().getColor(R.color.green_complete) : getResources().getColor(R.color.text_normal));
    }


    @Override
    protected void loadFirstPageData() {
        super.loadFirstPageData();
        // suiteType picks the starting tab, so it must lie between 0 and 2.
        switchTab(suiteType);
    }

}
