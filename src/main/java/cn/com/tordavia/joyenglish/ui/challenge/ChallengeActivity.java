/*
 * Runs a timed challenge over the exercises of the part passed in the intent. A 3-2-1 countdown,
 * driven by WorkHandler messages, ends by showing the exercises one at a time as fragments; each
 * completion comes back through onCompleteExercise, which moves the shared index forward or ends
 * the run early on an unsuccessful answer. The end builds a ChallengeResult and hands it to
 * SubmitChallengeResultTask; the server reply in onSuccess fills the result, starts the upload
 * service and opens a result page. Dialog parts first ask for a read mode through
 * SelectReadTypeDialog, and the exercises are built only after it returns.
 */
package cn.com.tordavia.joyenglish.ui.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.AppManager;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.challenge.ChallengeResult;
import cn.com.tordavia.joyenglish.core.challenge.SubmitChallengeResultTask;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseConstants;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseFactory;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseResult;
import cn.com.tordavia.joyenglish.core.exercise.context.BaseExerciseContext;
import cn.com.tordavia.joyenglish.core.exercise.item.BaseItemContext;
import cn.com.tordavia.joyenglish.core.pk.task.LoadPkInfoTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.SubmitChallengeResultEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.event.PkUpdateEvent;
import cn.com.tordavia.joyenglish.service.QiniuUploadChallengeResultService;
import cn.com.tordavia.joyenglish.service.UploadEvalStateService;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.SelectReadTypeDialog;
import cn.com.tordavia.joyenglish.ui.exercise.ExerciseActivity;
import cn.com.tordavia.joyenglish.ui.exercise.ExerciseLevelReadingActivity;
import cn.com.tordavia.joyenglish.ui.exercise.fragment.BaseExerciseFragment;
import cn.com.tordavia.joyenglish.ui.exercise.fragment.ExerciseHandler;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

/**
 * As ExerciseHandler it answers onCompleteExercise and getRecords; as TaskProcessListener it is
 * handed to SubmitChallengeResultTask and gets its outcome through onSuccess and onFailed.
 */
public class ChallengeActivity extends BaseActivity implements ExerciseHandler, TaskProcessListener {
    /**
     * Kept up to date by onPause and onResume and copied into each fragment's arguments when that
     * fragment is committed, so a fragment started while the screen is in the background can see
     * that.
     */
    protected boolean isPaused;

    /**
     * Also marks progress: once it equals the size of mExercises, getCurExerciseContext returns
     * null, which onCompleteExercise treats as all exercises done.
     */
    protected int mCurExerciseIndex = 0; // 当前练习索引，会出现前进或倒退的动作

    protected ArrayList<BaseExerciseContext> mExercises;
    protected Animation mAnimationCounter;

    private final static int INTERNAL_MSG_COUNTER = 1;

    protected PartyEntity mPart;
    protected ViewGroup mRootView;
    protected TextView mTxtCounter;
    protected Handler mHandler;

    /**
     * Zero only for the first exercise, so the first exercise never gets the description cover.
     */
    protected int mRoundIndex; // 练习轮次索引
    protected int mCount; // 读单词和句子前的3-2-1倒计时动画
    protected Date mBeginTime; // 闯关开始时间

    protected boolean mForceRead; // 强制跟读标记
    protected String mTempFileDir; // 评测文件存放目录
    protected ChallengeResult mResult; // 闯关结果

    /**
     * The cover view and its description text are shown between exercises; anim holds the running
     * fade so onPause can cancel it.
     */
    protected View mVwRoundCover;
    protected AlphaAnimation anim;
    protected TextView mTxtRoundDescp;

    public static int REQUEST_CODE_SELREADTYPE = 101;

    /**
     * 倒计时与错误提示的处理者
     */
    private static class WorkHandler extends Handler {
        private ChallengeActivity me;

        public WorkHandler(ChallengeActivity me) {
            this.me = me;
        }

        @Override
        public void handleMessage(Message msg) {
            // A counter message lowers mCount and re-enters startCounter, which either schedules
            // the next tick or starts the exercises; an exception message expects an AppException
            // in msg.obj.
            switch (msg.what) {
                case INTERNAL_MSG_COUNTER:
                    me.mCount--;
                    me.startCounter();
                    break;

                case EvalConstants.MSG_EXCEPTION:
                    AppException e = (AppException) msg.obj;
                    e.makeToast(me);
                    break;
            }

            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_new);

        // 获取展示数据
        mPart = (PartyEntity) getIntent().getSerializableExtra("part");
        // Returning here leaves mHandler, the views and the exercise list unset, which is why
        // onDestroy checks mHandler for null.
        if (mPart == null) {
            Toast.makeText(this, "界面初始化失败，缺少part参数", Toast.LENGTH_SHORT).show();
            return;
        }
        mForceRead = getIntent().getBooleanExtra("forceRead", false);

        mRootView = (ViewGroup) findViewById(R.id.item_exercise_eval_root);
        mTxtCounter = (TextView) findViewById(R.id.challenge_counter);
        mVwRoundCover = findViewById(R.id.challenge_round_cover);
        mTxtRoundDescp = (TextView) findViewById(R.id.challenge_round_descp);
        mAnimationCounter = AnimationUtils.loadAnimation(this, R.anim.exercise_animation_text);

        // With 3 the counter shows 3, 2 and 1, one second each, and the first exercise begins
        // about three seconds after startCounter is first called.
        mCount = 3;

        mTempFileDir = EvalHelper.getInstance().getChallengeFileDir();

        mHandler = new WorkHandler(this);

        // 准备练习
        mExercises = new ArrayList<BaseExerciseContext>();

        // For dialog parts the exercises are built and the countdown started in onActivityResult,
        // after the read mode is known, because addExerciseContext reads mForceRead.
        if (mPart.isDialog()) {
            Intent intent = new Intent(mContext, SelectReadTypeDialog.class);
            intent.putExtra("isPk", isPk());
            startActivityForResult(intent, REQUEST_CODE_SELREADTYPE);
        } else {
            addExerciseContext();
            startCounter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isPaused = true;

        if (anim != null) {
            anim.cancel();
            anim = null;
        }
    }

    @Override
    protected void onResume() {
        isPaused = false;

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 缺少part参数时未创建处理者
        if (mHandler != null) {
            // Drops a pending countdown tick so startCounter does not run after the activity is
            // destroyed.
            mHandler.removeMessages(INTERNAL_MSG_COUNTER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELREADTYPE) {
            // Result 1 forces follow-reading, 3 closes the screen, and any other code starts with
            // the forceRead value taken from the intent.
            if (resultCode == 1) {
                mForceRead = true;
            } else if (resultCode == 3) {
                finish();
                return;
            }

            addExerciseContext();
            startCounter();
        }
    }

    @Override
    public void onCompleteExercise() {
        // 获取当前练习，若未完成并且未得分，则停止当前练习；否则进入下一个练习，判断是否已完成所有练习
        BaseExerciseContext exercise = getCurExerciseContext();
        if (exercise != null) {
            exercise.setEndTime(new Date());
            // When checkResult is false the index stays put, so the lookup below returns the same
            // exercise and beginExercise starts it again.
            if (exercise.checkResult()) {
                // 记录当前的题型索引，用于计算成绩
                mCurExerciseIndex++;
                // 标记本题完成
                exercise.setCompleted(true);

                // 判断是否错题，若错则提早结束
                if (!exercise.isSuccess()) {
                    finishChallenge(false);
                    return;
                }
            }
        }

        // With three exercises, passing the third brings the index to 3, the lookup returns null
        // and the run is submitted as completed.
        BaseExerciseContext ec = getCurExerciseContext();
        // 如果题目数为空，则表明完成了全部题目
        if (ec == null) {
            // 完成全部题目后，提交成绩
            finishChallenge(true);
        } else {
            beginExercise();
        }
    }

    @Override
    public void onComplete(Object... params) throws AppException {
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        // 关闭加载框
        closeLoadingProgress();
        // 若提交失败，则回退到最后一题
        mCurExerciseIndex--;
    }

    /**
     * 跳转到结果页面
     */
    private void gotoResultPage() {
        Intent intent;
        // The success page gets the result and its point value; the failure page gets the result
        // and the part. In both cases this screen closes.
        if (mResult.isSuccessful()) {
            intent = new Intent(this, ChallengeSuccessfulActivity.class);
            intent.putExtra("result", mResult);
            intent.putExtra("point", mResult.getPoint());
            startActivity(intent);
        } else {
            intent = new Intent(this, ChallengeFailedActivity.class);
            intent.putExtra("result", mResult);
            intent.putExtra("part", mPart);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        // The server's values are copied into mResult before it is put into the upload service's
        // intent, so the service receives them.
        SubmitChallengeResultEntity result = (SubmitChallengeResultEntity) params[0];

        mResult.setWorksId(result.getWorksId());
        mResult.setPoint(result.getPoint());
        mResult.setExcessFlag(result.getExcessFlag());
        mResult.setMoney(result.getMoney());
        mResult.setSchoolMoney(result.getSchoolMoney());
        mResult.setDefeatPercent(result.getPercent());
        mResult.setAverageScore(result.getScore());

        // Parent accounts skip the upload service; the result page and the PK refresh below still
        // follow.
        if (!mApp.getLoginUserEntity().isParents()) {
            Intent intent = new Intent(this, QiniuUploadChallengeResultService.class);
            intent.putExtra("result", mResult);
            intent.putExtra("workId", result.getWorksId());
            // The PK id goes as a string, or as null when the server returned no positive id.
            intent.putExtra("pkId", result.getPkId() > 0 ? (result.getPkId() + "") : null);
            intent.putExtra("tempFileDir", mTempFileDir);
            startService(intent);
        }

        // 若为PK，则需要刷新pk信息
        if (result.getPkId() > 0) {
            new LoadPkInfoTask(this, true, true).execute(result.getPkId());

            EventBus.getDefault().post(new PkUpdateEvent());
        } else {
            gotoResultPage();
        }

        // 结束所有练习界面
        AppManager.getAppManager().finishActivity(ExerciseActivity.class);
        AppManager.getAppManager().finishActivity(ExerciseLevelReadingActivity.class);
    }

    @Override
    public ArrayList<BaseItemContext> getRecords() {
        // Returns the items of whichever exercise the current index points at.
        return getCurExerciseContext().getItems();
    }

    protected boolean isPk() {
        // Returns false here; the value is passed to the read-type dialog in the isPk extra.
        return false;
    }

    // 根据问题分组，初始化题目，并加入到练习组
    protected void addExerciseContext() {
        // Builds one context per exercise entity, in the part's order, each using the current
        // mForceRead value.
        try {
            // If the factory throws, no exercise is kept and the screen is closed.
            for (ExerciseEntity exercise : mPart.getExercises()) {
                BaseExerciseContext exerciseContext = ExerciseFactory.createExerciseContext(exercise, mForceRead);
                mExercises.add(exerciseContext);
            }
        } catch (AppException e) {
            mExercises.clear();
            e.makeToast(this);
            finish();
        }
    }

    // 获取当前需进入的题目
    protected BaseExerciseContext getCurExerciseContext() {
        // Any index at or past the end gives null rather than an exception; callers use null as
        // the finished signal.
        return mCurExerciseIndex < mExercises.size() ? mExercises.get(mCurExerciseIndex) : null;
    }

    // 根据当前练习，初始化fragment
    protected void beginExercise() {
        BaseExerciseContext ec = getCurExerciseContext();

        final Bundle args = new Bundle();
        // The fragment is created with the bundle first and the bundle filled afterwards;
        // setArguments is deferred until the fragment is actually committed.
        final BaseExerciseFragment frag = ec.createExerciseFragment(args);
        args.putSerializable("exercise", ec.getExercise());
        args.putString("tempFileDir", mTempFileDir);

        // 如果不是第一题，并且说明不为空时，显示覆盖层
        if (mRoundIndex != 0 && !StringUtils.isEmpty(frag.getDescp())) {
            mTxtRoundDescp.setText(frag.getDescp());
            mVwRoundCover.setVisibility(View.VISIBLE);

            anim = new AlphaAnimation(1.0F, 0.2F);
            anim.setDuration(1500);
            mTxtRoundDescp.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    mVwRoundCover.setVisibility(View.INVISIBLE);
                    args.putBoolean("isPaused", isPaused);
                    frag.setArguments(args);
                    beginFragment(frag);
                    anim = null;
                }
            });
        } else {
            args.putBoolean("isPaused", isPaused);
            frag.setArguments(args);
            beginFragment(frag);
        }

        // Set when beginExercise is called, so an exercise's time includes the 1.5 second cover.
        ec.setBeginTime(new Date());

        // 切换到下一轮
        mRoundIndex++;
    }

    private void beginFragment(BaseExerciseFragment frag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.challenge_main, frag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Allowing state loss lets the commit go through even after the activity's state is saved,
        // as can happen when the cover animation ends while the screen is in the background.
        ft.commitAllowingStateLoss();
    }

    // 完成了本轮所有练习
    private void finishChallenge(boolean isCompleted) {
        // On success the unit's stored course records are cleared before submission.
        mResult = createChallengeResult();
        mResult.setCompleted(isCompleted);

        if (mResult.isSuccessful()) {
            // 清除闯关数据记录
            UserDbUtils.cleanCourseByUnit(super.getDbHelper(), mPart.getUnitId());
        }

        // 提交结果
        doSubmitChallengeResult();
    }

    // 提交结果
    protected void doSubmitChallengeResult() {
        // The loading dialog is shown after the task starts; onFailed closes it.
        SubmitChallengeResultTask task = new SubmitChallengeResultTask(this, this);
        task.execute(mResult);

        showLoadingDialog();
    }

    // 更新本地朗读状态
    private void updateReadState() {
        // Asks UploadEvalStateService to upload the read state for this unit, part type and part
        // index.
        Intent intent = new Intent(this, UploadEvalStateService.class);
        intent.setAction("ACTION_UPLOAD_READ_STATE");
        intent.putExtra("unitId", mPart.getUnitId());
        intent.putExtra("partType", mPart.getType());
        intent.putExtra("partIndex", mPart.getIndex());
        startService(intent);
    }

    private ChallengeResult createChallengeResult() {
        // Header fields come from the part; mBeginTime is the moment the countdown reached zero,
        // and the end time is now.
        ChallengeResult cr = new ChallengeResult();
        cr.setUnitId(mPart.getUnitId());
        cr.setPartType(mPart.getType());
        cr.setPartTypeName(EvalHelper.getInstance().getPartyTypeName(mPart.getType()));
        cr.setPartIndex(mPart.getIndex());
        cr.setBeginTime(mBeginTime);
        cr.setEndTime(new Date());
        cr.setRecords(mPart.getRecords());

        // 汇总各个题目的得分，计算出平均分，并判断是否成功
        int total = 0;
        int evalTotal = 0;
        int evalCount = 0;
        // Once any exercise is unsuccessful this flag stays false, so each ExerciseResult gets
        // true only if it and all exercises before it succeeded.
        boolean isSuccess = true;
        for (BaseExerciseContext ec : mExercises) {
            if (!ec.isSuccess()) {
                isSuccess = false;
            }

            // 若提早终止闯关，则不统计未进行的题目
            if (!ec.isCompleted()) {
                cr.setCompleted(false);
                break;
            }

            ExerciseResult er = new ExerciseResult(ec.getExercise());
            er.setSuccess(isSuccess);
            er.setBeginTime(ec.getBeginTime());
            er.setEndTime(ec.getEndTime());
            for (BaseItemContext rc : ec.getItems()) {
                er.getResults().add(rc.getResult());
            }

            // Read exercises add to their own total and count; all other exercises add to total.
            if (ExerciseConstants.isReadExercise(er.getType())) {
                evalTotal += ec.calculateScore();
                evalCount++;
            } else {
                total += ec.calculateScore();
            }

            cr.getExerciseResults().add(er);
        }

        // 若是朗读，则取朗读的评测总平均分；若是点播，则取所有的平均分
        cr.setAverageScore(evalCount > 0 ? evalTotal / evalCount : total / mExercises.size());
        cr.setSuccessful(isSuccess);
        return cr;
    }

    /**
     * 开始闯关倒计时器
     */
    private void startCounter() {
        // At zero the countdown cover is removed and the first exercise started, unless the
        // activity is already finishing, as it is after addExerciseContext fails and calls finish.
        if (mCount == 0) {
            if (!isFinishing()) {
                // 删除倒计时视图
                mRootView.removeView(mRootView.findViewById(R.id.challenge_cover));

                // 设置开始时间
                mBeginTime = new Date();

                // 开始练习
                beginExercise();
            }
        } else {
            // 执行倒计时动画
            mAnimationCounter.reset();
            // Each non-zero value is shown with the counter animation restarted from the
            // beginning, and a tick is queued one second later to lower it.
            mTxtCounter.setText(Integer.toString(mCount));
            mTxtCounter.startAnimation(mAnimationCounter);

            // 延迟1秒递归回调
            mHandler.sendEmptyMessageDelayed(INTERNAL_MSG_COUNTER, 1000);
        }
    }
}
