/*
 * Binds one row of a work list to a PartWorkEntity, showing its title, cover, score-rank badge,
 * date, and praise and comment counts. Clicks are routed by the logged-in user's role, by whether
 * the work belongs to wxId, and by the entity's visibleFlag. When visibleFlag is true the row is
 * in selection mode, and most touch areas go to the shared clickListener. That listener toggles
 * the entity's check flag, capped by a count stored under the preference key
 * "check_myworklist_10", and sends message 10102 to the handler given to the constructor. In the
 * other mode, clicks go to playListener, the share dialog, the recommend task in onClick, or a
 * praise task.
 */
package cn.com.tordavia.joyenglish.core.more.viewbinder;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.more.task.ChangeRecommendedStateTask;
import cn.com.tordavia.joyenglish.core.more.task.ChangeShareStateTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.partwork.ranklist.task.PraisePartWorkTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.ShareToDialog_MyWork;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>
 * Description: 我的作品页面View管理器
 * </p>
 */
public class MyWorkListBinder extends EntityViewBinder implements View.OnClickListener {

	/**
	 * Only consulted when the eval start flag is 2, the row's owner is not the logged-in user, and
	 * the logged-in user is not VIP; it then picks the VIP or non-VIP score ranking.
	 */
	private boolean mVipFlag = false;  // true表示作品所属用户为VIP用户   false表示作品所属用户不是VIP用户
	private BaseActivity context;
	/**
	 * Cap compared with the stored int under "check_myworklist_10": clickListener refuses to
	 * toggle once the stored value is >= num, and renderEntity attaches clickListener to the
	 * checkbox only while it is <= num.
	 */
	private int num = 10;
	private RecordPlayListener playListener;
	/**
	 * Owner id of the listed works; it is compared with the login user's wxId (students) or the
	 * current baby's wxId (other non-teacher roles) to decide whether the share view appears and
	 * which VIP flag grades the score.
	 */
	private int wxId;
	public MyWorkListBinder(BaseActivity context, RecordPlayListener playListener, final Handler handler, boolean vipFlag, int wxid) {
		this.context = context;
		this.playListener = playListener;
		this.mVipFlag = vipFlag;
		this.wxId = wxid;

		// Shared by every row; it reads the PartWorkEntity from the clicked view's tag, so each
		// view it is attached to must carry that entity as its tag.
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PartWorkEntity entity = (PartWorkEntity) v.getTag();
				// Read on every click rather than cached, so a count stored elsewhere takes effect
				// at once.
				int ii = SpfUtils.getInt(context, "check_myworklist_10");
				// At the cap the flag is forced to false instead of toggled, and the handler is
				// still notified so the list can refresh.
				if (ii >= num) {
					entity.setCheckFlag(false);
					handler.sendEmptyMessage(10102);
					return;
				}
				// A null flag counts as unchecked, so null becomes true, true becomes false and
				// false becomes true.
				entity.setCheckFlag(entity.getCheckFlag() != null && entity.getCheckFlag() ? false : true);
				handler.sendEmptyMessage(10102);
			}
		};
	}

	private View.OnClickListener clickListener;

	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
		final PartWorkEntity myWorkEntity = (PartWorkEntity) wrapEntity.getData();
		v.setTag(myWorkEntity);

		TextView tvMyWorkTitle = (TextView) v.findViewById(R.id.item_more_mywork_title);
		tvMyWorkTitle.setText(myWorkEntity.getTitle());

		View playLayout = v.findViewById(R.id.layout_more_mywork_list_play);

		PartWorkEntity idEntity = new PartWorkEntity();
		idEntity.setId(myWorkEntity.getId());

		// 教材封面
		ImageView imgPartPic = (ImageView) v.findViewById(R.id.img_adapter_textbook_url);
		if (StringUtils.isEmpty(myWorkEntity.getImageUrl())) {
			imgPartPic.setImageResource(R.drawable.danci_icon);
		} else {
			ImageLoaderHelper.displayImage(imgPartPic, myWorkEntity.getImageUrl());
		}
		View vwShare = v.findViewById(R.id.item_more_mywork_vw_share);
		vwShare.setTag(myWorkEntity);
		ImageView shareImg = (ImageView) v.findViewById(R.id.item_more_mywork_img_share);
		TextView shareText = (TextView) v.findViewById(R.id.item_more_mywork_share);

		ImageView ivScore = (ImageView) v.findViewById(R.id.item_more_mywork_score);
		// Stays 0 when the eval start flag is neither 1 nor 2, and that 0 is what gets passed to
		// setImageResource.
		int scoreRankResId = 0;
		// Flag 1 uses one ranking table for everybody, regardless of VIP state.
		if (ConfigHelper.getEvalStartFlag() == 1) {
			scoreRankResId = EvalHelper.getInstance().getScoreRankResId(myWorkEntity.getScore());
		} else if (ConfigHelper.getEvalStartFlag() == 2) {
			//如果为自己评测
			if (wxId == AppContext.getInstance().getLoginUserEntity().getWxId()) {

				// Own work: the logged-in user's VIP flag decides, and a null flag counts as
				// non-VIP.
				if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
					scoreRankResId = EvalHelper.getInstance().getScoreRankResIdVIP(myWorkEntity.getScore());
				} else {
					scoreRankResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(myWorkEntity.getScore());
				}

			} else {
				// 登录用户不是VIP时，按照 mVipFlag 的值为准
				if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
					// Someone else's work viewed by a VIP user always uses the VIP ranking,
					// whatever mVipFlag says.
					scoreRankResId = EvalHelper.getInstance().getScoreRankResIdVIP(myWorkEntity.getScore());
				} else {
					if (mVipFlag) {
						scoreRankResId = EvalHelper.getInstance().getScoreRankResIdVIP(myWorkEntity.getScore());
					} else {
						scoreRankResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(myWorkEntity.getScore());
					}
				}

			}

		}
		System.out.println("他人的mVipFlag==" + mVipFlag);
		ivScore.setImageResource(scoreRankResId);
		// 日期得分标签页
		Date dt = new Date(myWorkEntity.getTime());
		Date now = new Date(); // 现在的系统时间
		// 初始化日历时间
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(dt);
		// 日
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// 月
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		TextView txtDay = (TextView) v.findViewById(R.id.item_more_mywork_day);
		TextView txtMonth = (TextView) v.findViewById(R.id.item_more_mywork_month);
		TextView txtYear = (TextView) v.findViewById(R.id.item_more_mywork_year);

		txtDay.setText(Integer.toString(day));
		txtMonth.setText(EvalHelper.CHINESE_NUMBER[month - 1] + "月");
		@SuppressWarnings("deprecation")
		int value = dt.getYear();
		// Date.getYear returns the year minus 1900 for both dates, so equal values mean the same
		// calendar year and the year label is hidden.
		if (value == now.getYear()) { // 如果是当年的，则不显示年份
			txtYear.setVisibility(View.GONE);
		} else
		{
			txtYear.setText(Integer.toString(year) + "年");
			txtYear.setVisibility(View.VISIBLE);
		}
		// 设置点赞数和评论数
		TextView txtPraiseCount = (TextView) v.findViewById(R.id.item_more_mywork_praise_count);
		// A null count is shown as "0" instead of the text "null".
		txtPraiseCount.setText(myWorkEntity.getPraiseCount() == null ? "0" : myWorkEntity.getPraiseCount().toString());

		TextView txtCommentCount = (TextView) v.findViewById(R.id.item_more_mywork_comment_count);
		txtCommentCount.setText(myWorkEntity.getCommentCount() == null ? "0" : myWorkEntity.getCommentCount().toString());

		// 设置按钮
		ImageView imageView1 = (ImageView) v.findViewById(R.id.img_more_mywork_list_play);
		// Every bind resets the play button to its idle icon and hides the progress bar and mask.
		imageBackgroundResId(imageView1, R.drawable.ic_audio_play);
		viewVisibility(v.findViewById(R.id.probar_more_mywork_list), View.GONE);
		viewVisibility(v.findViewById(R.id.img_more_mywork_list_mask), View.GONE);

		ImageView recommendedImg = (ImageView) v.findViewById(R.id.item_more_mywork_comment_recommended);
		// Only teachers get a clickable recommend icon, which goes to this.onClick and
		// ChangeRecommendedStateTask; its image shows the current recommend flag. Other roles get
		// the icon hidden and its listener removed.
		if (AppContext.getInstance().getLoginUserEntity().isTeacher()) {

			viewOnClickListener(recommendedImg, myWorkEntity, this);

			if (myWorkEntity.getRecommendFlag() != null && myWorkEntity.getRecommendFlag()) {
				// 设置背景图片
				imageResourceId(recommendedImg, R.drawable.tuijian_p);
			} else {
				// 设置背景图片
				imageResourceId(recommendedImg, R.drawable.tuijian);
			}
		} else {
			recommendedImg.setVisibility(View.GONE);
			recommendedImg.setOnClickListener(null);
		}

		// The avatar and wxId sent to the share dialog come from the student, or for parents from
		// the current baby; for any other role both extras are null. The work id is passed as a
		// string.
		vwShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = myWorkEntity.getId();
				String avatar = null;
				String sharedWxId = null;
				if (AppContext.getInstance().getLoginUserEntity().isStudent()) {
					avatar = AppContext.getInstance().getLoginUserEntity().getCurAvatar();
					sharedWxId = String.valueOf(AppContext.getInstance().getLoginUserEntity().getWxId());
				} else if (AppContext.getInstance().getLoginUserEntity().isParents()) {
					avatar = AppContext.getCurrentBaby().getAvatar();
					sharedWxId = String.valueOf(AppContext.getCurrentBaby().getWxId());
				}
				Intent intent = new Intent(context, ShareToDialog_MyWork.class);
				intent.putExtra("id", String.valueOf(id));
				intent.putExtra("avatar", avatar);
				intent.putExtra("sharedWxId", sharedWxId);
				context.startActivity(intent);
			}
		});

		CheckBox cb_check = (CheckBox) v.findViewById(R.id.cb_check);
		// Teachers never see the share view. A student in selection mode sees the checkbox without
		// share; otherwise share appears only on the student's own works. Other roles see share
		// only when wxId matches the current baby.
		if (AppContext.getInstance().getLoginUserEntity().isTeacher()) {
			vwShare.setVisibility(View.GONE);
		} else if (AppContext.getInstance().getLoginUserEntity().isStudent()) {
			if (myWorkEntity.getVisibleFlag() != null) {
				if (myWorkEntity.getVisibleFlag()) {
					cb_check.setVisibility(View.VISIBLE);
					vwShare.setVisibility(View.GONE);
				} else {
					cb_check.setVisibility(View.GONE);
					if (wxId == AppContext.getInstance().getLoginUserEntity().getWxId()) {
						vwShare.setVisibility(View.VISIBLE);
					} else {
						vwShare.setVisibility(View.GONE);
					}
				}
			} else {
				cb_check.setVisibility(View.GONE);
				if (wxId == AppContext.getInstance().getLoginUserEntity().getWxId()) {
					vwShare.setVisibility(View.VISIBLE);
				} else {
					vwShare.setVisibility(View.GONE);
				}
			}
		} else {
			if (wxId == AppContext.getCurrentBaby().getWxId()) {
				vwShare.setVisibility(View.VISIBLE);
			} else {
				vwShare.setVisibility(View.GONE);
			}
		}
		// A null check flag shows as unchecked.
		if (myWorkEntity.getCheckFlag() != null) {
			if (myWorkEntity.getCheckFlag()) {
				cb_check.setChecked(true);
			} else {
				cb_check.setChecked(false);
			}
		} else {
			cb_check.setChecked(false);
		}

		int ii = SpfUtils.getInt(context, "check_myworklist_10");
		if (ii <= num) {
			viewOnClickListener(cb_check, myWorkEntity, clickListener);
		}

		View ll_top = v.findViewById(R.id.ll_top);

		// In selection mode the top area also toggles selection, through the same entity tag.
		if (myWorkEntity.getVisibleFlag() != null && myWorkEntity.getVisibleFlag()) {
			viewOnClickListener(ll_top, myWorkEntity, clickListener);
		}
		
		// 设置播放录音的点击事件
		if (myWorkEntity.getVisibleFlag() != null) {
			if (myWorkEntity.getVisibleFlag()) {
				viewOnClickListener(playLayout, myWorkEntity, clickListener);
			} else {
				viewOnClickListener(playLayout, myWorkEntity, playListener);
			}
		} else {
			viewOnClickListener(playLayout, myWorkEntity, playListener);
		}
		// 点赞按钮
		ViewGroup zanLayout = (ViewGroup) v.findViewById(R.id.img_myworklist_zan_ll);
		ImageView imgPraise = (ImageView) zanLayout.findViewById(R.id.img_myworklist_zan);
		// 回调函数传递
		zanLayout.setTag(v);
		// Already praised: the filled icon is shown, and setEnabled(false) stops the layout from
		// taking clicks.
		if (myWorkEntity.getPraiseFlag() != null && myWorkEntity.getPraiseFlag()) { // 已经点赞，点击时无反应
			imgPraise.setImageResource(R.drawable.zan_p);
			viewOnClickListener(zanLayout, myWorkEntity, clickListener);
			zanLayout.setEnabled(false);
		} else if (null != myWorkEntity.getVisibleFlag()) {
			if (myWorkEntity.getVisibleFlag()) {
				viewOnClickListener(zanLayout, myWorkEntity, clickListener);
			} else {
				imgPraise.setImageResource(R.drawable.zan);
				// The listener re-checks the praise flag at click time and only then starts
				// PraisePartWorkTask with the work id, handing it the icon and count views to
				// update.
				viewOnClickListener(zanLayout, new View.OnClickListener() {
					public void onClick(View v) {

						if (Boolean.TRUE.equals(myWorkEntity.getPraiseFlag())) {
							return;
						}
						ImageView imgPraise = (ImageView) v.findViewById(R.id.img_myworklist_zan);
						TextView textPraiseCount = (TextView) v.findViewById(R.id.item_more_mywork_praise_count);
						// 发赞请求
						new PraisePartWorkTask(context, imgPraise, textPraiseCount).execute(myWorkEntity.getId()); // 参数为作品id
					}
				});
				zanLayout.setEnabled(true);
			}
		} else {
			imgPraise.setImageResource(R.drawable.zan);
			viewOnClickListener(zanLayout, new View.OnClickListener() {
				public void onClick(View v) {

					if (Boolean.TRUE.equals(myWorkEntity.getPraiseFlag())) {
						return;
					}
					ImageView imgPraise = (ImageView) v.findViewById(R.id.img_myworklist_zan);
					TextView textPraiseCount = (TextView) v.findViewById(R.id.item_more_mywork_praise_count);
					// 发赞请求
					new PraisePartWorkTask(context, imgPraise, textPraiseCount).execute(myWorkEntity.getId()); // 参数为作品id
				}
			});
			zanLayout.setEnabled(true);
		}

	}

	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
		// Ignores its arguments: no loading placeholder, and widget_dface for both an empty URI
		// and a failed load.
		return super.getDisplayImageOptions(null, R.drawable.widget_dface, R.drawable.widget_dface);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_more_mywork_vw_share) {
			ChangeShareStateTask task = new ChangeShareStateTask(context);
			task.execute(v);
		} else if (v.getId() == R.id.item_more_mywork_comment_recommended) {
			ChangeRecommendedStateTask task = new ChangeRecommendedStateTask(context);
			task.execute(v);
		}
	}

}
