/*
 * Praises a user's business card on the server and publishes the returned card. doTask takes the
 * card owner's wxId as its single Integer param, calls praisePersonalCard and keeps only the data
 * payload. taskSuccess casts the result back and posts the BusinessCardEntity itself on EventBus,
 * so subscribers must listen for that entity type rather than a dedicated event class.
 */
package cn.com.tordavia.joyenglish.core.more.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.more.BusinessCardEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.net.UserApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * @ClassName: UserBusinessCardPraiseTask
 * @Description: 名片点赞
 */
public class UserBusinessCardPraiseTask extends BusinessTask {

    private UserApi userApi = new UserApi();

    public UserBusinessCardPraiseTask(BaseActivity context) {
        super(context);
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        int wxId = (Integer) params[0];
        ApiDataEntity<BusinessCardEntity> result = userApi.praisePersonalCard(context, wxId);
        // Other fields of the ApiDataEntity are dropped here, so taskSuccess sees only the
        // BusinessCardEntity.
        return new SuccessfulTaskResult<>(result.getData());
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
        BusinessCardEntity entity = (BusinessCardEntity) result.getResult();
        EventBus.getDefault().post(entity);
    }
}
