/*
 * Fetches the recording segments of a dubbed work and appends them to the base class's list. Each
 * segment gets a sequential id.
 */
package cn.com.tordavia.joyenglish.core.partwork.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.partwork.listener.LoadAudioFileTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.MultiAudioPlayable;
import cn.com.tordavia.joyenglish.entity.common.RecordFileEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.PartWorkApi;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

/**
 * 加载配音作品录音
 */
public class LoadRecordFileTask extends LoadAudioFileTask {
	private PartWorkApi httpApi = new PartWorkApi();

	public LoadRecordFileTask(BaseActivity context,
			TaskProcessListener listener) {

		super(context, listener);
	}

	@Override
	protected boolean doLoad(MultiAudioPlayable partWork,
			List dataList) throws AppException {
		ApiListEntity<RecordFileEntity> apiResult = httpApi
				.getRecordFiles(context, partWork.getAudioId());

		// Numbering starts at 1 and follows the order the server returned. For example, audio id
		// "77" with three files gives "77_1", "77_2" and "77_3", replacing any id the server sent.
		int index = 1;
		for (RecordFileEntity f : apiResult.getDataList()) {
			f.setId(partWork.getAudioId() + "_" + (index++));
		}

		// Returns true even when the server list is empty, in which case nothing is appended.
		dataList.addAll(apiResult.getDataList());

		return true;
	}
}
