/*
 * Chooses the next screen when a textbook unit is tapped. redirectToPage first compares the
 * installed app version with the one the unit requires and opens an update dialog if needed.
 * Otherwise it looks for the unit's downloaded file for its id and version. It then either opens
 * exercise selection through redirectToExcrPage or starts the download activity. Long presses
 * start no navigation.
 */
package cn.com.tordavia.joyenglish.core.course.extend.listener;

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

public class CourseExtend51ClickListener extends EntityAdapterClickListener{

	public CourseExtend51ClickListener(BaseActivity context) {
		super(context);
		
	}

	@Override
	protected void redirectToPage(WrapDataEntity wrapEntity) {
		TextbookUnitEntity entity = (TextbookUnitEntity)wrapEntity.getData();
		String serverVersionStr = entity.getAppVersion();
		String localVersionStr = SystemUtils.getApkVersion(context);
		// The app must be upgraded. The local version is compared against the unit's appVersion,
		// and in that case no file is checked and no download starts.
		if(SystemUtils.isVersionUpgrade(localVersionStr, serverVersionStr)) {//app必须升级
			Intent detailIntent = new Intent(context, RequrieUpdateDialogActivity.class);
			context.startActivity(detailIntent);
		}else
		{
			Intent detailIntent;
			LogUtils.d(TAG, ""+SdCardUtils.checkSdCard());
			
			File destFile = FileUtils.getDescFile(context, entity.getId(), entity.getVersion());
			LogUtils.d(TAG, entity.getId() + "           "+entity.getVersion());
			LogUtils.d(TAG, ""+destFile);
			// Only an existing regular file counts as downloaded. A null result, a missing path or
			// a directory all lead to the download screen.
			if(destFile != null && destFile.exists() && destFile.isFile()){
				redirectToExcrPage(entity);
			}else {
				detailIntent = new Intent(context, DownloadTextbookUnitActivity.class);
				// The download screen receives the unit's id, version, zip URL, cover and name.
				// The name is sent both as name and as unitDescp.
				detailIntent.putExtra("id", entity.getId());
				detailIntent.putExtra("version", entity.getVersion());
				detailIntent.putExtra("zipUrl", entity.getFileUrl());
				String dir = FileUtils.getDescDir(context, entity.getId());
				// versionUpdate carries what checkOldDescFiles reports for this unit's directory,
				// given its id and current version.
				detailIntent.putExtra("versionUpdate", FileUtils.checkOldDescFiles(dir, entity.getId(), entity.getVersion()));
				detailIntent.putExtra("imageUrl", entity.getImageUrl());
				detailIntent.putExtra("name", entity.getName());
				detailIntent.putExtra("unitDescp", entity.getName());
				// Stored unit-part records for this unit id are cleared just before the download
				// screen opens.
				UserDbUtils.cleanUnitPart(context.getDbHelper().getUnitPartDao(), entity.getId());
				context.startActivity(detailIntent);
			}
		}
	}

	private void redirectToExcrPage(TextbookUnitEntity entity){
			// Exercise selection gets the id, the version and the unit name as its title.
			Intent detailIntent = new Intent(context, SelectTextbookExerciseActivity.class);
			detailIntent.putExtra("id", entity.getId());
			detailIntent.putExtra("version", entity.getVersion());
			detailIntent.putExtra("title", entity.getName());
			context.startActivity(detailIntent);
	}

	@Override
	protected boolean ItemLongRedirectToPage(WrapDataEntity entity) throws AppException {
		// Returning false means a long press starts no navigation from this listener.
		return false;
	}
}
