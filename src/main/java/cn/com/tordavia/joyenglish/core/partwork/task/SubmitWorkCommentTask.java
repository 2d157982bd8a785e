/*
 * Posts a new comment on a part work and, on success, shows it at the top of the list adapter and
 * broadcasts the updated comment count. doTask takes content, length and type from params. Empty
 * content skips the request and yields a failed result. taskSuccess fills in fields from the
 * original params and the logged-in user, inserts the comment, and posts a CacheAutoupdateEvent.
 * taskFailed shows a network-error message.
 */
package cn.com.tordavia.joyenglish.core.partwork.task;

import android.text.TextUtils;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.BaseListAdapter;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.PartWorkCommentEntity;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.net.PartWorkApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.CroutonUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 提交评论
 */
public class SubmitWorkCommentTask extends BusinessTask {
    private static final String TAG = SubmitWorkCommentTask.class
            .getSimpleName();

    private PartWorkApi httpApi = new PartWorkApi();

    private BaseListAdapter adapter;

    private Integer partWorkId;

    public SubmitWorkCommentTask(BaseActivity context, BaseListAdapter adapter,
            Integer partWorkId, TextView commentCount) {
        super(context);

        this.partWorkId = partWorkId;

        this.adapter = adapter;
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // Params must come in the order content, length, type. They are stored in that same order
        // as result params and read back by index in taskSuccess.
        String content = (String) params[0];
        Integer length = (Integer) params[1];
        Integer type = (Integer) params[2];

        TaskResult result;
        // Null or empty content never reaches the server.
        if (!TextUtils.isEmpty(content)) {
            ApiDataEntity<PartWorkCommentEntity> apiResult = httpApi
                    .saveComment(context, AppContext.getCurrentWxId(), partWorkId, content,
                            length, type);

            result = new SuccessfulTaskResult<PartWorkCommentEntity>(
                    apiResult.getData(), content, length, type);
        } else {
            // A failed result with no data; the user sees the network-error message from
            // taskFailed.
            result = new FailedTaskResult<PartWorkCommentEntity>(null);
        }

        return result;
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);

        PartWorkCommentEntity entity = (PartWorkCommentEntity) result
                .getResult();
        Object[] otherParams = (Object[]) result.getParams();

        // A response without an id is treated as not saved, so the list and the count stay
        // unchanged.
        if (entity != null && entity.getId() != null) {
            // The server's content is used when present; otherwise the text the user submitted is
            // used.
            if (TextUtils.isEmpty(entity.getContent())) {
                entity.setContent((String) otherParams[0]);
            } else {
                entity.setContent(entity.getContent());
            }

            entity.setLength((Integer) otherParams[1]);
            entity.setType((Integer) otherParams[2]);

            // Type and avatar come from the logged-in user, since the comment was just written by
            // them.
            entity.setUserType(AppContext.getInstance().getLoginUserEntity()
                    .getType());

            // The time is set from the device clock in milliseconds, not from the server.
            entity.setTime(System.currentTimeMillis());

            entity.setAvatar(AppContext.getInstance().getLoginUserEntity()
                    .getCurAvatar());

            @SuppressWarnings("unchecked")
            List dataList = adapter.getListData();
            // Index 0 puts the newest comment first, and setListData hands the changed list back
            // to the adapter.
            dataList.add(0, entity);
            adapter.setListData(dataList);

            PartWorkEntity partWorkEntity = new PartWorkEntity();
            partWorkEntity.setId(partWorkId);
            // The count is the list size after insertion, e.g. 10 loaded comments plus the new one
            // gives 11. It therefore reflects only the comments loaded into this adapter.
            partWorkEntity.setCommentCount(dataList.size());

            EventBus.getDefault().post(
                    new CacheAutoupdateEvent(partWorkEntity));
        }
    }

    @Override
    protected void taskFailed(TaskResult result) throws AppException {
        super.taskFailed(result);

        // The same not-connected message is shown for every failure, including empty content.
        CroutonUtils
                .showError(
                        (BaseActivity) context,
                        context.getResources()
                                .getString(
                                        R.string.exception_error_network_not_connected)
                                .toString());
    }
}
