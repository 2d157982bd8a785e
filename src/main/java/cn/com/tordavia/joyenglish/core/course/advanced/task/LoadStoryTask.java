/*
 * Builds the list of story parts for a unit, combining the locally stored part structure with
 * per-part progress from the server. Parts come from the UnitPartBean saved for the unit, or the
 * first time from the unit's XML description file, which is then saved to the database. Each part
 * becomes a StoryDetailEntity with a cycling color and its image file. Server records then
 * overwrite pass, progress and rate flags on parts matching by type and index. The first part is
 * always marked passed, and the result carries the unit id and version.
 */
package cn.com.tordavia.joyenglish.core.course.advanced.task;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.core.course.CourseUtils;
import cn.com.tordavia.joyenglish.core.db.UnitPartBean;
import cn.com.tordavia.joyenglish.core.eval.EvalParser;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.result.FailedTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.SuccessfulTaskResult;
import cn.com.tordavia.joyenglish.core.task.result.TaskResult;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.UnitEntity;
import cn.com.tordavia.joyenglish.entity.common.levelread.StoryDetailEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.PartApiEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.net.TextbookApi;
import cn.com.tordavia.joyenglish.ui.advanced.SelectLevelReadingExerciseActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.UserDbUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 优先从本地数据库获取,如果没有才从文件中取. 同时加上本地数据和服务器数据(以服务器数据为准)
 *
 */
public class LoadStoryTask extends BusinessTask {

    /**
     * Shadows the base class context with the BaseActivity type so the database helper and file
     * helpers can take it directly.
     */
    private BaseActivity context;
    private TextbookApi httpApi = new TextbookApi();
    /**
     * Reused across runs and cleared before mapping, so a list returned by an earlier run is
     * emptied and refilled if the task runs again.
     */
    private List<StoryDetailEntity> dataList = new ArrayList<StoryDetailEntity>();

    public LoadStoryTask(BaseActivity context, TaskProcessListener listener) {
        super(context, listener);
        this.context = (BaseActivity) context;
    }

    @Override
    protected TaskResult doTask(Object... params) throws AppException {
        String unitId = (String) params[0];
        // params[0] is the unit id and params[1] the version used to find the description file;
        // both go back in the result.
        Integer version = (Integer) (params[1]);
        RuntimeExceptionDao<UnitPartBean, Integer> unitPartDao = context.getDbHelper()
                .getUnitPartDao();
        UnitPartBean bean = UserDbUtils.getUnitPart(unitPartDao, unitId);
        List<PartyEntity> plist = null;
        if (bean != null) {// 说明本地有保存
            plist = CourseUtils.rebuildParts(bean.getParts());
        } else {// 第一次使用从xml文件中取出
            // A missing file, malformed XML or read error ends the task with a failed result
            // before any server call is made.
            try {
                UnitEntity unitEntity = EvalParser.parseUnitFromXml(this.context, new FileInputStream(FileUtils.getDescFile(
                        this.context, unitId, version)));
                plist = unitEntity.getAllParts();
                // The parsed parts are saved at once, so later runs for this unit take the
                // database branch above.
                UserDbUtils.cleanAndCreateUnitPart(unitPartDao, unitId, plist);
            } catch (FileNotFoundException e) {
                return new FailedTaskResult<>(AppException.io(e));
            } catch (XmlPullParserException e) {
                return new FailedTaskResult<>(AppException.xml(e));
            } catch (IOException e) {
                return new FailedTaskResult<>(AppException.io(e));
            }
        }
        int count = 0;
        dataList.clear();
        for (PartyEntity entity : plist) {
            if (entity != null) {
                StoryDetailEntity se = new StoryDetailEntity();
                se.setPartyEntity(entity);
                se.setIndex(entity.getIndex());
                se.setType(entity.getType());
                se.setName(entity.getName());
                // count advances only for non-null parts, so colors cycle over the kept parts;
                // with a 3-entry array, the fourth kept part reuses colors[0].
                se.setColor(SelectLevelReadingExerciseActivity.colors[count % SelectLevelReadingExerciseActivity.colors.length]);
                File imageFile = FileUtils.getImageFile(this.context, unitId, entity.getImageName());
                se.setImageFile(imageFile);
                se.setRateFlag(entity.isRateFlag());
                se.setSchoolMoneyRateFlag(entity.isSchoolMoneyRateFlag());
                dataList.add(se);
                count++;
                LogUtils.d(TAG, "#####  index=" + se.getParty().getIndex() + ";  type=" + se.getParty().getType());
            }
        }
        ApiListEntity<PartApiEntity> details = httpApi.getPartsByUnit(this.context, AppContext.getCurrentWxId(), unitId);
        List<PartApiEntity> detailList = details.getDataList();
        // Server data wins: its flags replace the ones copied from the local parts above.
        for (PartApiEntity sde : detailList) {
            LogUtils.d(TAG, "sde.index=" + sde.getSeq() + ";  sde.type=" + sde.getTypeId());
            for (StoryDetailEntity s : dataList) {
                // A part matches only on both type and index; only the first matching local part
                // is updated, and server records with no local match are ignored.
                if (s.getParty().getType() == sde.getTypeId() && s.getParty().getIndex() == sde.getSeq()) {
                    s.setPassFlag(sde.isPassFlag());
                    s.setProgress(sde.getProgress());
                    s.setRateFlag(sde.getRateFlag());
                    s.setSchoolMoneyRateFlag(sde.getSchoolMoneyRateFlag());
                    break;
                }
            }
        }
        if (!dataList.isEmpty()) {
            // Set after the server merge so the first part stays open even when the server reports
            // it as not passed.
            dataList.get(0).setPassFlag(true);// 第一个总是能够访问
        }
        return new SuccessfulTaskResult<>(new Object[]{unitId, version}, dataList);
    }
}
