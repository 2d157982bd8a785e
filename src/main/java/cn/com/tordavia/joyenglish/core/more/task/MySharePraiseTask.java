/*
 * Sends a praise for a work and updates the praise controls it was given. doTask calls
 * PartWorkApi.praise with the current user id from AppContext and the work id from its first
 * param. taskSuccess then shows the praise count from the server reply, switches the icon to the
 * praised image and removes the click listener from the praise area.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.PartWorkApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 挑战作品点赞/取消点赞任务
 */
public class MySharePraiseTask extends BusinessTask {
    private PartWorkApi partWorkApi;
    private TextView praiseCount;
    private ImageView praiseIv;
    private View praisell;

    public MySharePraiseTask(BaseActivity context, TextView praiseCount, ImageView praiseIv, View praisell) {
        super(context);
        this.partWorkApi = new PartWorkApi();
        this.praiseCount = praiseCount;
        this.praiseIv = praiseIv;
        this.praisell = praisell;
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // The first param must be a non-null Integer, because it is unboxed to an int here.
        int partWorkId = (Integer) params[0];
        // 调用点赞/取消点赞接口
        ApiDataEntity<PartWorkEntity> result = partWorkApi.praise(context, AppContext.getCurrentWxId(), partWorkId, false);
        return new SuccessfulTaskResult<ApiDataEntity<PartWorkEntity>>(result);
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
        ApiDataEntity<PartWorkEntity> successDate = (ApiDataEntity<PartWorkEntity>) result.getResult();
        // 改变界面点赞数量
        praisell.setOnClickListener(null);
        // The count is taken from the server reply rather than incremented locally.
        praiseCount.setText(successDate.getData().getPraiseCount().toString());
        praiseIv.setImageResource(R.drawable.zan_p);

    }
}
