/*
 * Shows a child's study statistics card for the wxId passed in the intent. onCreate inflates the
 * layout and sends the launch intent through onNewIntent, which shows the loading state and starts
 * UserBusinessCardTask. Its BusinessCardEntity result arrives in onSuccess, which fills the
 * counters, the average-score badge and the latest-work panel. onSuccess also attaches this
 * activity as click listener for the rank-list, work-list, PK and praise layouts. Playback of the
 * latest work goes through the MultiFilePlayActivity base via addMyPlaybutton, with the
 * play-button hooks at the bottom swapping the play image and the loading bar. The works field
 * links onSuccess to the praise click.
 */
package cn.com.tordavia.joyenglish.ui.parents;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.partwork.listener.LoadAudioFileTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.PraisePartWorkTask;
import cn.com.tordavia.joyenglish.core.partwork.task.LoadRecordFileTask;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.core.user.task.UserBusinessCardTask;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.more.BusinessCardEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.more.MoneyRankListActivity;
import cn.com.tordavia.joyenglish.ui.more.MyWorkListActivity;
import cn.com.tordavia.joyenglish.ui.more.RankListActivity;
import cn.com.tordavia.joyenglish.ui.partwork.MultiFilePlayActivity;
import cn.com.tordavia.joyenglish.ui.pk.PkCenterActivity;
import cn.com.tordavia.joyenglish.utils.DateUtils;

import java.util.Date;

/**
 * @description 学习记录统计
 */
public class StudyStatsActivity extends MultiFilePlayActivity
{
    private TextView moneyText;
    private TextView pointsText;
    private TextView totalDaysText;
    private TextView readingSecondsText;
    private TextView readingNumText;
    private TextView passNumText;
    private TextView chalNumText;
    private ImageView avgScoreImg;
    private TextView pkNumText;

    private TextView noAvgScoreText;
    private View worksPlayLayout;
    private TextView workTitleText;
    private ImageView workScoreImg;
    private ImageView workZanImg;
    private TextView workZanCountText;
    private TextView workTimeText;
    private TextView babyNameText;
    private View myWorksLayout;
    private View pkListLayout;
    private View unreadPkImg;
    private View workZanLayout;
    private View jfbLayout;
    private View cfbLayout;

    /**
     * Read from the intent in onNewIntent; used for the card request, the two rank lists and the
     * work list, but not for the PK center.
     */
    private int wxId;
    /**
     * Latest work from the card; assigned only when it has a non-null id, and read by the praise
     * click.
     */
    private PartWorkEntity works;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_parents_study_stats);
        // First launch and later re-delivered intents take the same path; the intent must carry
        // extras, and a missing wxId key reads as 0.
        onNewIntent(super.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        wxId = intent.getExtras().getInt("wxId");
        super.showLoading();
        // The activity is passed as both arguments of the task, and the task's result comes back
        // through onSuccess below.
        new UserBusinessCardTask(this, this).execute(wxId);
    }

    @Override
    protected void initContentView(View contentView)
    {
        moneyText = (TextView)contentView.findViewById(R.id.text_report_money);
        pointsText = (TextView)contentView.findViewById(R.id.text_report_points);
        totalDaysText = (TextView)contentView.findViewById(R.id.text_report_totaldays);
        readingSecondsText = (TextView)contentView.findViewById(R.id.text_report_readingseconds);
        readingNumText = (TextView)contentView.findViewById(R.id.text_report_readingnum);
        passNumText = (TextView)contentView.findViewById(R.id.text_report_passnum);
        chalNumText = (TextView)contentView.findViewById(R.id.text_report_chalnum);
        avgScoreImg = (ImageView)contentView.findViewById(R.id.img_report_avgscore);
        pkNumText = (TextView)contentView.findViewById(R.id.text_report_pknum);

        noAvgScoreText = (TextView)contentView.findViewById(R.id.text_report_no_avgscore);
        worksPlayLayout = contentView.findViewById(R.id.layout_report_worksplay);
        workTitleText = (TextView)contentView.findViewById(R.id.text_report_works_title);
        workScoreImg = (ImageView)contentView.findViewById(R.id.img_report_works_score);
        workZanImg = (ImageView)contentView.findViewById(R.id.img_report_works_zan);
        workZanLayout = contentView.findViewById(R.id.layout_report_works_zan);
        workZanCountText = (TextView)contentView.findViewById(R.id.text_report_works_zancount);
        workTimeText = (TextView)contentView.findViewById(R.id.text_report_works_time);
        babyNameText = (TextView)contentView.findViewById(R.id.text_babyname);
        // The same composed text is later sent as the "menu" extra to MyWorkListActivity.
        babyNameText.setText(AppContext.getCurrentBaby().getName()+getResources().getString(R.string.post_partwork_text));
        // myPlayButton is inherited and must be bound here, because onSuccess and both animation
        // hooks look up child views inside it.
        myPlayButton =  (ViewGroup)contentView.findViewById(R.id.layout_report_play);
        unreadPkImg = contentView.findViewById(R.id.report_pk_unread);
        myWorksLayout = contentView.findViewById(R.id.layout_report_myworks);
        pkListLayout = contentView.findViewById(R.id.layout_report_pklist);
        
        jfbLayout=contentView.findViewById(R.id.layout_jfb);//积分榜
        cfbLayout=contentView.findViewById(R.id.layout_cfb);//财富榜
    }

    @Override
    public void onClick(View v)
    {
        // The base handler runs first for every view; the switch only adds this screen's
        // navigation and praise handling.
        super.onClick(v);
        switch(v.getId())
        {
            case R.id.layout_jfb:{//积分榜
				Intent intent=new Intent(this,RankListActivity.class);
				intent.putExtra("wxId",wxId);
				startActivity(intent);
				break;
			}
            case R.id.layout_cfb:{//财富榜
                Intent intent=new Intent(this,MoneyRankListActivity.class);
                intent.putExtra("wxId",wxId);
                startActivity(intent);
                break;
            }
            case R.id.layout_report_pklist:
                Intent intent = new Intent(this, PkCenterActivity.class);
                // The PK center gets the current session's wxId from AppContext, not the wxId this
                // report was opened for.
                intent.putExtra("wxId", AppContext.getCurrentWxId());
                startActivity(intent);
                break;
            case R.id.layout_report_myworks:
                Intent intent2 = new Intent(mContext, MyWorkListActivity.class);
                intent2.putExtra("menu", babyNameText.getText());
                intent2.putExtra("wxId", wxId);
                startActivity(intent2);
                break;
            case R.id.layout_report_works_zan:
            {
                // A null flag counts as not yet praised. Setting the flag right after starting the
                // task makes a second tap do nothing, even before the task finishes.
                if(works.getPraiseFlag() == null || !works.getPraiseFlag())
                {
                    new PraisePartWorkTask(this, workZanImg, workZanCountText).execute(works.getId());
                    works.setPraiseFlag(true);
                }
                break;
            }
        }
    }

    @Override
    public void onSuccess(Object... params) throws AppException
    {
        if(params != null)
        {
            // The first parameter is cast directly to BusinessCardEntity. With null params every
            // view keeps its current state, but showContent still runs.
            BusinessCardEntity entity = (BusinessCardEntity)params[0];
            pointsText.setText(entity.getPoints()+"");
            totalDaysText.setText(entity.getTotalDays()+"");
            // The value is divided by 1000 and then by 60 with integer truncation, so 185000
            // displays as 3.
            readingSecondsText.setText(entity.getReadingSeconds()/1000/60+"");
            readingNumText.setText(entity.getReadingNum()+"");
            chalNumText.setText(entity.getChallengeSuccessNum()+"");
            passNumText.setText(entity.getPassNum()+"");
            pkNumText.setText(entity.getPkNum()+"");
            moneyText.setText(entity.getMoney()+"");

            // Stays 0 when the evaluation flag is neither 1 nor 2, and that 0 is then passed to
            // setImageResource.
            int avgScoreResId = 0;
            if(entity.getAverageScore()!=null)
            {
                // An average of exactly zero hides the badge. The text is set to "0" only if
                // something was passed; otherwise it keeps the layout's text.
                if(entity.getAverageScore().floatValue()==0)
                {
                    avgScoreImg.setVisibility(View.GONE);
                    noAvgScoreText.setVisibility(View.VISIBLE);
                    if(entity.getPassNum()>0)noAvgScoreText.setText("0");
                }
                else
                {
                    // Flag 1 picks score-rank images. Flag 2 picks text-rank images with VIP and
                    // non-VIP variants, and a null VIP flag counts as non-VIP.
                    if(ConfigHelper.getEvalStartFlag() == 1){//分值评测
                        avgScoreResId = EvalHelper.getInstance().getScoreRankResId(entity.getAverageScore());
                    } else if (ConfigHelper.getEvalStartFlag() == 2) {//文字评测
                        if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                            avgScoreResId = EvalHelper.getInstance().getScoreRankResIdVIP(entity.getAverageScore());
                        } else {
                            avgScoreResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(entity.getAverageScore());
                        }
                    }
                    avgScoreImg.setImageResource(avgScoreResId);
                    avgScoreImg.setVisibility(View.VISIBLE);
                    noAvgScoreText.setVisibility(View.GONE);
                }
            }
            else
            {
                avgScoreImg.setVisibility(View.GONE);
                noAvgScoreText.setVisibility(View.VISIBLE);
            }

            // The work panel needs both a work and its id; otherwise it is hidden and the play
            // listener is removed.
            if(entity.getWorks() != null && entity.getWorks().getId() != null)
            {
                works = entity.getWorks();
                worksPlayLayout.setVisibility(View.VISIBLE);
                workTitleText.setText(works.getTitle());
                // Resolved the same way as the average badge: it stays 0 when the evaluation flag
                // is neither 1 nor 2.
                int scoreResId = 0;
                if(ConfigHelper.getEvalStartFlag() == 1){//分值评测
                    scoreResId = EvalHelper.getInstance().getScoreRankResId(works.getScore());
                } else if (ConfigHelper.getEvalStartFlag() == 2) {//文字评测
                    if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                        scoreResId = EvalHelper.getInstance().getScoreRankResIdVIP(works.getScore());
                    } else {
                        scoreResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(works.getScore());
                    }
                }
                workScoreImg.setImageResource(scoreResId);
                // An already-praised work shows the filled icon and gets no click listener, so it
                // cannot be praised again from this screen.
                if(works.getPraiseFlag() != null && works.getPraiseFlag())
                {
                	workZanImg.setImageResource(R.drawable.zan_p);
                	workZanLayout.setOnClickListener(null);
                }
                else
                {
                	workZanLayout.setOnClickListener(this);
                	workZanImg.setImageResource(R.drawable.zan);
                }
                EntityViewBinder.setPraiseCountValue(workZanCountText, works.getPraiseCount());
                // The work time is treated as epoch milliseconds and shown relative to now.
                workTimeText.setText(DateUtils.getTimeDescForCurrent(new Date(works.getTime())));
                // The anonymous listener only supplies LoadRecordFileTask as the loader for this
                // work's audio file.
                myPlayButton.setOnClickListener(new RecordPlayListener(this, player)
                {

                    @Override
                    protected LoadAudioFileTask getAudioFileTask(BaseActivity context, TaskProcessListener listener)
                    {
                        return new LoadRecordFileTask(context, listener);
                    }
                });
                // The work is marked single before being registered with the base player together
                // with its button.
                works.setSingle(true);
                super.addMyPlaybutton(works, myPlayButton);
            }
            else
            {
                worksPlayLayout.setVisibility(View.GONE);
                myPlayButton.setOnClickListener(null);
            }
            myWorksLayout.setOnClickListener(this);
            pkListLayout.setOnClickListener(this);
            
            jfbLayout.setOnClickListener(this);//积分榜
            cfbLayout.setOnClickListener(this);//财富榜
            
        }
        // Runs whether or not data arrived, so the loading state always ends after a result.
        super.showContent();
    }

    @Override
    protected BusinessTask getDataLoadTask(String pos, Integer curCount, Integer preCount)
    {
        // No paged loading here; the data comes only from UserBusinessCardTask.
        return null;
    }

    @Override
    protected int getMenuTitleResId()
    {
        return R.string.pageMenu_parents_studystats;
    }

    @Override
    protected ImageView getPlayButtonFromViewGroup(View layout)
    {
        return (ImageView)layout.findViewById(R.id.img_report_play);
    }

    @Override
    protected View getProgressBarFromViewGroup(View layout)
    {
        // The loading indicator is toggled by the animation hooks below instead of a progress bar
        // found by the base.
        return null;
    }

    @Override
    protected View getMaskFromViewGroup(View layout)
    {
        return null;
    }

    @Override
    protected void stopPlayButtonAnimation(View view)
    {
        // Undoes startPlayButtonAnimation: the play image comes back and probar_report_loading
        // inside myPlayButton is hidden.
        view.setVisibility(View.VISIBLE);
        View playLay = myPlayButton.findViewById(R.id.probar_report_loading);
        playLay.setVisibility(View.GONE);
    }

    @Override
    protected void startPlayButtonAnimation(View view, int max)
    {
        // The max argument is ignored; the play image is simply swapped for the loading bar.
        view.setVisibility(View.GONE);
        View playLay = myPlayButton.findViewById(R.id.probar_report_loading);
        playLay.setVisibility(View.VISIBLE);
    }
}
