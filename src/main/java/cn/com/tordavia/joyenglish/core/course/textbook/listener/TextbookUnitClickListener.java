/*
 * Handles a tap on a textbook unit and chooses one of three outcomes: upgrade the app, open the
 * unit directly, or download it first. A saved description file for the unit's id and version
 * marks a complete download. When that file is absent, the unit's stored part records are cleared
 * and the download screen is started with the id, version, URLs and names it needs. Long presses
 * return false and start nothing.
 */
package cn.com.tordavia.joyenglish.core.course.textbook.listener;

import android.content.Intent;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.task.listener.EntityAdapterClickListener;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookUnitEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.textbook.DownloadTextbookUnitActivity;
import cn.com.tordavia.joyenglish.ui.textbook.SelectTextbookExerciseActivity;
import cn.com.tordavia.joyenglish.ui.vip.RequrieUpdateDialogActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SdCardUtils;
import cn.com.tordavia.joyenglish.utils.SystemUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import java.io.File;

public class TextbookUnitClickListener extends EntityAdapterClickListener {

	public TextbookUnitClickListener(BaseActivity context) {
		super(context);
	}

	@Override
	protected void redirectToPage(WrapDataEntity wrapEntity) {
		TextbookUnitEntity entity = (TextbookUnitEntity) wrapEntity.getData();
		String serverVersionStr = entity.getAppVersion();
		String localVersionStr = SystemUtils.getApkVersion(context);
		// A unit that needs a newer app version than the installed one leads to the upgrade dialog
		// instead of opening it.
		if (SystemUtils.isVersionUpgrade(localVersionStr, serverVersionStr)) {
			Intent intent = new Intent(context, RequrieUpdateDialogActivity.class);
			context.startActivity(intent);
		} else {
			LogUtils.d(TAG, ""+SdCardUtils.checkSdCard());
			File descFile = FileUtils.getDescFile(context, entity.getId(), entity.getVersion());
			LogUtils.d(TAG, entity.getId() + "           " + entity.getVersion());
			LogUtils.d(TAG, "" + descFile);
			LogUtils.d(TAG, descFile.exists() + "  " + descFile.isFile());
			// An existing description file for this id and version means the package was fully
			// downloaded and saved, so the exercise list opens directly.
			if (descFile != null && descFile.exists() && descFile.isFile()) {
				redirectToExcrPage(entity);
			}
			else {
				Intent intent = new Intent(context, DownloadTextbookUnitActivity.class);
				intent.putExtra("id", entity.getId());
				// versionUpdate carries the checkOldDescFiles result for this unit's description
				// directory, id and current version.
				intent.putExtra("versionUpdate", FileUtils.checkOldDescFiles(FileUtils.getDescDir(context, entity.getId()), entity.getId(), entity.getVersion()));
				intent.putExtra("version", entity.getVersion());
				intent.putExtra("zipUrl", entity.getFileUrl());
				intent.putExtra("imageUrl", entity.getImageUrl());
				intent.putExtra("name", entity.getName());
				intent.putExtra("unitDescp", entity.getTextbook().getName());
				
				// The unit's part records are cleared before the download screen starts.
				UserDbUtils.cleanUnitPart(context.getDbHelper().getUnitPartDao(), entity.getId());
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * Opens the exercise list with the unit id, its version and its name as the title.
	 */
	private void redirectToExcrPage(TextbookUnitEntity entity) {
		Intent intent = new Intent(context, SelectTextbookExerciseActivity.class);
		intent.putExtra("id", entity.getId());
		intent.putExtra("version", entity.getVersion());
		intent.putExtra("title", entity.getName());
		context.startActivity(intent);
	}
	
	@Override
	protected boolean ItemLongRedirectToPage(WrapDataEntity wrapEntity) throws AppException {
		return false;
	}
}
