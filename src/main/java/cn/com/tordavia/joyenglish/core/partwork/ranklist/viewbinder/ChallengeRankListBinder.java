/*
 * Renders one row of the challenge rank list and handles the taps on it. renderEntity fills in the
 * time, name, capped praise count, avatar and rank number, picks a star image from the eval config
 * and VIP state, then shows the PK or recommend control depending on whether the logged-in user is
 * a parent, teacher or student. The same binder is the click listener for the praise, PK and
 * recommend views. onClick reads the PartWorkEntity from the tapped view's tag and starts a
 * PraisePartWorkTask, a PK check or a ChangeRecommendedStateTask. selfPass is fixed at
 * construction and drives both the PK icon choice and the PK check.
 */
package cn.com.tordavia.joyenglish.core.partwork.ranklist.viewbinder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.PkHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.more.task.ChangeRecommendedStateTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.PraisePartWorkTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.NotVIPDialog;
import cn.com.tordavia.joyenglish.utils.DateUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;

/**
* 冲级排行榜
*/
public class ChallengeRankListBinder extends EntityViewBinder implements View.OnClickListener{
    private BaseActivity context;
    /**
     * Receives taps on each row's play area.
     */
    private RecordPlayListener playListener;

    //自己是否通关
    private boolean selfPass = false;

    /**
     * selfPass says whether the viewing user has passed the level; it stays the same for every row
     * this binder renders.
     */
    public ChallengeRankListBinder(BaseActivity context, RecordPlayListener playListener, boolean selfPass) {
        this.context = context;
        this.playListener = playListener;
        this.selfPass = selfPass;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        PartWorkEntity entity = (PartWorkEntity) wrapEntity.getData();

        TextView textView1 = v.findViewById(R.id.text_adapter_chal_ranklist_time);
        // getTime is treated as milliseconds since the epoch, as new Date(long) expects.
        textView1.setText(DateUtils.getTimeDescForCurrent(new Date(entity.getTime())));

        TextView textView2 = v.findViewById(R.id.text_adapter_chal_ranklist_name);
        textView2.setText(entity.getName());

        // Counts above 999 are capped for display: 1200 shows "999+", while 999 shows "999".
        TextView textView3 = v.findViewById(R.id.text_adapter_chal_ranklist_zancount);

        //大于999时直接显示999+
        if(entity.getPraiseCount() > 999){
            textView3.setText("999+");
        }else{
            textView3.setText(entity.getPraiseCount() + "");
        }

        ImageView imageView3 = v.findViewById(R.id.img_adapter_chal_ranklist_avatar);
        super.displayUriImage(imageView3, entity.getAvatar());

        //设置排名样式
        TextView sn = v.findViewById(R.id.text_adapter_chal_ranklist_sn);
        //前两名特殊显示
        if(wrapEntity.getSn() == 1){
            // Ranks 1 and 2 get their own colors; every other rank, including 0 or a negative
            // value, is orange.
            sn.setTextColor(context.getResources().getColor(R.color.challenge_first_rank));
        }else if(wrapEntity.getSn() == 2){
            sn.setTextColor(context.getResources().getColor(R.color.challenge_second_rank));
        }else{
            sn.setTextColor(context.getResources().getColor(R.color.orange));
        }
        sn.setText(wrapEntity.getSn() + "");

        ImageView imageView1 = v.findViewById(R.id.img_adapter_chal_ranklist_score);

        //根据获取的星级判断获取星星图片资源id
        int scoreRankResId = 0;
        // Flag 1 uses one star set for everyone. Flag 2 uses VIP stars when the viewer is VIP,
        // where a null VIP flag counts as not VIP; otherwise the scorer's VIP state picks VIP or
        // non-VIP stars. For example, a non-VIP viewer with flag 2 looking at a VIP scorer gets
        // getScoreRankResIdVIP. Any other flag leaves the resource id at 0.
        if(ConfigHelper.getEvalStartFlag() == 1){
            scoreRankResId = EvalHelper.getInstance().getScoreRankResId(entity.getScore());
        }else if(ConfigHelper.getEvalStartFlag() == 2){
            //如果当前登录用户是vip
            if(AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()){
                scoreRankResId = EvalHelper.getInstance().getScoreRankResIdVIP(entity.getScore());
            }else{//非vip
                //判断得分者是否是vip
                //是vip则获取vip星星图片，反之获取非vip星星图片
                if(entity.isVipFlag()){
                    scoreRankResId = EvalHelper.getInstance().getScoreRankResIdVIP(entity.getScore());
                }else{
                    scoreRankResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(entity.getScore());
                }
            }
        }

        EntityViewBinder.imageResourceId(imageView1, scoreRankResId);

        //录音文件播放部分
        ViewGroup viewGroup1 = v.findViewById(R.id.layout_adapter_chal_ranklist_play);
        // Taps on the play area go to the shared RecordPlayListener with this row's entity.
        EntityViewBinder.viewOnClickListener(viewGroup1, entity, playListener);


        View praiseLayout = v.findViewById(R.id.layout_adapter_chal_ranklist_zan);
        ImageView praiseImg = v.findViewById(R.id.img_adapter_chal_ranklist_zan);
        // An already praised row shows the filled icon, and its layout gets no listener, so the
        // row can't be praised again.
        if(entity.getPraiseFlag() != null && entity.getPraiseFlag()){
            EntityViewBinder.imageResourceId(praiseImg, R.drawable.zan_p);
            praiseLayout.setOnClickListener(null);
        }else{
            EntityViewBinder.imageResourceId(praiseImg, R.drawable.zan);

            // Only unpraised rows route praise taps to onClick.
            EntityViewBinder.viewOnClickListener(praiseLayout, entity, this);
        }

        ImageView imageView4 = v.findViewById(R.id.img_adapter_chal_ranklist_play);
        // The play icon is reset and the "my" mask and progress bar are hidden, so every bound row
        // starts in the idle play state.
        EntityViewBinder.imageBackgroundResId(imageView4, R.drawable.audio_play);
        EntityViewBinder.viewVisibility(v.findViewById(R.id.img_adapter_chal_ranklist_my_mask), View.GONE);
        EntityViewBinder.viewVisibility(v.findViewById(R.id.probar_adapter_chal_ranklist_my), View.GONE);

        ImageView pkImg = v.findViewById(R.id.img_adapter_chal_ranklist_pk);
        ImageView recommendedImg = v.findViewById(R.id.img_adapter_chal_ranklist_recommended);
        View line1 = v.findViewById(R.id.layout_adapter_chal_ranklist_line1);
        //家长显示
        if(AppContext.getInstance().getLoginUserEntity().isParents()){
            // Roles are checked in order: parent, then teacher, then student. A user with none of
            // these roles leaves the PK and recommend views as an earlier bind set them. Parents
            // see neither the PK icon nor the recommend icon.
            pkImg.setVisibility(View.GONE);
            pkImg.setOnClickListener(null);
            line1.setVisibility(View.GONE);

            recommendedImg.setVisibility(View.GONE);
            recommendedImg.setOnClickListener(null);
            EntityViewBinder.viewOnClickListener(recommendedImg, entity, this);
            if(entity.getRecommendFlag() != null && entity.getRecommendFlag()){
                EntityViewBinder.imageResourceId(recommendedImg, R.drawable.tuijian_p);
            }else {
                EntityViewBinder.imageResourceId(recommendedImg, R.drawable.tuijian);
            }
        //老师显示
        }else if(AppContext.getInstance().getLoginUserEntity().isTeacher()){
            pkImg.setVisibility(View.GONE);
            pkImg.setOnClickListener(null);
            line1.setVisibility(View.GONE);

            // Teachers see a tappable recommend icon, filled when the work is already recommended.
            recommendedImg.setVisibility(View.VISIBLE);
            EntityViewBinder.viewOnClickListener(recommendedImg, entity, this);
            if(entity.getRecommendFlag() != null && entity.getRecommendFlag()){
                EntityViewBinder.imageResourceId(recommendedImg, R.drawable.tuijian_p);
            }else{
                EntityViewBinder.imageResourceId(recommendedImg, R.drawable.tuijian);
            }

        //学生显示
        }else if(AppContext.getInstance().getLoginUserEntity().isStudent()){
            recommendedImg.setVisibility(View.GONE);
            recommendedImg.setOnClickListener(null);
            line1.setVisibility(View.VISIBLE);

            // Students always get a tappable PK icon, whatever its color, and onClick decides what
            // a tap does.
            EntityViewBinder.viewOnClickListener(pkImg, entity, this);
            // The red pk_p icon needs all four conditions: the row belongs to someone else, the
            // viewer has passed, the viewer has PK chances left, and the row's owner accepts PK.
            // If any one fails, the plain icon shows.
            if(!(entity.getAccountId() != AppContext.getInstance().getLoginUserEntity().getWxId()
                    && selfPass
                    && AppContext.getInstance().getLoginUserEntity().pkNumAvaliable()
                    && entity.isPkFlag())
            ){
                EntityViewBinder.imageResourceId(pkImg, R.drawable.pk);
            }else{
                //对方不是自己、自己已经通关、PK机会可用且对方可PK时显示红色pk图标
                EntityViewBinder.imageResourceId(pkImg, R.drawable.pk_p);
            }
        }
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        // Avatars show no placeholder while loading and the default face when the uri is empty or
        // loading fails; the arguments passed in are ignored.
        return super.getDisplayImageOptions(null, R.drawable.widget_dface, R.drawable.widget_dface);
    }

    @Override
    public void onClick(View v) {
        //点赞
        if(v.getId() == R.id.layout_adapter_chal_ranklist_zan){
            // The tag must be the row's PartWorkEntity, stored when the listener was bound.
            PartWorkEntity entity = (PartWorkEntity) v.getTag();
            if(!Boolean.TRUE.equals(entity.getPraiseFlag())){
                // v is the praise layout, so the icon and count are looked up inside it.
                ImageView imageView = v.findViewById(R.id.img_adapter_chal_ranklist_zan);
                TextView textView = v.findViewById(R.id.text_adapter_chal_ranklist_zancount);
                new PraisePartWorkTask((BaseActivity) v.getContext(), imageView, textView).execute(entity.getId());
                // The flag is set locally right after the task starts, so a second tap before the
                // server replies does not send a second praise.
                entity.setPraiseFlag(true);
            }
        //pk好友
        }else if(v.getId() == R.id.img_adapter_chal_ranklist_pk){
            //如果登录用户是快乐vip
            if(AppContext.getInstance().getLoginUserEntity().getVipFlag() != null
                    && AppContext.getInstance().getLoginUserEntity().getVipFlag()){
                // Only VIP viewers reach the PK check, which receives the row owner's PK flag,
                // selfPass, and the owner's id and name.
                PartWorkEntity entity = (PartWorkEntity)v.getTag();
                PkHelper.checkPkAvaliable(context, entity.isPkFlag(), selfPass, true, entity.getAccountId(), entity.getName());
            //非快乐vip
            }else{
                // Non-VIP viewers, including those with a null VIP flag, get the not-VIP screen
                // with type 2 instead.
                Intent i = new Intent(context, NotVIPDialog.class);
                i.putExtra("type", 2);
                context.startActivity(i);
            }
        }else if(v.getId() == R.id.img_adapter_chal_ranklist_recommended){
            //家长和老师修改推荐状态
            new ChangeRecommendedStateTask(context).execute(v);
        }
    }
}
