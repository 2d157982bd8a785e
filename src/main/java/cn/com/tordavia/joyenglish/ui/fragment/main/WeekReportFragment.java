/*
 * Shows a weekly report for one learner as number panels plus a vertical pager of four charts.
 * onCreate reads wxId, offset and zeroDate from the arguments, and onCreateView starts
 * LoadWeekReportTask with this fragment as its listener. onSuccess stores the loaded entity,
 * switches between the data and no-data layouts, builds the pager and fills the rank text. The
 * adapter then renders each page lazily from that shared entity. The up and down arrow images step
 * through the pages.
 */
package cn.com.tordavia.joyenglish.ui.fragment.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ValueModel;
import cn.com.tordavia.joyenglish.core.homepage.task.LoadWeekReportTask;
import cn.com.tordavia.joyenglish.core.homepage.viewbinder.ParentsReportViewBinder;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.BabyReportEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseFragment;
import cn.com.tordavia.joyenglish.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class WeekReportFragment extends BaseFragment implements VerticalViewPager.OnPageChangeListener, TaskProcessListener,
        View.OnClickListener {
    /**
     * Used only as the initial capacity of viewList; the adapter's page count comes from the four
     * views that initPager actually adds.
     */
    private static final int INDEX_TAB_COUNT = 4;

    /**
     * zeroDate and offset are passed to the load task and also anchor the line-chart axis dates,
     * where offset is added to zeroDate as a number of weeks.
     */
    private Date zeroDate;
    private int wxId;
    private int offset;
    private View numberLayout;
    private View chatLayout;
    private View noDataLayout;
    private TextView rankText;
    private TextView rankTypeText;
    private View view;
    /**
     * Assigned in onSuccess and read by the adapter whenever a page is instantiated, so initPager
     * must only run after this field holds the loaded report.
     */
    private BabyReportEntity entity;

    protected MyPagerAdapter mTabAdapter;
    protected VerticalViewPager mMainContainer;
    protected BaseFragment currentFragment;
    private ArrayList viewList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle to be set; a missing int key yields 0 and a missing
        // zeroDate yields null.
        this.wxId = super.getArguments().getInt("wxId");
        this.offset = super.getArguments().getInt("offset");
        this.zeroDate = (Date) super.getArguments().get("zeroDate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_week_report, container, false);
        this.noDataLayout = view.findViewById(R.id.layout_nodata);
        this.chatLayout = view.findViewById(R.id.layout_chat);
        this.numberLayout = view.findViewById(R.id.layout_number);
        this.rankText = (TextView) view.findViewById(R.id.text_report_rank);
        this.rankTypeText = (TextView) view.findViewById(R.id.text_report_ranktype);
        // Starts a new load every time the view is created, passing this fragment as the listener
        // together with the week anchor and wxId.
        new LoadWeekReportTask(mContext, this, this.zeroDate, this.offset).execute(this.wxId);
        return view;
    }

    public void onComplete(Object[] params) throws AppException {
        mContext.closeLoadingProgress();
    }

    public void onFailed(Object[] params) throws AppException {
    }

    public void onSuccess(Object[] params) throws AppException {
        // With null params nothing changes: layouts keep their inflated visibility and the arrow
        // images get no click listener.
        if (params != null) {
            entity = (BabyReportEntity) params[0];
            // A report without an id counts as no data, so only the no-data layout is shown and
            // the pager is never built.
            if (entity != null && entity.getId() != null) {
                this.noDataLayout.setVisibility(View.GONE);
                this.numberLayout.setVisibility(View.VISIBLE);
                this.chatLayout.setVisibility(View.VISIBLE);
                this.initPager();
                new ParentsReportViewBinder(null).setReportDetail(view, entity);
                // Only the magnitude is shown here; the direction goes into rankTypeText. For
                // example, -3 displays "3" with the falling label, and 0 counts as rising.
                this.rankText.setText(new StringBuilder(String.valueOf(Math.abs(entity.getRankOffset()))).toString());
                this.rankTypeText.setText(entity.getRankOffset() >= 0 ? "上升  " : "下降  ");
            } else {
                this.noDataLayout.setVisibility(View.VISIBLE);
                this.numberLayout.setVisibility(View.GONE);
                this.chatLayout.setVisibility(View.GONE);
            }
            // The arrow listeners are attached in both branches, once per successful callback.
            view.findViewById(R.id.img_chart_down).setOnClickListener(this);
            view.findViewById(R.id.img_chart_up).setOnClickListener(this);
        }
    }

    private void initPager() {
        this.mMainContainer = (VerticalViewPager) view.findViewById(R.id.frag_container_vp);
        this.viewList = new ArrayList(INDEX_TAB_COUNT);
        // Page order must match bindData's switch: positions 0 to 2 use the line-chart layout and
        // position 3 uses the pie-chart layout.
        this.viewList.add(LayoutInflater.from(mContext).inflate(R.layout.frag_week_report_linechart, null, false));
        this.viewList.add(LayoutInflater.from(mContext).inflate(R.layout.frag_week_report_linechart, null, false));
        this.viewList.add(LayoutInflater.from(mContext).inflate(R.layout.frag_week_report_linechart, null, false));
        this.viewList.add(LayoutInflater.from(mContext).inflate(R.layout.frag_week_report_piechart, null, false));
        // The adapter holds these same view instances, so a page that is destroyed and
        // instantiated again reuses its view and re-renders it.
        this.mTabAdapter = new MyPagerAdapter(this.viewList);

        this.mMainContainer.setAdapter(this.mTabAdapter);
        this.mMainContainer.setOnPageChangeListener(this);
    }

    private void renderPieChart(View view, List<ValueModel> values) {
        PieChartView chart = (PieChartView) view.findViewById(R.id.chart);
        List<SliceValue> sliceValues = new ArrayList<SliceValue>();
        // Keeps the order of values; type 1 gets the red slice colour and every other type gets
        // the blue one.
        for (ValueModel v : values) {
            SliceValue sliceValue = new SliceValue(v.getValue(), v.getType() == 1 ? Color.rgb(192, 80, 77) : Color
                    .rgb(79, 129, 189));
            sliceValues.add(sliceValue);
        }
        PieChartData data = new PieChartData(sliceValues);
        // Turns off labels, touch, selection and rotation so the pie stays a static picture.
        data.setHasLabels(false);
        data.setHasLabelsOnlyForSelected(false);
        data.setHasLabelsOutside(false);
        data.setHasCenterCircle(false);
        chart.setClickable(false);
        chart.setValueTouchEnabled(false);
        chart.setValueSelectionEnabled(false);
        chart.setHovered(false);
        chart.setChartRotationEnabled(false);
        chart.setPieChartData(data);
        chart.setVisibility(View.VISIBLE);
    }

    private void renderLineChart(View view, final List<ValueModel> values, final ValueChanger valueChanger) {
        LineChartView chart = (LineChartView) view.findViewById(R.id.chart);
        List<PointValue> pointValues = new ArrayList<PointValue>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();

        Calendar cal = Calendar.getInstance();
        for (ValueModel v : values) {
            // Reset on each pass because the adds below mutate the shared Calendar.
            cal.setTime(zeroDate);
            cal.add(Calendar.WEEK_OF_MONTH, this.offset);
            // The type serves as both the x coordinate and the day index. With offset -1, type 7
            // lands on zeroDate minus one week, and type 3 lands four days before that.
            cal.add(Calendar.DAY_OF_MONTH, -(7 - v.getType()));
            // An optional converter rescales the raw value before it is plotted; the x value is
            // never changed.
            if (valueChanger != null) {
                pointValues.add(new PointValue(v.getType(), valueChanger.change(v.getValue())));
            } else {
                pointValues.add(new PointValue(v.getType(), v.getValue()));
            }
            // Each label is the day of month followed by the 日 character, placed at the same x as
            // its point.
            axisValues.add(new AxisValue(v.getType()).setLabel(new StringBuilder(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))
                    .toString()).append("日").toString()));
        }

        Line line = new Line(pointValues).setColor(super.getResources().getColor(R.color.linechart_blue));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        LineChartData data = new LineChartData();
        data.setLines(lines);

        Axis axisX = new Axis();
        axisX.setHasSeparationLine(true);
        axisX.setInside(false);
        axisX.setHasTiltedLabels(false);
        axisX.setTextColor(super.getResources().getColor(R.color.black));
        axisX.setMaxLabelChars(2);
        axisX.setValues(axisValues);
        data.setAxisXBottom(axisX);

        Axis axisY = new Axis();
        axisY.setTextColor(super.getResources().getColor(R.color.black));
        axisY.setHasLines(true);
        axisY.setMaxLabelChars(7);
        data.setAxisYLeft(axisY);

        // Non-interactive, so the chart does not compete with the vertical pager for touch
        // gestures.
        chart.setInteractive(false);
        chart.setZoomType(ZoomType.HORIZONTAL);
        chart.setContainerScrollEnabled(false, ContainerScrollType.HORIZONTAL);
        chart.setLineChartData(data);
        chart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mMainContainer.setCurrentItem(position, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the pre-inflated views from initPager; pages are bound to entity data only when
     * instantiated.
     */
    class MyPagerAdapter extends PagerAdapter {

        private List<View> viewList;

        public MyPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return v == obj;
        }

        @Override
        public void destroyItem(View container, int pos, Object obj) {
            ((VerticalViewPager) container).removeView(viewList.get(pos));

        }

        @Override
        public Object instantiateItem(View container, int pos) {
            View v = viewList.get(pos);
            // Charts are rebuilt from the current entity on every instantiation, not only the
            // first time.
            bindData(v, entity, pos);
            ((VerticalViewPager) container).addView(v, 0);
            return v;
        }

        private void bindData(View v, BabyReportEntity entity, int pos) {
            TextView nameText = (TextView) v.findViewById(R.id.text_chart_name);
            // Each position maps to one metric chart; a position outside 0 to 3 leaves its view
            // unbound.
            switch (pos) {
                case 0:
                    renderLineChart(v, entity.getPointChart(), null);
                    nameText.setText("乐学分");
                    break;
                case 1:
                    renderLineChart(v, entity.getReadSecondChart(), new ValueChanger() {
                        // milliseconds to minutes
                        @Override
                        int change(int value) {
                            // Integer division truncates. For example, 150000 becomes 150 seconds
                            // and then 2 minutes.
                            return value / 1000 / 60;
                        }
                    });
                    nameText.setText("录音时长（分钟）");
                    break;
                case 2:
                    renderLineChart(v, entity.getWordNumChart(), null);
                    nameText.setText("单词量（个）");
                    break;
                case 3:
                    renderPieChart(v, entity.getWorkNumChart());
                    nameText.setText("学习内容分布");
                    break;
            }
        }
    }

    /**
     * Hook that lets a page convert a raw chart value into display units before plotting.
     */
    private abstract class ValueChanger {
        abstract int change(int value);
    }

    @Override
    public void onClick(View v) {
        // The up arrow moves to the previous page and does nothing on the first page.
        if (v.getId() == R.id.img_chart_up) {
            if (this.mMainContainer.getCurrentItem() > 0) {
                this.mMainContainer.setCurrentItem(this.mMainContainer.getCurrentItem() - 1, true);
            }
        } else if (v.getId() == R.id.img_chart_down) {
            // The down arrow advances by one page with smooth scrolling while the current index is
            // below the adapter's page count.
            if (this.mMainContainer.getCurrentItem() < this.mTabAdapter.getCount()) {
                this.mMainContainer.setCurrentItem(this.mMainContainer.getCurrentItem() + 1, true);
            }
        }
    }
}
