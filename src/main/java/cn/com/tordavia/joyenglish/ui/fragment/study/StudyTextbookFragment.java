/*
 * Shows the units of the user's current textbook in a grid and reloads them each time the fragment
 * starts. renderPage reads the stored user config, parses its saved textbook JSON and passes it
 * with the config to LoadTextbookTask. onSuccess stores the returned textbook in the entity field
 * and fills the adapter, and onComplete switches from the progress state to the content. The
 * select-book button opens SelectTextbookActivity only after a load has produced a textbook.
 * Unlike the advanced fragment, it keeps no empty-data view.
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
import cn.com.tordavia.joyenglish.core.course.textbook.listener.TextbookUnitClickListener;
import cn.com.tordavia.joyenglish.core.course.textbook.task.LoadTextbookTask;
import cn.com.tordavia.joyenglish.core.course.textbook.viewbinder.TextbookViewBinder;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookUnitEntity;
import cn.com.tordavia.joyenglish.net.BaseTask;
import cn.com.tordavia.joyenglish.ui.fragment.ProgressFragment;
import cn.com.tordavia.joyenglish.ui.textbook.SelectTextbookActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

public class StudyTextbookFragment extends ProgressFragment implements View.OnClickListener,
        TaskProcessListener {

    /**
     * Textbook from the last successful load; a null value makes onClick ignore the select button.
     */
    private TextbookEntity entity = null;
    private GridView gridView = null;
    private WrapEntityListAdapter adapter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(R.layout.frag_study_textbook);

        setEmptyText(R.string.data_loading);

        View view = getContentView();

        init(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads on every start so the grid reflects the stored config after returning to the
        // fragment.
        renderPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        gridView.clearFocus();
    }


    protected void init(View view) {
        gridView = (GridView) view.findViewById(R.id.grid_view_course);
        gridView.setOnItemClickListener(new TextbookUnitClickListener(mContext));
        adapter = new WrapEntityListAdapter(mContext, R.layout.adapter_course_unit);
        adapter.setViewBinder(new TextbookViewBinder());
        gridView.setAdapter(adapter);

        view.findViewById(R.id.layout_study_textbook_selectbook).setOnClickListener(this);
    }

    protected void renderPage() {
        super.showLoading();

        TextbookEntity dbEntity = null;

        UserConfigBean uconfig = UserDbUtils.getUserConfig(super.getDbHelper().getUserConfigDao());
        // With no stored config, the task receives a null textbook together with the null config.
        if (uconfig != null)
            dbEntity = JsonHelper.getEntityFromJson(mContext, uconfig.getCurTextbook(), TextbookEntity.class);

        BaseTask task = new LoadTextbookTask(mContext, this);
        // The task receives the textbook first and the config second.
        task.execute(dbEntity, uconfig);
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        super.showContent();
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        // Failure is only logged; the grid keeps its previous units.
        LogUtils.e("######", "failed");
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        if (params != null) {
            // The first parameter is cast to the loaded textbook without a type check.
            entity = (TextbookEntity) params[0];

            TextView courseName = (TextView) getContentView().findViewById(R.id.text_course_name);
            // Links each unit back to its textbook before the units reach the adapter and the
            // click listener.
            for (TextbookUnitEntity e : entity.getDataList()) {
                e.setTextbook(entity);
            }
            courseName.setText(entity.getName());
            // There is no empty-state handling, so a textbook without units leaves the grid blank.
            adapter.setListData(entity.getDataList());
        } else {
            // A null result clears entity, which disables the select button.
            entity = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_study_textbook_selectbook) {
            if (null != entity) {
                Intent intent = new Intent(mContext, SelectTextbookActivity.class);
                startActivity(intent);
            }
        }
    }

}
