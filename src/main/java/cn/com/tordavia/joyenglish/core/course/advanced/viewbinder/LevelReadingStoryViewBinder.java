package cn.com.tordavia.joyenglish.core.course.advanced.viewbinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.course.advanced.listener.StoryExerciseListener;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.levelread.StoryDetailEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * Renders one story of the graded-reading path: its name in the story colour, its picture, the
 * lock, the progress and the reward icon. sn is the list position: odd rows use
 * adapter_levelreading_story1, even rows adapter_levelreading_story2. A story is open once its
 * passFlag is set (the load task always sets it on the first story); a tap on its round picture
 * goes to StoryExerciseListener.
 */
public class LevelReadingStoryViewBinder extends EntityViewBinder {

	private BaseActivity context;
	private StoryExerciseListener storyListener;

	public LevelReadingStoryViewBinder(BaseActivity context) {
		this.context = context;
		this.storyListener = new StoryExerciseListener(context);
	}

	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
		StoryDetailEntity entity = (StoryDetailEntity) wrapEntity.getData();
		// The listener checks isEnabled before it opens the exercise.
		entity.setEnabled(entity.getPassFlag());

		View roundView;
		ImageView imageView;
		ImageView lockView;
		ImageView rewardView;
		TextView nameText;
		TextView progressText;
		if (wrapEntity.getSn() % 2 == 1) {
			roundView = v.findViewById(R.id.layout_adapter_levelreading_story_roundimg1);
			imageView = (ImageView) v.findViewById(R.id.img_adapter_levelreading_story_url1);
			lockView = (ImageView) v.findViewById(R.id.img_adapter_levelreading_story_lock1);
			rewardView = (ImageView) v.findViewById(R.id.img_adapter_levelreading_story_reward1);
			nameText = (TextView) v.findViewById(R.id.text_adapter_levelreading_story_name1);
			progressText = (TextView) v.findViewById(R.id.text_adapter_levelreading_story_progress1);
		} else {
			roundView = v.findViewById(R.id.layout_adapter_levelreading_story_roundimg2);
			imageView = (ImageView) v.findViewById(R.id.img_adapter_levelreading_story_url2);
			lockView = (ImageView) v.findViewById(R.id.img_adapter_levelreading_story_lock2);
			rewardView = (ImageView) v.findViewById(R.id.img_adapter_levelreading_story_reward2);
			nameText = (TextView) v.findViewById(R.id.text_adapter_levelreading_story_name2);
			progressText = (TextView) v.findViewById(R.id.text_adapter_levelreading_story_progress2);
		}

		// getColor holds a colour resource id from SelectLevelReadingExerciseActivity.colors.
		int color = context.getResources().getColor(entity.getColor());
		EntityViewBinder.textValue(nameText, entity.getName());
		if (nameText != null) {
			nameText.setTextColor(color);
		}
		if (roundView != null) {
			roundView.setBackgroundColor(color);
		}

		// 章节图片（单元包中的本地文件）
		EntityViewBinder.diaplayLocalImage(imageView, entity.getImageFile(), R.drawable.course_background);

		// 未开放的章节显示锁
		EntityViewBinder.viewVisibility(lockView, entity.isEnabled() ? View.INVISIBLE : View.VISIBLE);

		EntityViewBinder.textValue(progressText, entity.getProgress() + "%");

		// 奖励加倍图标: either flag shows it, null counts as unset.
		if ((entity.getRateFlag() != null && entity.getRateFlag())
				|| (entity.getSchoolMoneyRateFlag() != null && entity.getSchoolMoneyRateFlag())) {
			EntityViewBinder.viewVisibility(rewardView, View.VISIBLE);
			EntityViewBinder.imageResourceId(rewardView, R.drawable.ic_encourgement_new);
		} else {
			EntityViewBinder.viewVisibility(rewardView, View.GONE);
		}

		// The round picture carries the story as its tag for StoryExerciseListener.
		EntityViewBinder.viewOnClickListener(roundView, entity, storyListener);
	}
}
