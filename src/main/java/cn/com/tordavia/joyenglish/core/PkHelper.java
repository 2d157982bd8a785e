/*
 * UI helpers for PK challenges: filling a player card, showing dialogs that block or confirm a
 * challenge, and routing into a test, an accepted PK or a unit download. testOrPk looks for the
 * course description file and uses findPartFromXml to locate the part by section type and
 * sequence. It passes that part to checkPartAndGo, or falls back to DownloadPkUnitActivity when
 * the file or the part is missing. Dialog answers reach the calling activity's onActivityResult
 * under request codes 71, 72 and 73.
 */
package cn.com.tordavia.joyenglish.core;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalParser;
import cn.com.tordavia.joyenglish.core.pk.task.AcceptPkTask;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.UnitEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.OneBtnDialog;
import cn.com.tordavia.joyenglish.ui.dialog.YesNoDialog;
import cn.com.tordavia.joyenglish.ui.exercise.BaseExerciseActivity;
import cn.com.tordavia.joyenglish.ui.exercise.ExerciseActivity;
import cn.com.tordavia.joyenglish.ui.pk.DownloadPkUnitActivity;
import cn.com.tordavia.joyenglish.ui.pk.PKActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public abstract class PkHelper {
	private static final String TAG = PkHelper.class.getSimpleName();

	public static final int STATE_ACCEPT = 1;
	public static final int STATE_WAIT = 2;
	public static final int STATE_NOTFINISH = 3;
	public static final int STATE_GIVEUP = 4;
	public static final int STATE_WIN = 5;
	public static final int STATE_DRAW = 6;
	public static final int STATE_LOSE = 7;

	/**
	 * Fills a player card inside view, which must contain img_pk_score, img_pk_avatar, img_pk_sex
	 * and text_pk_name.
	 */
	public static void setPersonInfo(View view, Float score, String avatar, Integer sex, String
			userName, boolean vipFlag) {
		// The rank icon depends on the evaluation start flag. Flag 1 uses one scale, and flag 2
		// picks the VIP or non-VIP scale by vipFlag. Any other flag leaves the id at 0, which
		// hides the icon. A null score also hides it with INVISIBLE, so its space is kept.
		ImageView scoreView = ((ImageView) view.findViewById(R.id.img_pk_score));
		if (score != null) {
			int scoreResId = 0;
			if(ConfigHelper.getEvalStartFlag() == 1){
				scoreResId = EvalHelper.getInstance().getScoreRankResId(score);
			}else if(ConfigHelper.getEvalStartFlag() == 2){
				if(vipFlag){
					scoreResId = EvalHelper.getInstance().getScoreRankResIdVIP(score);
				}else{
					scoreResId = EvalHelper.getInstance().getScoreRankResIdNotVIP(score);
				}
			}
			if (scoreResId > 0) {
				scoreView.setImageResource(scoreResId);
				scoreView.setVisibility(View.VISIBLE);
			} else {
				scoreView.setVisibility(View.INVISIBLE);
			}
		} else {
			scoreView.setVisibility(View.INVISIBLE);
		}

		ImageView avatarView = (ImageView) view.findViewById(R.id.img_pk_avatar);
		if (!TextUtils.isEmpty(avatar)) {
			ImageLoaderHelper.displayImage(avatarView, avatar);
		} else {
			avatarView.setImageResource(R.drawable.widget_dface);
		}

		ImageView sexView = (ImageView) view.findViewById(R.id.img_pk_sex);
		// A sex value other than 1 or 2 leaves the icon's image and visibility unchanged; only
		// null hides it with GONE.
		if (sex != null) {
			// 1: 男, 2: 女
			if (sex.intValue() == 1) {
				sexView.setImageResource(R.drawable.user_sex_man);
				sexView.setVisibility(View.VISIBLE);
			} else if (sex.intValue() == 2) {
				sexView.setImageResource(R.drawable.user_sex_woman);
				sexView.setVisibility(View.VISIBLE);
			}
		} else {
			sexView.setVisibility(View.GONE);
		}

		TextView nameView = (TextView) view.findViewById(R.id.text_pk_name);
		// A null or empty name shows a blank but still visible label.
		if (!TextUtils.isEmpty(userName)) {
			nameView.setText(userName);
			nameView.setVisibility(View.VISIBLE);
		} else {
			nameView.setText("");
			nameView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The answer comes back to the activity's onActivityResult with request code 71.
	 */
	public static void showGiveupAlert(BaseActivity context) {
		Intent intent = new Intent(context, YesNoDialog.class);
		intent.putExtra("title", R.string.pk_giveup_title);
		intent.putExtra("content", context.getResources().getString(R.string.pk_giveup_alert));
		context.startActivityForResult(intent, 71);
	}

	/**
	 * Checks the daily PK allowance first and selfPass second, opening a one-button dialog for the
	 * first failure. Returns true only when both pass, and then no dialog is shown.
	 */
	public static boolean checkMyPkAvaliable(BaseActivity context, boolean selfPass) {
		boolean ok = false;
		if (!AppContext.getInstance().getLoginUserEntity().pkNumAvaliable()) {
			Intent intent = new Intent(context, OneBtnDialog.class);
			intent.putExtra("content", "今天发起PK " + AppContext.getInstance()
						.getLoginUserEntity().getMaxPkNum() + " 次机会已用完，\n明天再来吧~");
			context.startActivity(intent);
		} else if (!selfPass) {
			Intent intent = new Intent(context, OneBtnDialog.class);
			intent.putExtra("content", context.getString(R.string.pk_error_selfpass));
			context.startActivity(intent);
		} else {
			ok = true;
		}
		return ok;

	}


	/**
	 * Checks run in this order, and only the first failure shows a dialog: challenging oneself,
	 * daily allowance used up, selfPass false, oppPass false, pkFlag false. When all pass, a
	 * confirmation dialog opens under request code 72, carrying pkUserId and type 700002.
	 */
	public static void checkPkAvaliable(final BaseActivity context, boolean pkFlag, boolean
			selfPass, boolean oppPass, int pkUserId, String pkUserName) {
		if (AppContext.getLoginWxId() == pkUserId) {
			Intent intent = new Intent(context, OneBtnDialog.class);
			intent.putExtra("content", context.getString(R.string.pk_error_noself));
			context.startActivity(intent);
		} else if (!AppContext.getInstance().getLoginUserEntity().pkNumAvaliable()) {
			Intent intent = new Intent(context, OneBtnDialog.class);
			intent.putExtra("content", "今天发起PK " + AppContext.getInstance().getLoginUserEntity()
						.getMaxPkNum() + " 次机会已用完，\n明天再来吧~");
			context.startActivity(intent);
		} else if (!selfPass) {
			Intent intent = new Intent(context, OneBtnDialog.class);
			intent.putExtra("content", context.getString(R.string.pk_error_selfpass));
			context.startActivity(intent);
		} else if (!oppPass) {
			Intent intent = new Intent(context, OneBtnDialog.class);
			intent.putExtra("content", context.getString(R.string.pk_error_opppass));
			context.startActivity(intent);
		} else if (!pkFlag) {
			Intent intent = new Intent(context, OneBtnDialog.class);
			intent.putExtra("content", context.getString(R.string.pk_error_pking));
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, YesNoDialog.class);
			intent.putExtra("title", R.string.pk_pkdialog_title);
			intent.putExtra("pkUserId", pkUserId);
			intent.putExtra("type", 700002);
			intent.putExtra("content", "你确定要和 " + pkUserName + " PK吗？\n注意:中途退出会记0分哦~");
			context.startActivityForResult(intent, 72);
		}
	}

	/**
	 * Returns false only for a null part, which lets testOrPk fall back to downloading. With
	 * testFlag, a warm-up ExerciseActivity opens under request code 73; otherwise an AcceptPkTask
	 * runs with pkId.
	 */
	public static boolean checkPartAndGo(BaseActivity context, PartyEntity part, int pkId,
	                                     boolean testFlag) {
		boolean ok = false;
		if (null != part) {
			ok = true;

			if (testFlag) {
				// 去测试
				Intent intent = new Intent(context, ExerciseActivity.class);
				intent.putExtra("part", part);
				intent.putExtra("warmUp", true);
				intent.putExtra("pkId", pkId);
				context.startActivityForResult(intent, 73);
			} else {
				// 接受Pk
				new AcceptPkTask(context, part).execute(pkId);
			}
		}
		return ok;
	}

	/**
	 * Returns the first parsed part whose type and index equal the record's section type and
	 * sequence. Example: section type 2 with sequence 3 matches the part where getType() is 2 and
	 * getIndex() is 3. No match gives null; any exception, such as a parse failure or a null
	 * section field, is logged and also gives null.
	 */
	public static PartyEntity findPartFromXml(BaseActivity context, File descFile, PkInfoEntity
			entity) {
		try {
			UnitEntity unitEntity = EvalParser.parseUnitFromXml(context, new
					FileInputStream(descFile));
			List<PartyEntity> plist = unitEntity.getAllParts();
			// The stored parts are rewritten before the search, so they follow the file even when
			// no part matches.
			UserDbUtils.cleanAndCreateUnitPart(context.getDbHelper().getUnitPartDao(), entity
					.getCourseId(), plist);
			for (PartyEntity pe : plist) {
				if (pe.getType() == entity.getSectionType().intValue() && pe.getIndex() ==
						entity.getSectionSeq().intValue()) {
					return pe;
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
		return null;
	}

	/**
	 * Only an existing regular description file for this course version is tried; when
	 * checkPartAndGo returns true, the method ends here.
	 */
	public static void testOrPk(BaseActivity context, PkInfoEntity entity, boolean testFlag) {
		File descFile = FileUtils.getDescFile(context, entity.getCourseId(), entity.getVersion());
		if (descFile.exists() && descFile.isFile()) {
			// 解析描述文件
			PartyEntity part = findPartFromXml(context, descFile, entity);

			if (checkPartAndGo(context, part, entity.getId(), testFlag)) {
				return;
			}
		}

		// Fallback for a missing file or unmatched part: the stored parts for the course are
		// cleared, and the download screen gets the whole record, its course fields and testFlag.
		Intent intent = new Intent(context, DownloadPkUnitActivity.class);
		intent.putExtra("pkId", entity.getId());
		intent.putExtra("result", entity);
		intent.putExtra("id", entity.getCourseId());
		intent.putExtra("version", entity.getVersion());
		intent.putExtra("zipUrl", entity.getFileUrl());
		intent.putExtra("imageUrl", entity.getCourseImage());
		intent.putExtra("name", entity.getCourseName());
		intent.putExtra("testFlag", testFlag);
		UserDbUtils.cleanUnitPart(context.getDbHelper().getUnitPartDao(), entity.getCourseId());
		context.startActivity(intent);
	}

	// 去PK
	public static void gotoPk(BaseActivity context, PartyEntity part, int pkId) {
		// The result arrives under BaseExerciseActivity.REQUEST_CODE_EVALALL rather than one of
		// the PK dialog codes.
		Intent intent = new Intent(context, PKActivity.class);
		intent.putExtra("part", part);
		intent.putExtra("pkId", pkId);
		context.startActivityForResult(intent, BaseExerciseActivity.REQUEST_CODE_EVALALL);
	}
}
