/*
 * Renders one student's part-work entry in a teacher's statistics list and handles taps on it.
 * renderEntity fills the score rank image, the counts, the name, a rounded duration and the
 * avatar. It then chooses which areas are clickable from the entry's id, praise flag and recommend
 * flag, and resets the playback indicator. onClick starts a praise task, opens the comment screen,
 * or passes the recommend icon to ChangeRecommendedStateTask. The play area goes to the supplied
 * RecordPlayListener instead of this binder.
 */
package cn.com.tordavia.joyenglish.core.teacher.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.more.task.ChangeRecommendedStateTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.PraisePartWorkTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;

import java.math.BigDecimal;

public class TeacherPartStatsViewBinder extends EntityViewBinder implements View.OnClickListener {

	private BaseActivity context;
	/**
	 * Receives clicks on the play area, which is wired only for entries with a non-null id.
	 */
	private RecordPlayListener playListener;

	public TeacherPartStatsViewBinder(BaseActivity context, RecordPlayListener playListener) {
		this.context = context;
		this.playListener = playListener;
	}

	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
		PartWorkEntity entity = (PartWorkEntity) wrapEntity.getData();
		v.setTag(entity);

		ImageView imageScore = (ImageView) v.findViewById(R.id.img_adapter_teacher_part_stats_score);
		// EvalHelper maps the numeric score to a rank drawable.
		imageScore.setImageResource(EvalHelper.getInstance().getScoreRankResId(entity.getScore()));

		TextView listenCountView = (TextView) v.findViewById(R.id.text_adapter_teacher_part_stats_listencount);
		// Null counts show as 0, and the "" prefix keeps an Integer from being read as a string
		// resource id; the three counts below follow the same rule.
		listenCountView.setText(entity.getListenerCount() == null ? "0" : "" + entity.getListenerCount());

		TextView readCountView = (TextView) v.findViewById(R.id.text_adapter_teacher_part_stats_readcount);
		readCountView.setText(entity.getReadCount() == null ? "0" : "" + entity.getReadCount());
		
		TextView praiseCountView = (TextView) v.findViewById(R.id.text_adapter_teacher_part_stats_datalist_zan);
		praiseCountView.setText(entity.getPraiseCount() == null ? "0" : "" + entity.getPraiseCount());
		
		TextView commentCountView = (TextView) v.findViewById(R.id.text_adapter_teacher_part_stats_datalist_pinglu);
		commentCountView.setText(entity.getCommentCount() == null ? "0" : "" + entity.getCommentCount());

		TextView nameView = (TextView) v.findViewById(R.id.text_adapter_teacher_part_stats_datalist_name);
		nameView.setText(entity.getName());

		TextView durationView = (TextView) v.findViewById(R.id.text_adapter_teacher_part_stats_duration);
		// The value is divided by 1000 and rounded half up to a whole number shown with a trailing
		// double quote, so 2500 gives 2.5, then 3", and 2499 gives 2".
		durationView.setText(String.format("%d\"", new BigDecimal(entity.getDurationVal() / 1000d).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));

		ImageView avatarView = (ImageView) v.findViewById(R.id.img_adapter_teacher_part_stats_datalist_avatar);
		// An empty or null avatar URL falls back to the default face drawable.
		if (!TextUtils.isEmpty(entity.getAvatar())) {
			displayUriImage(avatarView, entity.getAvatar());
		} else {
			avatarView.setImageResource(R.drawable.widget_dface);
		}

		View rootLayout = v.findViewById(R.id.layout_teacher_part_stats);
		viewOnClickListener(rootLayout, entity, this);
		
		View praiseLayout = v.findViewById(R.id.layout_teacher_part_stats_datalist_praise);
		ImageView praiseImageView = (ImageView) v.findViewById(R.id.img_adapter_teacher_part_stats_datalist_zan);
		// An already praised entry shows the pressed icon and loses its click handler, so this row
		// cannot praise it twice; a null flag counts as not praised.
		if (entity.getPraiseFlag() != null && entity.getPraiseFlag()) {
			praiseImageView.setImageResource(R.drawable.zan_p);
			praiseLayout.setOnClickListener(null);
		} else {
			praiseImageView.setImageResource(R.drawable.zan);
			viewOnClickListener(praiseLayout, entity, this);
		}
		// This must come after the listeners above: entries with no id or id 0 can be neither
		// praised nor opened for comments.
		if (entity.getId() == null || entity.getId() == 0) {
			praiseLayout.setOnClickListener(null);
			rootLayout.setOnClickListener(null);
		}

		View playLayout = v.findViewById(R.id.layout_adapter_teacher_part_stats_play);
		View recommendedLayout = v.findViewById(R.id.layout_teacher_part_stats_datalist_recommended);
		ImageView recommendedImage = (ImageView) recommendedLayout.findViewById(R.id.img_adapter_recommended);
		// A null id marks the default answer. Play stays hidden but keeps its space, and recommend
		// shows the plain icon with no handler. Id 0 does not take this path, so such rows still
		// get play and recommend handlers.
		if (entity.getId() == null) {// 默认答案
			playLayout.setVisibility(View.INVISIBLE);
			playLayout.setOnClickListener(null);
			recommendedLayout.setOnClickListener(null);
			recommendedImage.setImageResource(R.drawable.tuijian);
		} else {
			playLayout.setVisibility(View.VISIBLE);
			viewOnClickListener(playLayout, entity, playListener);
			
			// A null flag disables clicks but leaves the icon as it was before; true and false
			// both stay clickable and differ only in the icon.
			if (entity.getRecommendFlag() == null) {
				recommendedLayout.setOnClickListener(null);
			} else if (entity.getRecommendFlag()) {
				viewOnClickListener(recommendedLayout, entity, this);
				recommendedImage.setImageResource(R.drawable.tuijian_p);
			} else {
				viewOnClickListener(recommendedLayout, entity, this);
				recommendedImage.setImageResource(R.drawable.tuijian);
			}
		}

		// Every render hides the progress bar, shows the idle voice frame and clears the voice
		// image tag, so no row starts out looking like it is playing.
		View probar = v.findViewById(R.id.probar_adapter_teacher_part_stats);
		viewVisibility(probar, View.GONE);
		ImageView voiceImage = (ImageView)v.findViewById(R.id.img_adapter_teacher_part_stats_voice);
		imageResourceId(voiceImage, R.drawable.voice_playing_f3);
		voiceImage.setTag(null);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_teacher_part_stats_datalist_praise) {// 赞
			// The praise icon and count views are found inside the tapped praise layout and passed
			// to the task, which runs with the entry id.
			ImageView zanImg = (ImageView) v.findViewById(R.id.img_adapter_teacher_part_stats_datalist_zan);
			PartWorkEntity entity = (PartWorkEntity) v.getTag();
			new PraisePartWorkTask(context, zanImg, (TextView) v.findViewById(R.id.text_adapter_teacher_part_stats_datalist_zan)).execute(entity.getId());
		} else if (v.getId() == R.id.layout_teacher_part_stats) {// 评论 
			PartWorkEntity entity = (PartWorkEntity) v.getTag();
			// This local shadows the context field; the tapped view's own context starts the
			// comment activity.
			Context context = v.getContext();
			Intent intent = new Intent(context, PartWorkCommentActivity.class);
			intent.putExtra("id", entity.getId());
			context.startActivity(intent);
		} else if (v.getId() == R.id.layout_teacher_part_stats_datalist_recommended) {// 推荐用
			ImageView recommendedImage = (ImageView) v.findViewById(R.id.img_adapter_recommended);
			// The entry is copied from the layout's tag onto the icon, because the task receives
			// only the ImageView.
			recommendedImage.setTag(v.getTag());
			new ChangeRecommendedStateTask(context).execute(recommendedImage);
		}
	}

}
