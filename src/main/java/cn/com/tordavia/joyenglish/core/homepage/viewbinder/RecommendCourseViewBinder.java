package cn.com.tordavia.joyenglish.core.homepage.viewbinder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.core.db.MessageBean;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.CourseExtendEntity;
import cn.com.tordavia.joyenglish.event.MessageReadEvent;
import cn.com.tordavia.joyenglish.ui.advanced.DownloadLevelReadingUnitActivity;
import cn.com.tordavia.joyenglish.ui.advanced.SelectLevelReadingExerciseActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.extend.CourseExtend51Activity;
import cn.com.tordavia.joyenglish.ui.extend.CourseExtend52Activity;
import cn.com.tordavia.joyenglish.ui.textbook.DownloadTextbookUnitActivity;
import cn.com.tordavia.joyenglish.ui.textbook.SelectTextbookExerciseActivity;
import cn.com.tordavia.joyenglish.ui.vip.RequrieUpdateDialogActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SystemUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds a recommended course row, shows a red dot while an unread notice for the course exists,
 * and opens the course by its type on click.
 */
public class RecommendCourseViewBinder extends EntityViewBinder implements
		View.OnClickListener {

	private BaseActivity context;
	private DatabaseHelper dbHelper;
	/**
	 * Notices of the TJKJ types, loaded once in the constructor and only read afterwards.
	 */
	private List<MessageBean> apiResult1 = new ArrayList<MessageBean>();

	private byte[] lock1 = new byte[0];

	public RecommendCourseViewBinder(BaseActivity context) {
		this.context = context;
		this.dbHelper = context.getDbHelper();
		apiResult1 = dbHelper.getMessageDao().findMsgByType(
				MessageHelper.TJKJ_NOTICE_TYPES, null);
	}

	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {
		CourseExtendEntity entity = (CourseExtendEntity) wrapEntity.getData();

		TextView textView1 = (TextView) v
				.findViewById(R.id.text_adapter_recommend_course_name);
		textView1.setText(entity.getTitle());

		TextView textView2 = (TextView) v
				.findViewById(R.id.text_adapter_recommend_course_summary);
		textView2.setText(entity.getSummary());

		ImageView imageView = (ImageView) v
				.findViewById(R.id.img_adapter_recommend_course_url);
		this.displayUriImage(imageView, entity.getTitleImage());

		View layout = v.findViewById(R.id.layout_adapter_recommend_course_btn);
		EntityViewBinder.viewOnClickListener(layout, entity, this);

		ImageView iv_red = (ImageView) v.findViewById(R.id.iv_red);
		int temp = 0;
		// The dot shows when any notice's bizId equals the course id; the loop stops at the first
		// match, so temp is only ever 0 or 1.
		for (int i = 0; i < apiResult1.size(); i++) {
			if (apiResult1.get(i).getBizId().equals(entity.getId())) {
				temp++;
				break;
			}
		}
		if (temp == 0) {
			iv_red.setVisibility(View.GONE);
		} else {
			iv_red.setVisibility(View.VISIBLE);
		}

		// 积分宝贝提示
		ImageView iv_cover = (ImageView) v.findViewById(R.id.iv_cover);
		TextView tv_time1 = (TextView) v.findViewById(R.id.tv_time1);
		TextView tv_time2 = (TextView) v.findViewById(R.id.tv_time2);
		// rateFlag wins over schoolMoneyRateFlag, and a null flag counts as false; a null stop
		// time is shown as 无.
		if (entity.getRateFlag() != null && entity.getRateFlag()) {
			LogUtils.e("####", "1");
			iv_cover.setBackgroundResource(R.drawable.ic_score_bean);
			tv_time1.setText("开始：" + entity.getStartTime());
			if (entity.getStopTime() == null) {
				tv_time2.setText("截止：无");
				tv_time2.setVisibility(View.VISIBLE);
			} else {
				tv_time2.setText("截止：" + entity.getStopTime());
				tv_time2.setVisibility(View.VISIBLE);
			}
		} else if (entity.getSchoolMoneyRateFlag() != null
				&& entity.getSchoolMoneyRateFlag()) {
			LogUtils.e("####", "2");
			iv_cover.setBackgroundResource(R.drawable.ic_score_bean_coin);
			tv_time1.setText("开始：" + entity.getStartTime());
			if (entity.getStopTime() == null) {
				tv_time2.setText("截止：无");
				tv_time2.setVisibility(View.VISIBLE);
			} else {
				tv_time2.setText("截止：" + entity.getStopTime());
				tv_time2.setVisibility(View.VISIBLE);
			}
		} else {
			LogUtils.e("####", "3");
			// Clearing the background removes a badge left by an earlier binding of the same view.
			iv_cover.setBackgroundResource(0);
			tv_time1.setText("发布：" + entity.getCreateTime());
			tv_time2.setVisibility(View.GONE);
		}
	}

	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
			Integer emptyUri, Integer onFail) {
		// Only the loading image is taken from the caller; an empty or failed URI always falls
		// back to extend_course_bg.
		return super.getDisplayImageOptions(onLoading,
				R.drawable.extend_course_bg, R.drawable.extend_course_bg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_adapter_recommend_course_btn) {
			CourseExtendEntity entity = (CourseExtendEntity) v.getTag();
			for (int i = 0; i < apiResult1.size(); i++) {
				if (apiResult1.get(i).getBizId().equals(entity.getId())) {
					// remove_kj needs the course id as an int, so a non-numeric id makes parseInt
					// throw before the notice is removed.
					synchronized (lock1) {
						context.getDbHelper()
								.getMessageDao()
								.remove_kj(Integer.parseInt(entity.getId()));
						// findViewById searches only the clicked layout and its children, so
						// iv_red must sit inside layout_adapter_recommend_course_btn to be hidden
						// here.
						v.findViewById(R.id.iv_red).setVisibility(View.GONE);
						EventBus.getDefault().post(MessageReadEvent.instance);
					}
					break;
				}
			}

			// Only types 2, 3 and 5 are handled; any other type does nothing after the notice is
			// cleared.
			switch (entity.getTypeId()) {
			case 2:
				String serverVersionStr = entity.getAppVersion();
				String localVersionStr = SystemUtils.getApkVersion(context);
				// When SystemUtils reports the server's app version as an upgrade over the
				// installed one, the update dialog opens instead of the course.
				if (SystemUtils.isVersionUpgrade(localVersionStr,
						serverVersionStr)) {
					Intent intent = new Intent(context, RequrieUpdateDialogActivity.class);
					context.startActivity(intent);
				} else {
					gotoExtend2(entity); 					
				}
				break;
			case 3:
				gotoExtend3(entity);
				break;
			case 5:
				gotoExtend5(entity);
				break;
			}
		}
	}
	
	private void gotoExtend5(CourseExtendEntity entity) {
		// Only view types 1 and 2 open a screen; any other value does nothing.
		if (entity.getViewType().intValue() == 1) {
			Intent intent = new Intent(context, CourseExtend51Activity.class);
			intent.putExtra("id", entity.getExtendId());
			intent.putExtra("menu", entity.getTitle());
			context.startActivity(intent);
		} else if (entity.getViewType().intValue() == 2) {
			Intent intent = new Intent(context, CourseExtend52Activity.class);
			intent.putExtra("id", entity.getExtendId());
			intent.putExtra("menu", entity.getTitle());
			context.startActivity(intent);
		}
	}
	
	private void gotoExtend3(CourseExtendEntity entity) {
	}

	// 判断课外学习是否需要更新
	private void gotoExtend2(CourseExtendEntity entity) {
		File descFile = FileUtils.getDescFile(context,
				entity.getExtendId() + "", entity.getVersion());
		// If the description file for this extendId and version is already on disk, the exercises
		// open directly; otherwise the download screen opens.
		if (descFile != null && descFile.exists() && descFile.isFile()) {
			redirectToExcrPage(entity);
		} else {
			if (entity.getViewType().intValue() == 1) {
				Intent intent = new Intent(context,
						DownloadTextbookUnitActivity.class);
				intent.putExtra("id", entity.getExtendId());
				intent.putExtra("version", entity.getVersion());
				intent.putExtra("zipUrl", entity.getUrl());
				intent.putExtra(
						"versionUpdate",
						FileUtils.checkOldDescFiles(
								FileUtils.getDescDir(context,
										entity.getId() + ""),
								entity.getId() + "", entity.getVersion()));
				intent.putExtra("imageUrl", entity.getTitleImage());
				intent.putExtra("name", entity.getTitle());
				intent.putExtra("unitDescp", entity.getSummary());
				context.startActivity(intent);
			} else if (entity.getViewType().intValue() == 2) {
				Intent intent = new Intent(context,
						DownloadLevelReadingUnitActivity.class);
				intent.putExtra("id", entity.getExtendId());
				intent.putExtra("version", entity.getVersion());
				intent.putExtra("zipUrl", entity.getUrl());
				intent.putExtra(
						"versionUpdate",
						FileUtils.checkOldDescFiles(
								FileUtils.getDescDir(context,
										entity.getId() + ""),
								entity.getId() + "", entity.getVersion()));
				intent.putExtra("imageUrl", entity.getTitleImage());
				intent.putExtra("name", entity.getTitle());
				intent.putExtra("unitDescp", entity.getSummary());
				context.startActivity(intent);
			}
		}
	}

	private void redirectToExcrPage(CourseExtendEntity entity) {
		if (entity.getViewType().intValue() == 1) {
			Intent intent = new Intent(context,
					SelectTextbookExerciseActivity.class);
			intent.putExtra("id", entity.getExtendId());
			intent.putExtra("version", entity.getVersion());
			context.startActivity(intent);
		} else if (entity.getViewType().intValue() == 2) {
			Intent intent = new Intent(context,
					SelectLevelReadingExerciseActivity.class);
			intent.putExtra("id", entity.getExtendId());
			intent.putExtra("version", entity.getVersion());
			context.startActivity(intent);
		}
	}

	protected void onEventMainThread(MessageReadEvent event) {
	}
}
