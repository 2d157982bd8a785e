/*
 * Shows the user's advanced suites as up to six buttons in two rows of three, with a grid of the
 * selected suite's contents below them. renderPage reads the user config from the database, parses
 * its current textbook and advanced entries from JSON, and starts LoadAllAdvancedSuitsTask.
 * onSuccess fills the buttons, picks the one whose id matches the reported current suite, and
 * calls selectSuite. selectSuite restyles every button and starts LoadAllAdvancedTask to fill the
 * grid adapter. Only the latest grid task is kept: a new selection or onDestroy cancels the
 * previous one.
 */
package cn.com.tordavia.joyenglish.ui.advanced;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.JsonHelper;
import cn.com.tordavia.joyenglish.core.course.SuiteModel;
import cn.com.tordavia.joyenglish.core.course.advanced.task.LoadAllAdvancedSuitsTask;
import cn.com.tordavia.joyenglish.core.course.advanced.task.LoadAllAdvancedTask;
import cn.com.tordavia.joyenglish.core.course.advanced.viewbinder.AllAdvancedViewBinder;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookSuiteEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public class SelectAdvancedActivity extends ProgressActivity implements TaskProcessListener {

    /**
     * At most line_count * suits_per_line = 6 suite buttons are shown, and each row layout holds
     * three.
     */
    private static final int line_count = 2;
    private static final int suits_per_line = 3;
    private GridView gridView = null;
    private WrapEntityListAdapter adapter;
    
    private View suitsLayout1;
    private View suitsLayout2;
    /**
     * Holds models for the buttons shown, in dataList order. createSuitsBtn always returns a model
     * for a non-negative index, so position i here matches the tag i set on its button.
     */
    private List<SuiteModel> suiteList = new ArrayList<SuiteModel>(line_count * suits_per_line);
    private int selectSuiteIndex;
    /**
     * Holds the last grid-loading task so that a new selection or onDestroy can cancel it. It
     * stays null until the first suite is selected.
     */
    private BusinessTask loadAdvancedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_select_advanced);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.text_select_study_suit1 || v.getId() == R.id.text_select_study_suit2
                || v.getId() == R.id.text_select_study_suit3) {
            // The tag is the button's position in suiteList, set by createSuiteModel.
            selectSuite((Integer)v.getTag());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the models and cancels any grid task still loading, so it does not fill the
        // adapter after the screen is gone.
        suiteList.clear();
        selectSuiteIndex = 0;
        this.cancelLoadTask();
    }

    private void cancelLoadTask() {
        // A null field means no suite has been selected yet. An already cancelled task is not
        // cancelled again.
        if (loadAdvancedTask != null) {
            if (!loadAdvancedTask.isCancelled()) {
                loadAdvancedTask.cancel(true);
            }
        }
    }

    @Override
    protected void renderPage() {
        // Everything below depends on the stored user config. Without it, or if either JSON entry
        // fails to parse, the method falls through to the error toast.
        RuntimeExceptionDao<UserConfigBean, Integer> dao = super.getDbHelper().getUserConfigDao();
        UserConfigBean uconfig = UserDbUtils.getUserConfig(dao);
        if (uconfig != null) {
            super.showLoading();
            //读取用户进度
            TextbookEntity textbookEntity = JsonHelper.getEntityFromJson(mContext,
                    uconfig.getCurTextbook(), TextbookEntity.class);
            TextbookEntity advancedEntity = JsonHelper.getEntityFromJson(mContext, uconfig.getCurAdvanced(),
                    TextbookEntity.class);
            if (textbookEntity != null && advancedEntity != null) {
                // The task gets the textbook suite id and then the advanced suite id. Its result
                // comes back through onSuccess on this activity.
                LoadAllAdvancedSuitsTask task = new LoadAllAdvancedSuitsTask(SelectAdvancedActivity.this, SelectAdvancedActivity.this, uconfig);
                task.execute(textbookEntity.getSuiteId(), advancedEntity.getSuiteId());
                return;
            } 
        } 
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this, "数据错误", 0).show();
    }

    @Override
    public void onComplete(Object... params) throws AppException {
    }

    @Override
    public void onFailed(Object... params) throws AppException {
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        if (params != null) {
            // params[0] is the suite list. The first element of the array in params[1] is the id
            // compared with each suite to choose the initial selection.
            String currentSuiteId = (String) ((Object[]) params[1])[0];
            List<TextbookSuiteEntity> dataList = (List<TextbookSuiteEntity>) params[0];
            if (!dataList.isEmpty()) {
                // With 2 suites, limit stays 3 and only the first row shows. With 4 suites, limit
                // becomes 6 and both rows show, with one button filled in row two. With 8 suites,
                // only the first 6 are used.
                int limit = suits_per_line;
                if(dataList.size() > suits_per_line) {
                    // 2行
                    limit = line_count * suits_per_line;
                    suitsLayout1.setVisibility(View.VISIBLE);
                    suitsLayout2.setVisibility(View.VISIBLE);
                } else {
                    suitsLayout1.setVisibility(View.VISIBLE);
                    suitsLayout2.setVisibility(View.GONE);
                }
                // Defaults to the first suite when no id matches. If several suites match, the
                // last match wins.
                this.selectSuiteIndex = 0;
                suiteList.clear();
                for (int i = 0; i < Math.min(limit, dataList.size()); i++) {
                    TextbookSuiteEntity e = dataList.get(i);
                    SuiteModel model = null;
                    // Indices 0 to 2 go to the first row and 3 to 5 to the second. createSuitsBtn
                    // picks the column from i % 3.
                    if (i < 3) {
                        model = createSuitsBtn(e, suitsLayout1, i);
                    } else {
                        model = createSuitsBtn(e, suitsLayout2, i);
                    }
                    if (model != null) {
                        suiteList.add(model);
                    }
                    if (e.getId().equalsIgnoreCase(currentSuiteId)) {
                        this.selectSuiteIndex = i;
                    }
                }
                
                selectSuite(selectSuiteIndex);
            }
        }
        // Runs even when params is null or the list is empty, so the loading view is always
        // replaced.
        showContent();
    }

    private void selectSuite(int selectIndex) {

        // Stops the previous suite's grid load before a new one starts on the same adapter.
        this.cancelLoadTask();

        SuiteModel model = this.suiteList.get(selectIndex);
        // The selected button gets a bordered shape, blue when its match flag is true and green
        // otherwise. Every other button gets a selector background with the same blue/green split.
        // A null match flag counts as false.
        for (SuiteModel m : suiteList) {
            Boolean matchFlag = m.getEntity().getMatchFlag();
            if (model.getEntity().getId().equalsIgnoreCase(m.getEntity().getId())) {
                if (matchFlag != null && matchFlag) {
                    m.getButton().setBackground(
                            super.getResources().getDrawable(
                                    R.drawable.shape_button_blue_with_border));
                } else {
                    m.getButton().setBackground(
                            super.getResources().getDrawable(
                                    R.drawable.shape_button_green_with_border));
                }
            } else {
                if (matchFlag != null && matchFlag) {
                    m.getButton().setBackground(
                            super.getResources().getDrawable(
                                    R.drawable.selector_button_advanced_suits));
                } else {
                    m.getButton().setBackground(
                            super.getResources().getDrawable(R.drawable.selector_button_suits));
                }
            }
        }

        // The new task is stored so the next selection or onDestroy can cancel it.
        loadAdvancedTask = new LoadAllAdvancedTask(SelectAdvancedActivity.this, adapter, model);
        loadAdvancedTask.execute(model.getEntity().getId());
    }
    
    private SuiteModel createSuitsBtn(TextbookSuiteEntity entity, View layout, int i) {
        SuiteModel model = null;
        // Maps an index to a column. For example, i = 4 gives 4 % 3 = 1, the second button of the
        // given row layout.
        switch (i % 3) {
            case 0:
                model = createSuiteModel(entity, layout, R.id.text_select_study_suit1, i);
                break;
            case 1:
                model = createSuiteModel(entity, layout, R.id.text_select_study_suit2, i);
                break;
            case 2:
                model = createSuiteModel(entity, layout, R.id.text_select_study_suit3, i);
                break;

        }
        return model;
    }
    
    private SuiteModel createSuiteModel(TextbookSuiteEntity entity, View layout, int resId, int index) {
        // Shows the button, which may have been hidden in the layout, and tags it with its index
        // for onClick.
        TextView button = (TextView) layout.findViewById(resId);
        button.setVisibility(View.VISIBLE);
        button.setTag(index);
        
        button.setText(entity.getSimpleName());
        
        SuiteModel model = new SuiteModel(entity, button);
        return model;
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_select_advanced;
    }

    @Override
    protected void initContentView(View contentView) {
        // The grid's adapter is created once here and shared by every LoadAllAdvancedTask that
        // selectSuite starts.
        gridView = (GridView) contentView.findViewById(R.id.grid_view_select_advanced);
        adapter = new WrapEntityListAdapter(this, R.layout.adapter_select_advanced);

        adapter.setViewBinder(new AllAdvancedViewBinder(this));

        gridView.setAdapter(adapter);

        //添加课本套件切换事件
        suitsLayout1 = contentView.findViewById(R.id.layout_select_advanced_suits1);
        // Both row layouts use the same three button ids, so each lookup is scoped to its own row
        // view.
        suitsLayout1.findViewById(R.id.text_select_study_suit1).setOnClickListener(this);
        suitsLayout1.findViewById(R.id.text_select_study_suit2).setOnClickListener(this);
        suitsLayout1.findViewById(R.id.text_select_study_suit3).setOnClickListener(this);
        
        //添加课本套件切换事件
        suitsLayout2 = contentView.findViewById(R.id.layout_select_advanced_suits2);
        suitsLayout2.findViewById(R.id.text_select_study_suit1).setOnClickListener(this);
        suitsLayout2.findViewById(R.id.text_select_study_suit2).setOnClickListener(this);
        suitsLayout2.findViewById(R.id.text_select_study_suit3).setOnClickListener(this);
    }

}
