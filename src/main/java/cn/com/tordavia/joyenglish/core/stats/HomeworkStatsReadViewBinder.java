/*
 * Renders one student's row in a class homework report for students who have done the work. The
 * row shows the student code, duration, score badge, name, avatar, and the praise, listen, read
 * and comment counts, along with recommend state and a voice play button. Taps on the row, the
 * recommend icon and the praise area come back to onClick, which opens the comment screen, runs
 * ChangeRecommendedStateTask or runs PraisePartWorkTask. Taps on the play area go to the supplied
 * RecordPlayListener. An entity with a null id has no recording, so the play and score views are
 * hidden and onClick ignores taps.
 */
package cn.com.tordavia.joyenglish.core.stats;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.more.task.ChangeRecommendedStateTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.PraisePartWorkTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.net.StudyReportDetailEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class HomeworkStatsReadViewBinder extends EntityViewBinder implements OnClickListener{

	private BaseActivity context;
	
	private RecordPlayListener playListener;
	
	public HomeworkStatsReadViewBinder(BaseActivity context,RecordPlayListener playListener){
		this.context = context;
		this.playListener = playListener;
	}
	
	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {

		StudyReportDetailEntity entity = (StudyReportDetailEntity)wrapEntity.getData();
		
		TextView codeText = (TextView) v.findViewById(R.id.tv_code);
		// With no code, the view keeps a two-character placeholder but is INVISIBLE. The column
		// still takes its space, so names line up across rows.
		if(!TextUtils.isEmpty(entity.getCode())){
			codeText.setText(entity.getCode());
			codeText.setVisibility(View.VISIBLE);
		}else{
			codeText.setText("00");
			codeText.setVisibility(View.INVISIBLE);
		}
		
		TextView durationText = (TextView) v.findViewById(R.id.tv_duration);
		// Integer division truncates and a double-quote mark is appended, so a duration of 12500
		// shows as 12".
		durationText.setText(String.format("%d\"", entity.getDuration()/1000));
		
		ImageView scoreImg = (ImageView) v.findViewById(R.id.iv_score);
		// Flag 1 uses the general score badge. Flag 2 picks the VIP or non-VIP badge from the
		// logged-in user's VipFlag, where null counts as non-VIP. Any other flag leaves resId at
		// 0.
		int resId = 0;
        if(ConfigHelper.getEvalStartFlag()==1){
            resId = EvalHelper.getInstance().getScoreRankResId(entity.getScore());
        }else if(ConfigHelper.getEvalStartFlag()==2){
            if(AppContext.getInstance().getLoginUserEntity().getVipFlag()!= null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                resId = EvalHelper.getInstance().getScoreRankResIdVIP(entity.getScore());
            }else{
                resId = EvalHelper.getInstance().getScoreRankResIdNotVIP(entity.getScore());
            }
        }
        scoreImg.setImageResource(resId);
		
		TextView nameText = (TextView) v.findViewById(R.id.tv_name);
		nameText.setText(entity.getName());
		
		TextView zanText = (TextView) v.findViewById(R.id.tv_zan);
		zanText.setText(entity.getPraiseCount()+"");
		
		ImageView imageView = (ImageView) v.findViewById(R.id.iv_avatar);
		super.displayUriImage(imageView, entity.getAvatar());
		
		TextView listenText = (TextView) v.findViewById(R.id.tv_listen_count);
		listenText.setText(entity.getListenCount()+"");
		
		TextView readText = (TextView) v.findViewById(R.id.tv_read_count);
		readText.setText(entity.getReadCount()+"");
		
		ViewGroup praiseLayout = (ViewGroup) v.findViewById(R.id.layout_praise);
		
		ImageView zanImg = (ImageView) v.findViewById(R.id.iv_zan);
		// A null praise flag counts as not praised. Once praised, the filled icon is shown and the
		// listener is removed, so the praise area no longer starts PraisePartWorkTask.
		if(entity.getPraiseFlag()!=null&&entity.getPraiseFlag()){
			zanImg.setImageResource(R.drawable.zan_p);
			praiseLayout.setOnClickListener(null);
		}else{
			zanImg.setImageResource(R.drawable.zan);
			EntityViewBinder.viewOnClickListener(praiseLayout, entity,this);
		}
		
		TextView pingluText = (TextView) v.findViewById(R.id.tv_pinglu);
		pingluText.setText(entity.getCommentCount()+"");
		
		ImageView recommendImg = (ImageView) v.findViewById(R.id.iv_recommended);
		// The recommend icon is clickable whatever its state. Only the image reflects whether the
		// work is recommended.
		EntityViewBinder.viewOnClickListener(recommendImg, entity,this);
		if(entity.getRecommendFlag()!=null&&entity.getRecommendFlag()){
			recommendImg.setImageResource(R.drawable.tuijian_p);
		}else{
			recommendImg.setImageResource(R.drawable.tuijian);
		}
		
		View playLayout = v.findViewById(R.id.layout_play);
		// The play background depends on the logged-in user's sex value, 2 or 1. Other values set
		// no background here.
		if(AppContext.getInstance().getLoginUserEntity().getSex() == 2){
			playLayout.setBackgroundResource(R.drawable.vip_voice_girl);
		}else if(AppContext.getInstance().getLoginUserEntity().getSex() == 1){
			playLayout.setBackgroundResource(R.drawable.vip_voice_boy);
		}
		
		TextView tv_no_record = (TextView)v.findViewById(R.id.tv_no_record);
		// A null id marks a student with no recording. The play button and score badge are hidden
		// and a no-record note is shown instead.
		if(entity.getId()!=null){
			playLayout.setVisibility(View.VISIBLE);
			tv_no_record.setVisibility(View.GONE);
			EntityViewBinder.viewOnClickListener(playLayout, entity, playListener);
			scoreImg.setVisibility(View.VISIBLE);
		}else{
			playLayout.setVisibility(View.GONE);
			tv_no_record.setVisibility(View.VISIBLE);
			scoreImg.setVisibility(View.GONE);
		}
		
		ImageView voiceImage = (ImageView) v.findViewById(R.id.iv_voice);
		// The voice icon is reset to this fixed frame and its tag cleared, whatever an earlier
		// binding of a reused view left there.
		EntityViewBinder.imageResourceId(voiceImage, R.drawable.voice_playing_f3);
		voiceImage.setTag(null);
		EntityViewBinder.viewOnClickListener(v.findViewById(R.id.layout_work), entity,this);
	}
	
	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,Integer emptyUri, Integer onFail) {
		// A missing or failed avatar falls back to the default face image.
		return super.getDisplayImageOptions(onLoading,R.drawable.widget_dface,R.drawable.widget_dface);
	}

	@Override
	public void onClick(View v) {
		StudyReportDetailEntity entity =  (StudyReportDetailEntity)v.getTag();
		// Entities without an id ignore every click, including taps on the recommend icon, which
		// still has a listener.
		if(entity.getId()!=null){
			if(v.getId()==R.id.layout_work){
				Intent intent = new Intent(context, PartWorkCommentActivity.class);
				intent.putExtra("id",((StudyReportDetailEntity)v.getTag()).getId());
				context.startActivity(intent);
			}else if(v.getId()==R.id.iv_recommended){
				// The tapped icon itself is handed to the task, so the task has the view and its
				// tag.
				new ChangeRecommendedStateTask(context).execute(v);
			}else if(v.getId()==R.id.layout_praise){
				StudyReportDetailEntity entity0 = (StudyReportDetailEntity)v.getTag();
				// Here v is the praise layout, so the icon and count found inside it are handed to
				// the task to update.
				new PraisePartWorkTask(context, 
						(ImageView)v.findViewById(R.id.iv_zan), 
						(TextView)v.findViewById(R.id.tv_zan)).execute(entity0.getId());
			}
		}
	}

}
