/*
 * Shows the outcome of a finished challenge from the serialized ChallengeResult passed as the
 * "result" extra. onCreate picks the score-rank image, chooses which award layout to show by user
 * role, fills the coin, money and point texts, and hides a loading GIF three seconds later through
 * a Timer that posts to a Handler. Clicking the share view opens ShareToDialog0PassSuccess for
 * students, and the score view opens ScoreDetailActivity with the same result. Share state lives
 * in mResult, which onResume checks to disable the share view, and onResume, onStop and onDestroy
 * each call saveVlalues to update a per-user SpfUtils integer.
 */
package cn.com.tordavia.joyenglish.ui.challenge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.challenge.ChallengeResult;
import cn.com.tordavia.joyenglish.core.challenge.ShareChallengeResultTask;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.ShareToDialog0PassSuccess;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

public class ChallengeSuccessfulActivity extends BaseActivity implements View.OnClickListener ,TaskProcessListener {

    private GifImageView gif_loading;
    private ImageView scoreImg;
    private TextView pointText;
    private TextView moneyText;
    private TextView smoneyNameText;
    private TextView smoneyText;

    private View noAwardLayout;
    private View resultLayout;
    private View parentsLayout;
    private View shareBtn;

    /**
     * Read from the intent in onCreate and null when the extra is missing, in which case onCreate
     * stops early; it is also handed to ScoreDetailActivity and marked shared by onSuccess.
     */
    private ChallengeResult mResult;
    /**
     * Root view that showShare hands to OnekeyShare as the view to share.
     */
    private View viewShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_challenge_successful);

        View smoneyLayout = super.findViewById(R.id.layout_chal_schoolMoney);
        noAwardLayout = super.findViewById(R.id.layout_chal_success_noaward);
        resultLayout = super.findViewById(R.id.layout_chal_success_result);
        parentsLayout = super.findViewById(R.id.layout_chal_success_parents);
        scoreImg = (ImageView) super.findViewById(R.id.img_challenge_success_score);
        pointText = (TextView) super.findViewById(R.id.text_challenge_success_point);
        moneyText = (TextView) super.findViewById(R.id.text_challenge_success_money);
        smoneyNameText = (TextView) super.findViewById(R.id.text_challenge_success_smoneyName);
        smoneyText = (TextView) super.findViewById(R.id.text_challenge_success_smoney);

        shareBtn=findViewById(R.id.include_challenge_result_share);
        shareBtn.setOnClickListener(this);
        findViewById(R.id.include_challenge_result_chengji).setOnClickListener(this);

        /*获取页面数据*/
        this.mResult = (ChallengeResult) super.getIntent().getSerializableExtra("result");
        // Without a result nothing below runs: the click listeners above are already set, but the
        // texts, layouts, ShareSDK init and loading-GIF timer are skipped.
        if(mResult==null){
            Toast.makeText(this, "界面初始化失败，缺少result参数", Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示评分等级
        final int scoreRankResId = EvalHelper.getInstance().getChalScoreRankResId(mResult.getAverageScore());
        // A non-positive id means no rank image, so the layout's default image stays.
        if (scoreRankResId > 0) this.scoreImg.setImageResource(scoreRankResId);

        // Students see either the award result or the no-award layout depending on getExcessFlag,
        // with null treated as false. Parents see only the parents layout. Any other user keeps
        // the layout's default visibility.
        if (this.mApp.getLoginUserEntity().isStudent()) {
            if (mResult.getExcessFlag() != null && mResult.getExcessFlag()) {
                this.noAwardLayout.setVisibility(View.GONE);
                this.resultLayout.setVisibility(View.VISIBLE);
            } else {
                this.noAwardLayout.setVisibility(View.VISIBLE);
                this.resultLayout.setVisibility(View.GONE);
            }
            this.parentsLayout.setVisibility(View.GONE);
        } else if (this.mApp.getLoginUserEntity().isParents()) {
            this.parentsLayout.setVisibility(View.VISIBLE);
            this.noAwardLayout.setVisibility(View.GONE);
            this.resultLayout.setVisibility(View.GONE);
        }

        // Every user who is not a parent gets the coin, money and point values, including users
        // who are neither student nor parent.
        if (!this.mApp.getLoginUserEntity().isParents()) {
            // 显示校园币数量
            final String schoolMoneyName;
            // The coin row appears only when the user has a non-empty school money name, shown
            // with a trailing colon next to the amount.
            if (!TextUtils.isEmpty(schoolMoneyName = this.mApp.getLoginUserEntity().getSchoolMoneyName())) {
                this.smoneyNameText.setText(schoolMoneyName + ":");
                this.smoneyText.setText(mResult.getSchoolMoney() + "");
                smoneyLayout.setVisibility(View.VISIBLE);
            } else {
                smoneyLayout.setVisibility(View.GONE);
            }

            // 显示成绩
            this.moneyText.setText(mResult.getMoney() + "");
            this.pointText.setText(mResult.getPoint() + "");
        }

        ShareSDK.initSDK(this);
        viewShare=findViewById(R.id.layout_chal_success_bg_ll);
        gif_loading = (GifImageView) findViewById(R.id.gif_loading);
        // Created on the UI thread without an explicit Looper, so handleMessage runs there and may
        // touch views, while the Timer thread only sends message 1002.
        Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1002:
                        gif_loading.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };

        // hide the loading animation after 3 seconds
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(1002);
            }
        };
        // Runs once after 3000 ms: the timer thread posts 1002 and the handler then hides
        // gif_loading.
        timer.schedule(timerTask, 3000);
    }

    @Override
    public void onClick(View v) {
        // Only students may share. The dialog receives the works id, the current avatar and the
        // wxId, with the id and wxId turned into strings.
        if(v.getId()==R.id.include_challenge_result_share){
            if( mApp.getLoginUserEntity().isStudent() ) {
                Intent intent = new Intent(this,ShareToDialog0PassSuccess.class);
                intent.putExtra("id",mResult.getWorksId()+"");
                intent.putExtra("avatar",mApp.getLoginUserEntity().getCurAvatar());
                intent.putExtra("sharedWxId",mApp.getLoginUserEntity().getWxId()+"");
                startActivity(intent);
            }else{
                showToast("非学生暂不能分享");
            }
        }else if(v.getId()==R.id.include_challenge_result_chengji){
            list();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a result marked shared, either by onSuccess or
        // already in the intent, keeps the share view disabled.
        if( mResult != null && mResult.isShared() ) shareBtn.setEnabled(false);

        saveVlalues();
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        // Closes the dialog opened in share() once the task ends, whatever its outcome.
        this.closeLoadingProgress();
    }

    @Override
    public void onFailed(Object... params) throws AppException {

    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        Toast.makeText(this, "作品成功分享", Toast.LENGTH_SHORT).show();
        shareBtn.setEnabled(false);
        // Marking the result shared lets onResume keep the share view disabled when the activity
        // comes back.
        mResult.setShared(true);
    }

    private void share(){
        // This activity is both context and listener, so the task reports back through onSuccess
        // and onComplete.
        ShareChallengeResultTask task = new ShareChallengeResultTask(this,this);
        task.execute(new Object[]{mResult.getWorksId()});
        super.showLoadingDialog();
    }

    //silent ：true静默分享   false  平台页面分享
    private void showShare(boolean silent) {
        // Builds a OnekeyShare dialog that shares a picture of viewShare with the share_msg text.
        // It adds a custom logo whose click handler does nothing, hides the QQ platform and then
        // shows the dialog.
        final Context context = mContext;
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("");
        oks.setText(getString(R.string.share_msg));
        oks.setViewToShare(viewShare, 0);
        oks.setUrl("http://share.example/xiaz.html");
        oks.setLatitude(23.056082f);
        oks.setLongitude(113.385710f);

        // 是否静默分享：true不显示分享ui
        oks.setSilent(silent);
        oks.setDialogMode();

        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.mask_lessoncover);
        Bitmap disableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.sharesdk_unchecked);
        String label = "";
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);

        //隐藏不想显示的平台
        oks.addHiddenPlatform(QQ.NAME);
        oks.show(context);
    }

    private void list(){
        Intent intent = new Intent(this,ScoreDetailActivity.class);
        // Passes the same Serializable result on, so ScoreDetailActivity can build its pages
        // without loading anything.
        intent.putExtra("result", this.mResult);
        super.startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveVlalues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveVlalues();
    }

    /**
     * Applies only when the eval start flag is 2, the config VIP flag is 1, and the user is a
     * student whose VIP flag is non-null and false. The value stored under the key built from
     * getWxId()+100 is raised to at least 100: a stored 40 becomes 100, while a stored 150 is
     * kept.
     */
    private void saveVlalues(){
        if( ConfigHelper.getEvalStartFlag() == 2 &&
                ConfigHelper.getVipFlag() == 1 &&
                mApp.isStudent() &&
                mApp.getLoginUserEntity().getVipFlag() != null &&
                !mApp.getLoginUserEntity().getVipFlag() ) //用户是非Vip
        {
            int ii = SpfUtils.getInt(this,(mApp.getLoginUserEntity().getWxId()+100)+"");
            if( ii > 100 ) SpfUtils.saveInt(this,(mApp.getLoginUserEntity().getWxId()+100)+"",ii);
            else SpfUtils.saveInt(this,(mApp.getLoginUserEntity().getWxId()+100)+"",100);
        }
    }

}
