/*
 * Shows the units of the user's current advanced course in a grid and lets the user open the
 * course picker once a course has loaded. On each start, renderPage reads the stored user config,
 * parses its saved textbook and advanced-course JSON, and hands both, plus the config, to
 * LoadAdvancedTask. The task reports back through onSuccess, onComplete and onFailed. onSuccess
 * fills the shared entity field and the adapter, and onClick opens SelectAdvancedActivity only
 * while entity is non-null. init runs in onActivityCreated, before onStart, so adapter and
 * emptyView exist when the callbacks use them.
 */
package cn.com.tordavia.joyenglish.ui.fragment.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.JsonHelper;
import cn.com.tordavia.joyenglish.core.course.advanced.task.LoadAdvancedTask;
import cn.com.tordavia.joyenglish.core.course.advanced.viewbinder.AdvancedViewBinder;
import cn.com.tordavia.joyenglish.core.course.textbook.listener.TextbookUnitClickListener;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookUnitEntity;
import cn.com.tordavia.joyenglish.net.BaseTask;
import cn.com.tordavia.joyenglish.ui.advanced.SelectAdvancedActivity;
import cn.com.tordavia.joyenglish.ui.fragment.ProgressFragment;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

public class StudyAdvancedFragment extends ProgressFragment implements
        View.OnClickListener, TaskProcessListener {
    /**
     * Course from the last successful load; it is null before any load or after a null result, and
     * while null the select-course button does nothing.
     */
    private TextbookEntity entity = null;
    private GridView gridView = null;
    private WrapEntityListAdapter adapter = null;

    private View emptyView = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout must be set before getContentView so that init can find its child views.
        setContentView(R.layout.frag_study_advanced);

        setEmptyText(R.string.data_loading);

        View view = getContentView();

        init(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads on every start, so changes to the stored user config made while the fragment was
        // stopped are shown on return.
        renderPage();
    }

    protected void init(View view) {
        gridView = (GridView) view.findViewById(R.id.grid_view_advanced);
        gridView.setOnItemClickListener(new TextbookUnitClickListener(mContext));
        adapter = new WrapEntityListAdapter(mContext, R.layout.adapter_advanced_unit);
        adapter.setViewBinder(new AdvancedViewBinder());
        gridView.setAdapter(adapter);

        view.findViewById(R.id.layout_study_advanced_selectbook).setOnClickListener(this);

        emptyView = view.findViewById(R.id.text_nodata);
    }

    protected void renderPage() {
        // Shows the progress state; onComplete switches back to the content.
        super.showLoading();

        TextbookEntity textbookEntity = null;
        TextbookEntity advancedEntity = null;
        UserConfigBean uconfig = UserDbUtils.getUserConfig(super.getDbHelper().getUserConfigDao());

        // With no stored config both entities stay null, and the task still runs with null
        // arguments.
        if (uconfig != null) {
            textbookEntity = JsonHelper.getEntityFromJson(mContext, uconfig.getCurTextbook(), TextbookEntity.class);
            advancedEntity = JsonHelper.getEntityFromJson(mContext, uconfig.getCurAdvanced(), TextbookEntity.class);
        }

        BaseTask task = new LoadAdvancedTask(mContext, this);
        // The task receives the textbook, the advanced course and the config in this order.
        task.execute(textbookEntity, advancedEntity, uconfig);
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        super.showContent();
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        // Failure is only logged; the grid and empty view keep whatever they showed before.
        LogUtils.e("######", "failed");
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        if (params != null) {
            // The first parameter is cast to the loaded course without a type check.
            entity = (TextbookEntity) params[0];

            TextView courseName = (TextView) getContentView().findViewById(R.id.text_advanced_name);
            // Links each unit back to its course before the units go to the adapter and the click
            // listener.
            for (TextbookUnitEntity e : entity.getDataList()) {
                e.setTextbook(entity);
            }
            courseName.setText(entity.getName());
            adapter.setListData(entity.getDataList());

            // The empty view appears when the course loaded but has no units.
            if (adapter.getListData().isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // A null result clears entity, which makes onClick ignore the select button.
            entity = null;

            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_study_advanced_selectbook) {
            if (null != entity) {
                Intent intent = new Intent(mContext, SelectAdvancedActivity.class);
                startActivity(intent);
            }
        }
    }

}
