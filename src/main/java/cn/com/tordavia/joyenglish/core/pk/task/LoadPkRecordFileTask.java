/*
 * Splits one PK audio entry, whose URI lists several files separated by semicolons, into
 * RecordFileEntity items added to the caller's list.
 */
package cn.com.tordavia.joyenglish.core.pk.task;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.partwork.listener.LoadAudioFileTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.MultiAudioPlayable;
import cn.com.tordavia.joyenglish.entity.common.RecordFileEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

public class LoadPkRecordFileTask extends LoadAudioFileTask {

    public LoadPkRecordFileTask(BaseActivity context, TaskProcessListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean doLoad(MultiAudioPlayable pkAudio, List dataList) throws AppException {
        String[] arr = pkAudio.getAudioUri().split(";");
        int index = 1;
        RecordFileEntity e = null;
        // Numbering starts at 1: audio id 7 with "a.mp3;b.mp3" yields ids 7_1 and 7_2 and rec ids
        // 1 and 2, each with an empty domain. Items are appended to dataList, which this method
        // never clears, and the method always reports success.
        for (String f : arr) {
            e = new RecordFileEntity();
            e.setId(new StringBuilder().append(pkAudio.getAudioId()).append("_").append(index).toString());
            e.setUrl(f);
            e.setDomain("");
            e.setRecId(new StringBuilder().append(index).toString());
            dataList.add(e);
            index++;
        }
        return true;
    }
}
