/*
 * Lists the stories of one level-reading unit. renderPage reads the unit id and version from the
 * launching intent and starts LoadStoryTask. onSuccess puts the loaded stories into the adapter
 * with an empty StoryDetailEntity added at each end, then shows the content. If no params arrive,
 * it shows the empty state instead.
 */
package cn.com.tordavia.joyenglish.ui.advanced;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.LevelReadingAdapter;
import cn.com.tordavia.joyenglish.core.course.advanced.task.LoadStoryTask;
import cn.com.tordavia.joyenglish.core.course.advanced.viewbinder.LevelReadingStoryViewBinder;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.levelread.StoryDetailEntity;
import cn.com.tordavia.joyenglish.net.BaseTask;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 拔高-分级阅读 文章
 * 
 */
public class SelectLevelReadingExerciseActivity extends ProgressActivity implements TaskProcessListener {

    public static final int[] colors = { R.color.levelreading_color1, R.color.levelreading_color2,
            R.color.levelreading_color3, R.color.levelreading_color4, R.color.levelreading_color5 };

    private ListView listView = null;
    private LevelReadingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_levelreading_select_exercise);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 对上次选中的listview中的item进行处理
        listView.clearFocus();
    }

    @Override
    protected void renderPage() {
        Intent intent = super.getIntent();
        // Reads the extras set by DownloadLevelReadingUnitActivity: the unit id as a String and
        // the version as an Integer.
        String unitId = (String)intent.getExtras().get("id");
        Integer version = (Integer)intent.getExtras().get("version");
        BaseTask task = new LoadStoryTask(this, this);
        // The loading view stays up until onSuccess switches to content or to the empty state.
        super.showLoading();
        task.execute(unitId, version);
    }

    @Override
    public void onComplete(Object... params) throws AppException {
    }

    @Override
    public void onFailed(Object... params) throws AppException {
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        if(params != null) {
            Object[] os = (Object[]) params[0];
            // The stories are the first element of the array in params[1].
            Object[] otherParams = (Object[]) params[1];
            List<StoryDetailEntity> dataList = new ArrayList<StoryDetailEntity>();
            // The empty entities pad both ends of the list. For example, 3 loaded stories give 5
            // rows, with the first and last having no data.
            dataList.add(new StoryDetailEntity());
            dataList.addAll((List<StoryDetailEntity>)otherParams[0]);
            dataList.add(new StoryDetailEntity());
            adapter.setListData(dataList);
            super.showContent();
        } else {
            super.showEmpty();
        }
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_select_levelreading;
    }

    @Override
    protected void initContentView(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.list_view_levelreading_select_exercise);

        // Items are not made clickable at list level, so any interaction comes from
        // LevelReadingStoryViewBinder.
        listView.setClickable(false);

        adapter = new LevelReadingAdapter(this, new LevelReadingStoryViewBinder(this));

        listView.setAdapter(adapter);
    }

}
