/*
 * Hosts two statistic tabs in a pager and lets the user pick which day's statistics to show from a
 * popup menu anchored on the date label. createPagerContext records each tab's fragment class,
 * label view and starting data type, and putFragmentArg hands that type to each fragment as
 * "dataType". A later day choice is not pushed through the pager again: it is posted as a
 * StatsChangeDayEvent on the default EventBus, and the fragments listening there reload
 * themselves.
 */
package cn.com.tordavia.joyenglish.ui.statistic;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.event.StatsChangeDayEvent;
import cn.com.tordavia.joyenglish.ui.MultiFragsActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.widget.popupmenu.SimplePopupMenu;

import de.greenrobot.event.EventBus;

/**
 * 功能说明：单词测试统计框架界面
 */
public class StatisticActivity extends MultiFragsActivity {

    /**
     * Number of tabs; it sizes mTabContexts and is returned as the fragment count, so both stay in
     * step.
     */
    private static final int TAB_COUNT = 2;

    /**
     * Per-tab record holding the label view, the fragment class created by reflection, and the
     * data type given to that fragment.
     */
    class MyPagerTabContext {
        private TextView mTabText;
        private final Class mClsFragment;
        /**
         * Copied from currentDay when the record is built, so later day changes reach fragments
         * only through the event, not through this value.
         */
        private final int type;

        public MyPagerTabContext(Class cls, int type) {
            mClsFragment = cls;
            this.type = type;
        }
    }

    private MyPagerTabContext[] mTabContexts;
    /**
     * Day value currently shown, starting at 1; it is compared with the order of the picked menu
     * item to decide whether to post a change.
     */
    private int currentDay = 1;
    private TextView tv_statistic_date;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_statistic_center);
        // Routes the launching intent through onNewIntent, so first launch and a new intent are
        // handled by the same path.
        onNewIntent(getIntent());
    }


    @Override
    public void onClick(View v) {
        // The date label opens the day menu and the back button closes the activity; any other
        // view using this listener is a tab label tagged with its index.
        if (v.getId() == R.id.tv_statistic_date) {
            createPopupMenu(R.menu.statistic_selectday_notoday);
        } else if (v.getId() == R.id.activity_header_back) {
            finish();
        } else {
            Integer tag = (Integer) v.getTag();
            switchTab(tag);
        }

    }


    @Override
    protected void createPagerContext(View aDecorView) {
        // Tab 0 shows StatisticFragment and tab 1 shows StudyStatisticFragment; both start with
        // the same day value.
        mTabContexts = new MyPagerTabContext[TAB_COUNT];
        mTabContexts[0] = new MyPagerTabContext(StatisticFragment.class, currentDay);
        mTabContexts[1] = new MyPagerTabContext(StudyStatisticFragment.class, currentDay);

        mTabContexts[0].mTabText = (TextView) aDecorView.findViewById(R.id.text_unfinished_pk);
        // The Integer tag is what onClick casts and passes to switchTab.
        mTabContexts[0].mTabText.setTag(Integer.valueOf(0));
        mTabContexts[0].mTabText.setOnClickListener(this);

        mTabContexts[1].mTabText = (TextView) aDecorView.findViewById(R.id.text_finished_pk);
        mTabContexts[1].mTabText.setTag(Integer.valueOf(1));
        mTabContexts[1].mTabText.setOnClickListener(this);

    }


    @Override
    protected BaseFragment createFragmentInstance(int position) throws Exception {
        // Created by reflection, so each fragment class needs a public no-argument constructor and
        // must be a BaseFragment, or the cast fails.
        return (BaseFragment) mTabContexts[position].mClsFragment.newInstance();
    }


    @Override
    protected int getFragmentCount() {
        return TAB_COUNT;
    }


    @Override
    protected void changeFocus(int position, boolean isOpen) {
        // The focused tab label turns green and the others use the normal text colour.
        mTabContexts[position].mTabText.setTextColor(isOpen ? getResources().getColor(R.color.green) : getResources().getColor(R.color.text_normal));
    }


    @Override
    protected void loadFirstPageData() {
        super.loadFirstPageData();
        // Opens on the first tab after the base class loads its first page.
        switchTab(0);
    }


    @Override
    protected void putFragmentArg(int position, Bundle args) {
        super.putFragmentArg(position, args);
        // The int is boxed, and StatisticFragment.onCreate reads it back with getInt under the
        // same key.
        args.putSerializable("dataType", mTabContexts[position].type);
    }


    @Override
    protected boolean needScrollAnimation() {
        return true;
    }


    @Override
    protected boolean needDefaultMenu() {
        return false;
    }

    @Override
    protected void initContentView(View content) {
        tv_statistic_date = (TextView) content.findViewById(R.id.tv_statistic_date);
        tv_statistic_date.setOnClickListener(this);
        init(content);

        content.findViewById(R.id.activity_header_back).setOnClickListener(this);
    }

    /**
     * 功能说明：
     * 创建弹出菜单
     *
     * @param menuRes
     */
    private void createPopupMenu(int menuRes) {

        // The popup is anchored to the date label, which is also where the chosen title is
        // written.
        SimplePopupMenu menu = SimplePopupMenu.newInstance(this, tv_statistic_date);
        menu.inflate(menuRes);

        menu.setOnMenuItemClickListener(new SimplePopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The label takes the item's title even when the day has not changed.
                tv_statistic_date.setText(item.getTitle());
                switch (item.getOrder()) {
                }

                // The menu item's order serves as the day value. For example, with currentDay 1,
                // picking an item of order 7 stores 7 and posts one event. Picking it again posts
                // nothing.
                if (currentDay != item.getOrder()) {
                    currentDay = item.getOrder();
                    EventBus.getDefault().post(new StatsChangeDayEvent(currentDay));
                }else {
                    return true;
                }
                // Both branches return true, so the click is always reported as handled.
                return true;
            }
        });

        menu.show();
    }
}
