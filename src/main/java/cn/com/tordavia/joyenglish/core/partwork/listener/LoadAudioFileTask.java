/*
 * Base for tasks that load the audio file list of one playable entity while keeping a handler
 * informed. doTask runs the subclass's doLoad between starting and cancelling a 100 ms Timer. It
 * then wraps the filled list and the handler in a success or failure result. taskSuccess and
 * taskFailed let BusinessTask handle the result first, cancel the Timer again, and then call the
 * empty loadSuccess or loadFailed hooks that subclasses may override.
 */
package cn.com.tordavia.joyenglish.core.partwork.listener;

import android.os.Handler;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.MultiAudioPlayable;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.core.BizConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 加载语音文件列表任务
 */
public abstract class LoadAudioFileTask extends BusinessTask {
    /***
     * 定时器。加载期间每隔100ms向handler发送消息。
     */
    private Timer messageTimer = null;

    protected LoadAudioFileTask(BaseActivity context, TaskProcessListener processListener) {
        super(context, processListener);
    }

    /**
     * params must be [MultiAudioPlayable, Handler]. MSG_PARTWORK_LOADING is sent every 100 ms from the start
     * until doLoad returns or throws. doLoad's boolean picks a success or failure result; both
     * carry the list it filled and the handler.
     */
    @Override
    protected final TaskResult doTask(Object... params) throws AppException {
        // With wrong types, or fewer than two params, this fails with ClassCastException or
        // ArrayIndexOutOfBoundsException before the Timer starts.
        MultiAudioPlayable entity = (MultiAudioPlayable) params[0];
        final Handler handler = (Handler) params[1];

        // 启动定时器
        this.messageTimer = new Timer();
        // The Timer thread posts from outside the handler's own thread, and with a delay of 0 the
        // first message goes out at once.
        this.messageTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(BizConfig.MSG_PARTWORK_LOADING);
            }
        }, 0, 100);

        // doLoad fills this list in place, and the subclass decides the element type.
        List dataList = new ArrayList(0);
        boolean flag;
        try {
            flag = this.doLoad(entity, dataList);
        } catch (AppException appe) {
            // AppException passes through unchanged while any other Exception is wrapped by
            // AppException.run, so a failed load leaves here as AppException.
            throw appe;
        } catch (Exception e) {
            throw AppException.run(e);
        } finally {
            // The finally block stops the loading messages on every exit, including a thrown
            // exception.
            this.cancelTimer();
        }

        return flag ? new SuccessfulTaskResult(dataList, handler) : new FailedTaskResult(dataList, handler);
    }

    @Override
    protected final void taskSuccess(TaskResult result) throws AppException {
        super.taskSuccess(result);

        // The Timer was already cancelled in doTask, and a second cancel on a java.util.Timer has
        // no effect.
        this.cancelTimer();

        this.loadSuccess(result);
    }

    @Override
    protected final void taskFailed(TaskResult result) throws AppException {
        super.taskFailed(result);

        this.cancelTimer();

        this.loadFailed(result);
    }

    protected void loadSuccess(TaskResult result) {
    }

    protected void loadFailed(TaskResult result) {
    }

    private void cancelTimer() {
        if (this.messageTimer != null) {
            this.messageTimer.cancel();
        }
    }

    /***
     * 读取数据。
     *
     * @return 是否读取成功
     * @throws AppException
     */
    protected abstract boolean doLoad(MultiAudioPlayable entity, List dataList) throws AppException;
}
