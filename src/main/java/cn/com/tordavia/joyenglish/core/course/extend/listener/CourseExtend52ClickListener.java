/*
 * Chooses the next screen when a level-reading unit is tapped. It follows the same version-check
 * and download-or-open flow as the textbook unit listener, but uses the level-reading download and
 * exercise screens. After the version check there is an extra gate. A unit whose passFlag is false
 * only gets a short toast, so a locked unit is never downloaded or opened. Long presses start no
 * navigation.
 */
package cn.com.tordavia.joyenglish.core.course.extend.listener;

import android.content.Intent;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.task.listener.EntityAdapterClickListener;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookUnitEntity;
import cn.com.tordavia.joyenglish.ui.advanced.DownloadLevelReadingUnitActivity;
import cn.com.tordavia.joyenglish.ui.advanced.SelectLevelReadingExerciseActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.RequrieUpdateDialogActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SdCardUtils;
import cn.com.tordavia.joyenglish.utils.SystemUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import java.io.File;

public class CourseExtend52ClickListener extends EntityAdapterClickListener{

	public CourseExtend52ClickListener(BaseActivity context) {
		super(context);
	}

	@Override
	protected void redirectToPage(WrapDataEntity wrapEntity) {
		TextbookUnitEntity entity = (TextbookUnitEntity)wrapEntity.getData();
		String serverVersionStr = entity.getAppVersion();
		String localVersionStr = SystemUtils.getApkVersion(context);
		// The app must be upgraded before this unit can be used. In that case the pass flag and
		// the files are not checked.
		if(SystemUtils.isVersionUpgrade(localVersionStr, serverVersionStr)) {//app必须升级
			Intent detailIntent = new Intent(context, RequrieUpdateDialogActivity.class);
			context.startActivity(detailIntent);
		}else
		{
			// A unit not yet passed stops here with a toast, so neither the file check nor the
			// download screen is reached.
			if(entity.isPassFlag()){
				Intent detailIntent ;
				
				LogUtils.d(TAG, ""+SdCardUtils.checkSdCard());
				
				File destFile = FileUtils.getDescFile(context, entity.getId(), entity.getVersion());
				LogUtils.d(TAG, entity.getId() + "           "+entity.getVersion());
				LogUtils.d(TAG, ""+destFile);
				// Only an existing regular file at the unit's expected path for this version opens
				// the exercises. A null, missing or non-file result starts the download screen.
				if(destFile != null && destFile.exists() && destFile.isFile()){
					redirectToExcrPage(entity);
				}else {
					detailIntent = new Intent(context, DownloadLevelReadingUnitActivity.class);
					detailIntent.putExtra("id", entity.getId());
					detailIntent.putExtra("version", entity.getVersion());
					detailIntent.putExtra("zipUrl", entity.getFileUrl());
					// The extras match the textbook unit download: id, version, zip URL, cover,
					// versionUpdate, and the name sent as both name and unitDescp.
					detailIntent.putExtra("imageUrl", entity.getImageUrl());
					String dir = FileUtils.getDescDir(context, entity.getId());
					detailIntent.putExtra("versionUpdate", FileUtils.checkOldDescFiles(dir, entity.getId(), entity.getVersion()));
					detailIntent.putExtra("name", entity.getName());
					detailIntent.putExtra("unitDescp", entity.getName());
					// Unit-part records for this unit id are cleared just before the download
					// screen opens.
					UserDbUtils.cleanUnitPart(context.getDbHelper().getUnitPartDao(), entity.getId());
					context.startActivity(detailIntent);
				}
			}else{
				// The toast asks the user to finish reading the earlier stories first.
				Toast.makeText(context, "请先读完前面的故事!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void redirectToExcrPage(TextbookUnitEntity entity){
		// The exercise screen gets the id, the version and the unit name as its title.
		Intent detailIntent = new Intent(context, SelectLevelReadingExerciseActivity.class);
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
