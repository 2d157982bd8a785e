/*
 * Click handler for level-reading unit items. A locked unit only shows a toast. For an enabled
 * unit, it checks whether that unit's description file for the current version exists locally. If
 * it does, the exercise selection screen opens; if not, the download screen opens with the unit's
 * ID, version, zip URL, image, name and title. Long clicks return false without navigating.
 */
package cn.com.tordavia.joyenglish.core.course.advanced.listener;

import android.content.Intent;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.task.listener.EntityAdapterClickListener;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.levelread.LevelReadingUnitEntity;
import cn.com.tordavia.joyenglish.ui.advanced.DownloadLevelReadingUnitActivity;
import cn.com.tordavia.joyenglish.ui.advanced.SelectLevelReadingExerciseActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SdCardUtils;

import java.io.File;

public class LevelReadingUnitClickListener extends EntityAdapterClickListener {

    public LevelReadingUnitClickListener(BaseActivity context) {
        super(context);
    }

    @Override
    protected void redirectToPage(WrapDataEntity wrapEntity) {
        LevelReadingUnitEntity entity = (LevelReadingUnitEntity) wrapEntity.getData();
        if (entity.isEnabled()) {
            // Only logs the SD card check. Its result does not affect which screen opens.
            LogUtils.d(TAG, "" + SdCardUtils.checkSdCard());
            File descFile = FileUtils.getDescFile(context, entity.getId(), entity.getVersion());
            // A null path, a missing file, or a directory at that path each lead to the download
            // screen instead of the exercise screen.
            if (descFile != null && descFile.exists() && descFile.isFile()) {
                redirectToExcrPage(entity);
            } else {
                // 下载描述文件
                Intent intent = new Intent(context, DownloadLevelReadingUnitActivity.class);
                intent.putExtra("id", entity.getId());
                intent.putExtra("version", entity.getVersion());
                intent.putExtra("zipUrl", entity.getUrl());
                // Passes, under the versionUpdate key, whatever FileUtils.checkOldDescFiles
                // computes from the unit's description directory, ID and current version.
                intent.putExtra("versionUpdate",
                        FileUtils.checkOldDescFiles(FileUtils.getDescDir(context, entity.getId()), entity.getId(),
                                entity.getVersion()));
                intent.putExtra("imageUrl", entity.getImagePath());
                intent.putExtra("name", entity.getName());
                intent.putExtra("unitDescp", entity.getTitle());
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, "请先读完前面的故事!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends only the id and version extras, whereas the download path also sends the zip URL,
     * image, name and title.
     */
    private void redirectToExcrPage(LevelReadingUnitEntity entity) {
        Intent intent = new Intent(context, SelectLevelReadingExerciseActivity.class);
        intent.putExtra("id", entity.getId());
        intent.putExtra("version", entity.getVersion());
        context.startActivity(intent);
    }

    /**
     * Returns false without opening any screen.
     */
    @Override
    protected boolean ItemLongRedirectToPage(WrapDataEntity entity) throws AppException {
        return false;
    }
}
