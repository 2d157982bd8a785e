/*
 * Sends a praise, or the withdrawal of one, for a part work and spreads the entity the server
 * returns. doTask picks the API call from its arguments. taskSuccess then refreshes the optional
 * icon and count views and posts the entity as a PartWorkEntityEvent and a CacheAutoupdateEvent on
 * the default EventBus.
 */
package cn.com.tordavia.joyenglish.core.partwork.ranklist.task;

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
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.event.PartWorkEntityEvent;
import cn.com.tordavia.joyenglish.net.PartWorkApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.daimajia.androidanimations.library.attention.PulseAnimator;

import de.greenrobot.event.EventBus;

public class PraisePartWorkTask extends BusinessTask {
    protected PartWorkApi httpApi = new PartWorkApi();

    protected ImageView imageView;
    protected TextView textView;
    protected View container;

    /**
     * This flag is passed to both API calls; only the second constructor sets it, and the others
     * leave it false.
     */
    private boolean needUserNames = false;

    public PraisePartWorkTask(BaseActivity context, ImageView imageView, TextView textView) {
        super(context);
        this.imageView = imageView;
        this.textView = textView;
    }

    /**
     * Builds a task without views, so taskSuccess skips the icon and count and only posts the
     * events.
     */
    public PraisePartWorkTask(BaseActivity context, boolean needUserNames) {
        super(context);
        this.needUserNames = needUserNames;
    }

    /**
     * Same as the view constructor with both views null.
     */
    public PraisePartWorkTask(BaseActivity context) {
        this(context, null, null);
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        // params[0] must be the work id as an Integer; a missing argument throws here.
        Integer partWorkId = (Integer) params[0];
        // An optional second argument of true means withdraw; false, null or no second argument
        // means praise. For example, execute(42) and execute(42, false) praise work 42, while
        // execute(42, true) withdraws it.
        if (params.length > 1) {
            Boolean pFlag = (Boolean) params[1];
            if (pFlag != null && pFlag) {
                ApiDataEntity<PartWorkEntity> apiResult = httpApi.cancelPraise(context, AppContext.getCurrentWxId(), partWorkId, needUserNames);
                return new SuccessfulTaskResult<>(apiResult.getData(), partWorkId);
            }
        }

        ApiDataEntity<PartWorkEntity> apiResult = httpApi.praise(context, AppContext.getCurrentWxId(), partWorkId, needUserNames);
        return new SuccessfulTaskResult<>(apiResult.getData(), partWorkId);
    }

    @Override
    protected void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);
        // A null data result skips every view update, and no event is posted.
        if (result.getResult() != null) {
            Object[] paras = result.getParams();
            PartWorkEntity entity = (PartWorkEntity) result.getResult();
            if (imageView != null) {
                // The icon follows the praise flag the server returned, not the action that was
                // requested, and only the praised state plays the 1.2 scale pulse.
                if (Boolean.TRUE.equals(entity.getPraiseFlag())) {

                    imageView.setImageResource(R.drawable.zan_p);
                    //动画效果
                    PulseAnimator animator = new PulseAnimator(1.2f);
                    animator.prepare(imageView);
                    animator.animate();

                } else {
                    imageView.setImageResource(R.drawable.zan);
                }
            }
            if (textView != null) {
                textView.setText("" + entity.getPraiseCount());
            }
            // The id is taken from the id that doTask put into the result, before the events go
            // out, so receivers see the work that the request was for.
            entity.setId((Integer) paras[0]);
            EventBus.getDefault().post(new PartWorkEntityEvent(entity));
            EventBus.getDefault().post(new CacheAutoupdateEvent(entity));
        }
    }

}
