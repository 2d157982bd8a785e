/*
 * Shows weekly reports as a pager with one WeekReportFragment per week, counted from a start date
 * passed in the intent. onCreate cuts that date to midnight, counts the whole weeks up to the
 * current week's Sunday, and sizes the pager at that count plus PREV_TAB_COUNT pages. Page pos
 * means week offset pos − PREV_TAB_COUNT + 1, both in putFragmentArg and in the date label, so
 * page PREV_TAB_COUNT − 1 is the start week and loadFirstPageData opens there. switchTab disables
 * the prev and next buttons at the ends, and the share button passes the shown week's first day to
 * ShareToDialog.
 */
package cn.com.tordavia.joyenglish.ui.parents;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.MultiFragsActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.ui.dialog.ShareToDialog;
import cn.com.tordavia.joyenglish.ui.fragment.main.WeekReportFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeekReportActivity extends MultiFragsActivity
{
    private TextView nextBtn;
    private TextView prevBtn;
    private TextView dateText;
    private Date statDate;
    private long offset;
    private int wxId;
    /**
     * Pages 0 to 49 map to offsets −49 to 0, so the pager holds 49 earlier weeks plus the start
     * week.
     */
    private static final int PREV_TAB_COUNT = 50;
    private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
    /**
     * Total page count, returned by getFragmentCount; onCreate replaces it before the layout is
     * set.
     */
    private int INDEX_TAB_COUNT = PREV_TAB_COUNT;
    private TextView useful_text;
    /**
     * First day of the week on screen, refreshed by updateCurrentDate and sent with the share
     * intent.
     */
    private Date date_text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        statDate = (Date)super.getIntent().getExtras().getSerializable("date");
        Calendar cal = Calendar.getInstance();
        cal.setTime(statDate);
        // The hour, minute and second fields are zeroed; the millisecond field is not changed by
        // this call.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        statDate = cal.getTime();

        wxId = super.getIntent().getExtras().getInt("wxId");

        Date sunday = getCurrentSunday();
        // number of whole weeks (in milliseconds) between the current Sunday and the statistics date
        offset = (sunday.getTime()-statDate.getTime())/604800000L;
        // If the current Sunday is 14 days after statDate, offset is 1209600000 / 604800000 = 2,
        // giving 52 pages; the last page, 51, maps to offset 51 − 50 + 1 = 2.
        INDEX_TAB_COUNT = (int)offset+PREV_TAB_COUNT;
        setContentView(R.layout.activity_week_report);

        useful_text = (TextView)findViewById(R.id.useful_text);
        Drawable drawable= this.getResources().getDrawable(R.drawable.ic_share_parent);
        useful_text.setCompoundDrawablePadding(10);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        useful_text.setCompoundDrawables(drawable, null,null,null);//代表左上右下
        useful_text.setText("分享");
        useful_text.setTextColor(getResources().getColor(R.color.text_normal));
        useful_text.setVisibility(View.VISIBLE);
        useful_text.setOnClickListener(this);
    }

    private Date getCurrentSunday()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Date ret = null;

        switch(cal.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.MONDAY:
                cal.add(Calendar.DATE, 6);
                ret = cal.getTime();
                break;
            case Calendar.TUESDAY:
                cal.add(Calendar.DATE, 5);
                ret = cal.getTime();
                break;
            case Calendar.WEDNESDAY:
                cal.add(Calendar.DATE, 4);
                ret = cal.getTime();
                break;
            case Calendar.THURSDAY:
                cal.add(Calendar.DATE, 3);
                ret = cal.getTime();
                break;
            case Calendar.FRIDAY:
                cal.add(Calendar.DATE, 2);
                ret = cal.getTime();
                break;
            case Calendar.SATURDAY:
                cal.add(Calendar.DATE, 1);
                ret = cal.getTime();
                break;
            case Calendar.SUNDAY:
                ret = cal.getTime();
                break;
        }

        return ret;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if(v.getId() == R.id.text_report_next)
        {
            // The bound is the page count itself. On the last page the next button has no
            // listener, because switchTab disabled it.
            if((mMainContainer.getCurrentItem()) < mTabAdapter.getCount())
            {
                switchTab(mMainContainer.getCurrentItem()+1);
            }
        }
        else if(v.getId() == R.id.text_report_prev)
        {
            if(mMainContainer.getCurrentItem() > 0)
            {
                switchTab(mMainContainer.getCurrentItem()-1);
            }
        }
        else if (v.getId() == R.id.useful_text) {
            Intent intent = new Intent(mContext, ShareToDialog.class);
            intent.putExtra("wxId", wxId);
            // Sends whatever updateCurrentDate last stored, which is the first day of the week
            // being shown.
            intent.putExtra("date", date_text);
            startActivity(intent);
        }
    }

    @Override
    protected void initContentView(View contentView)
    {
        nextBtn = (TextView)contentView.findViewById(R.id.text_report_next);
        prevBtn = (TextView)contentView.findViewById(R.id.text_report_prev);
        super.init(contentView);
        dateText = (TextView)contentView.findViewById(R.id.text_report_date);
        // dateText is null until this point, so the label is first drawn here, for offset 0.
        updateCurrentDate(0);
    }

    @Override
    protected int getMenuTitleResId()
    {
        return R.string.parents_week_report;
    }

    @Override
    protected boolean needSaveState()
    {
        return false;
    }

    @Override
    protected void loadFirstPageData()
    {
        super.loadFirstPageData();
        // Opens the start week, offset 0, instead of page 0.
        switchTab(PREV_TAB_COUNT-1);
    }

    @Override
    public void onPageSelected(int pos)
    {
        super.onPageSelected(pos);
        // Uses the same pos-to-offset mapping as putFragmentArg, so the label matches the page's
        // fragment.
        updateCurrentDate(pos-PREV_TAB_COUNT+1);
    }

    @SuppressWarnings("deprecation")
    private void setBtnEnabled(TextView btn)
    {
        btn.setTextColor(super.getResources().getColor(R.color.text_normal));
        btn.setBackground(super.getResources().getDrawable(R.drawable.selector_panel_1));
        btn.setOnClickListener(this);
    }

    private void setBtnDisabled(TextView btn)
    {
        btn.setTextColor(super.getResources().getColor(R.color.lightgray));
        btn.setBackground(null);
        btn.setOnClickListener(null);
    }

    @Override
    protected void switchTab(int pos)
    {
        super.switchTab(pos);

        // The last page disables next and page 0 disables prev; every other page re-enables both
        // buttons.
        if(pos == INDEX_TAB_COUNT-1)
        {
            setBtnDisabled(nextBtn);
        }
        else
        {
            setBtnEnabled(nextBtn);
        }

        if(pos == 0)
        {
            setBtnDisabled(prevBtn);
        }
        else
        {
            setBtnEnabled(prevBtn);
        }
    }

    private void updateCurrentDate(int offset)
    {
        if(dateText != null)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(statDate);
            // statDate is treated as the last day of week 0. Offset −1 makes dateB 7 days before
            // statDate and the label start 13 days before it.
            cal.add(Calendar.WEEK_OF_MONTH, offset);
            Date dateB =cal.getTime();
            cal.add(Calendar.DATE, -6);
            dateText.setText(sdf.format(cal.getTime())+"~"+sdf.format(dateB));
            date_text = cal.getTime();
        }
    }

    @Override
    protected void createPagerContext(View view)
    {

    }

    @Override
    protected boolean needScrollAnimation()
    {
        return true;
    }

    @Override
    protected BaseFragment createFragmentInstance(int position) throws Exception
    {
        // Every page is a new WeekReportFragment; pages differ only by the arguments from
        // putFragmentArg.
        return (BaseFragment)WeekReportFragment.class.newInstance();
    }

    @Override
    protected int getFragmentCount()
    {
        return INDEX_TAB_COUNT;
    }

    @Override
    protected void changeFocus(int index, boolean isFocus)
    {

    }

    @Override
    protected void putFragmentArg(int pos, Bundle b)
    {
        // Page 49 gets offset 0, page 48 gets −1, and later pages get positive offsets up to the
        // current week.
        b.putInt("offset", pos-PREV_TAB_COUNT+1);
        b.putSerializable("zeroDate", statDate);
        b.putInt("wxId", wxId);
    }
}
