/*
 * Turns a comment's audio URI into one RecordFileEntity for the LoadAudioFileTask base to load. It
 * returns whether an entry was added.
 */
package cn.com.tordavia.joyenglish.core.partwork.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.partwork.listener.LoadAudioFileTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.MultiAudioPlayable;
import cn.com.tordavia.joyenglish.entity.common.RecordFileEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

/**
 * 加载作品评论语音
 */
public class LoadPartWorkCommentVoiceTask extends LoadAudioFileTask {

	public LoadPartWorkCommentVoiceTask(BaseActivity context,
			TaskProcessListener processListener) {
		super(context, processListener);
	}

	@Override
	protected boolean doLoad(MultiAudioPlayable entity,
			List dataList) throws AppException {

		if (entity != null) {
			RecordFileEntity fileEntity = new RecordFileEntity();
			fileEntity.setDomain("");
			fileEntity.setUrl(entity.getAudioUri());

			// The id is taken from the last path segment, up to its first dot. For example,
			// "x/y/123.amr" gives recId "123.amr" and id "123", and "a.b.amr" gives id "a".
			String[] arr = fileEntity.getUrl().split("[/]");
			fileEntity.setRecId(arr[arr.length - 1]);
			
			fileEntity.setId(fileEntity.getRecId().split("[.]")[0]);
			
			dataList.add(fileEntity);

			return true;
		}

		// A null entity adds nothing, and false tells the base that nothing was loaded.
		return false;
	}
}
