/*
 * Shows a teacher's classes as swipeable tabs, one fragment per class, with a day picker in the
 * title bar. The intent's flagInt picks the title and the fragment type, and paramClassId names a
 * class to show first. renderPage starts LoadTeacherClassTask once; onSuccess orders the result
 * and showResult builds MyPagerAdapter and binds the tab strip, or shows an empty state. Page
 * changes call onChoose and onUnchoose on the fragments, and a new day choice is posted on
 * EventBus as StatsChangeDayEvent.
 */
package cn.com.tordavia.joyenglish.ui.statistic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.teacher.task.LoadTeacherClassTask;
import cn.com.tordavia.joyenglish.entity.common.ClassEntity;
import cn.com.tordavia.joyenglish.event.StatsChangeDayEvent;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.ui.fragment.RankListFragment;
import cn.com.tordavia.joyenglish.ui.fragment.teacher.TeacherClassStudentFragment;
import cn.com.tordavia.joyenglish.ui.fragment.teacher.TeacherMyStudentFragment;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.widget.PagerSlidingTabStrip;
import cn.com.tordavia.joyenglish.widget.popupmenu.SimplePopupMenu;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ClassDetailActivity extends ProgressActivity implements TaskProcessListener, 
  ViewPager.OnPageChangeListener, View.OnClickListener {

    private PagerSlidingTabStrip mTabs;
    private MyPagerAdapter mAdapter;
    private ViewPager mPager;
    /**
     * Page that last received onChoose; it is sent onUnchoose when another page is selected, and
     * stays null until the first selection.
     */
    private BaseFragment currentFragment;
    /**
     * Read from the extras: 1 builds RankListFragment pages, 2 TeacherClassFragment_new, 3
     * TeacherClassStudentFragment, 4 TeacherMyStudentFragment; 2 to 4 also put the classId class
     * first.
     */
    private int flagInt;
    private int classId;
    private View myclassLayout;
    private Handler mHandler;
        private TextView useful_text;
    /**
     * 记录当前Tab
     */
    private int currentTab = 0;
    
    /**
     * Compared with the order of the chosen menu item, so picking the day already shown posts no
     * event.
     */
    private int currentDay =1;      //当前所选择的天
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_myclass);
        useful_text=(TextView) findViewById(R.id.useful_text);
    
        // setCompoundDrawables draws with whatever bounds the drawable already has, so the bounds
        // are set to its minimum size first; without them the arrow may not appear.
        Drawable drawable = super.getResources().getDrawable(R.drawable.myclass_selectday);
        useful_text.setCompoundDrawablePadding(10);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        useful_text.setCompoundDrawables(null,null,drawable,null);
        useful_text.setText("昨天");
        useful_text.setTextColor(super.getResources().getColor(R.color.text_normal));
        useful_text.setVisibility(View.VISIBLE);
        useful_text.setOnClickListener(this);

    }
    
    @Override
    protected void onNewIntent(Intent intent) {
            // Also called from getMenuTitleResId with getIntent(), so flagInt and classId are
            // filled in when the title is resolved. No extras at all shows an error toast and
            // closes; a missing key reads as 0.
            Bundle b = intent.getExtras();
        if (null == b) {
            Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        flagInt = b.getInt("flagInt");
        classId = b.getInt("paramClassId");
        
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0) {
        
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        
    }

    @Override
    public void onPageSelected(int pos) {
        // getItem returns the instance cached by instantiateItem, so the fragment told onChoose is
        // the one shown. The new page is chosen before the old one is unchosen; a null item
        // changes nothing.
        BaseFragment newFragment = (BaseFragment) mAdapter.getItem(pos);
        if (newFragment != null) {
            newFragment.onChoose();
            if (currentFragment != null) {
                currentFragment.onUnchoose();
            }
            currentFragment = newFragment;
            currentTab = pos;
        } 
    }
    
    @Override
    public void onComplete(Object... params) throws AppException {
        
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // The class whose id equals classId moves to the front, e.g. ids [5, 7, 9] with classId 7
        // give [7, 5, 9]; with no match the order is kept.
        if(flagInt == 3 || flagInt == 2|| flagInt == 4){  //教学班学生信息：当前班级放在第一位
            // Copied so removing an entry does not change the list the task passed in.
            List<ClassEntity> list = new ArrayList<>((List<ClassEntity>)params[0]);
            List<ClassEntity> listTemp = new ArrayList<>();
            
            for (ClassEntity tclass : list) {
                if(classId == tclass.getId()){
                    listTemp.add(tclass);
                    // The loop breaks straight after the removal, so the for-each iterator never
                    // advances over the changed list and no ConcurrentModificationException
                    // occurs.
                    list.remove(tclass);
                    break;
                }
            }
            listTemp.addAll(list);
            this.showResult(listTemp);
        }else{
            this.showResult((List<ClassEntity>)params[0]);
        }
    }

    private void showResult(List<ClassEntity> list) {
        // A non-empty list gets a new adapter and tab strip; an empty one hides the tab layout and
        // shows the no-class message.
        if (!list.isEmpty()) {
            mAdapter = new MyPagerAdapter(super.getSupportFragmentManager(), list);
            mPager.setAdapter(mAdapter);
            
            // 1dp converted to pixels for the screen density, e.g. 3 on a density of 3.0, cast
            // down to int.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, super
                .getResources().getDisplayMetrics());
            mPager.setPageMargin(pageMargin);
            mTabs.setViewPager(mPager);
            
            mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, super
                            .getResources().getDisplayMetrics()));
            mTabs.setUnderlineHeight(0);
            
            myclassLayout.setVisibility(View.VISIBLE);
            super.showContent();
        } else {
            myclassLayout.setVisibility(View.GONE);
            super.showEmpty(R.string.teacher_no_class);
        }
    }
    
    @Override
    protected int getMenuTitleResId() {
        // Flag 1 gives the class stats title, 2 the class stat title, 3 and 4 the my-students
        // title, anything else the class stat title.
        onNewIntent(super.getIntent());
        if(flagInt == 1){
            return R.string.pageMenu_teacher_class_stats;
        }else if(flagInt == 2){
            return R.string.pageMenu_class_stat;
        }else if(flagInt == 3 || flagInt ==4){
            return R.string.pageMenu_myclass_apply;//我的学生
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
        // The adapter check loads the class list only once; later calls keep the pager already
        // built.
        if(mAdapter==null){
            new LoadTeacherClassTask(this, this).execute();
        }
    }
    
    /**
     * 创建下拉菜单
     */
    private void createPopupMenu(int menuLayoutId) {
        SimplePopupMenu popupMenu = SimplePopupMenu.newInstance(this, (View) useful_text);
        popupMenu.inflate(menuLayoutId);
        popupMenu.setOnMenuItemClickListener(new SimplePopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                
                useful_text.setText(item.getTitle());
                item.getOrder();
                // The item order is the day value; only a change updates currentDay and posts
                // StatsChangeDayEvent, which ClassStudyStatisticFragment subscribes to.
                if(currentDay != item.getOrder()){// day 与 option中的index是一致的
                    currentDay = item.getOrder();
                    EventBus.getDefault().post(new StatsChangeDayEvent(currentDay));
                }

                return true;
            }
        });
        popupMenu.show();
    }

    
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.useful_text) {
           // The day label opens the menu without a today entry; every click is still passed on to
           // the base class.
           createPopupMenu(R.menu.statistic_selectday_notoday);
        }

        super.onClick(v);
    }
    
    /**
     * Pages one fragment per class and keeps them in a SparseArray so that page selection can
     * reach the live instances.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        private final List<ClassEntity> list;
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
            StringBuilder sb = new StringBuilder();
            sb.append(tclass.getGradeName()).append(tclass.getName());
            return sb.toString();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int pos) {
            BaseFragment f = fragments.get(pos);
            if (f == null) {
                // An index past the list only logs; the null result is still cached for that
                // index.
                if (pos >= mAdapter.getCount()) {
                    LogUtils.e(TAG,
                        String.format("Unkown tab index %d, current tab size is %d", pos,
                            mAdapter.getCount()));
                } else {
                    ClassEntity tclass = list.get(pos);
                    if(flagInt == 1){
                        f = new RankListFragment();
                    }else if(flagInt == 2){
                    	f = new TeacherClassFragment_new();
                    }else if(flagInt == 3){
                        f = new TeacherClassStudentFragment();
                    }else if(flagInt == 4){
                        f = new TeacherMyStudentFragment();
                    }
                    // Each page gets the class id and the same grade-plus-name text used for its
                    // tab.
                    Bundle b = new Bundle();
                    b.putInt("classId", tclass.getId());
                    b.putString("className", new StringBuilder(String.valueOf(tclass.getGradeName())).append(tclass.getName()).toString());
                    f.setArguments(b);
                }
                fragments.put(pos, f);
            }
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the FragmentManager already holds, so the cache is
            // overwritten to point at that attached instance.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            // Showing the fragment undoes the hide done in destroyItem; commitAllowingStateLoss
            // lets this run even after the activity state is saved.
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            BaseFragment fragment = (BaseFragment) object;
            // super is not called, so the fragment is only hidden instead of detached and keeps
            // its view and state until the page comes back.
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }

    }

}
