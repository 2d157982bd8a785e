/*
 * Sends evaluation and challenge requests to the server and fetches course files. Methods that
 * need a session read the login token from AppContext on each call, put it with their arguments
 * into a form-field map, and pass the map with a relative action path to the inherited helpers
 * post, postApiData or requestApiList. File transfer goes through HttpHandler directly: a result
 * file is uploaded with its parameters in the URL, a unit description XML is saved under the unit
 * id, and a unit zip is saved under a random name, unpacked into the app's files/courses folder
 * and then deleted.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;
import android.util.Log;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.challenge.ChallengeResult;
import cn.com.tordavia.joyenglish.core.eval.EvalParser;
import cn.com.tordavia.joyenglish.entity.common.ScoreRangeEntity;
import cn.com.tordavia.joyenglish.entity.common.SubmitChallengeResultEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.EventTypeEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.net.core.HttpDownloadListener;
import cn.com.tordavia.joyenglish.net.core.HttpHandler;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class EvalApi extends BaseApi{

    /**
     * 分享测试结果
     * @param context
     * @param worksId   作品ID
     * @return
     * @throws AppException
     */
    public DefaultApiEntity shareChallengeResult(Context context,
            String worksId) throws AppException {
        // The token is read fresh on every call, so it always matches the current login.
        final String token = AppContext.getInstance().getLoginToken();
        String url = "student/shareWork.action";
        HashMap<String, String> pars = new HashMap<String, String>();
        pars.put("token", token);
        pars.put("worksId", worksId);
        DefaultApiEntity result = post(context, DefaultApiEntity.class, url, pars, null);
        return result;
    }

    /**
     * 提交关卡结果
     * @param context
     * @param cr
     * @return
     * @throws AppException
     */
    public SubmitChallengeResultEntity submitChallengeResult(Context context,
            ChallengeResult cr,Integer pkId) throws AppException {
        final String token = AppContext.getInstance().getLoginToken();
        // The whole challenge result is serialized to one JSON string and sent as the single
        // "data" field, not as separate parameters.
        String json = EvalParser.challengeResult2Json(cr);
        String url = "exercise/submitChallengeResult.action";
        // A raw map is used so that the Integer pkId can be stored next to the String values.
        HashMap pars = new HashMap<String, String>();
        pars.put("token", token);
        pars.put("data", json);
        System.out.println(" 闯关json======="+json);
        // pkId is optional, and when it is null the field is left out of the request.
        if(pkId!=null){
            pars.put("pkId", pkId);
        }
        ApiDataEntity<SubmitChallengeResultEntity> result = postApiData(context, url, SubmitChallengeResultEntity.class, pars, null, false);
        // Only the data payload is returned to the caller, and the envelope around it is dropped.
        return result.getData();
    }

    /**
     * 单独提交阅读次数
     * @param context
     * @param unitId
     * @param partType : 参考EvalPartEntity.AType
     * @param partIndex
     * @throws AppException
     */
    public void uploadReadCound(Context context, String unitId, int partType,
            int partIndex) throws AppException {
        final String token = AppContext.getInstance().getLoginToken();
        String url = "student/updatePartReadingCount.action";
        HashMap<String, String> pars = new HashMap<String, String>();
        pars.put("token", token);
        pars.put("unitId", unitId);
        // The ints go out as decimal strings, so partType 2 and partIndex 0 are sent as "2" and
        // "0".
        pars.put("partType", Integer.toString(partType));
        pars.put("partIndex", Integer.toString(partIndex));
        post(context, DefaultApiEntity.class, url, pars, null);
    }

    /**
     * 单独提交听音次数
     * @param context
     * @param unitId
     * @param partType : 参考EvalPartEntity.AType
     * @param partIndex
     * @throws AppException
     */
    public void uploadListenCound(Context context, String unitId, int partType,
            int partIndex) throws AppException {
        final String token = AppContext.getInstance().getLoginToken();
        String url = "tm/updateSectionListenCount.action";
        HashMap<String, String> pars = new HashMap<String, String>();
        pars.put("token", token);
        // The arguments match uploadReadCound, but this endpoint uses other names: unitId is sent
        // as courseId, partType as sectionType and partIndex as sectionSeq.
        pars.put("courseId", unitId);
        pars.put("sectionType", Integer.toString(partType));
        pars.put("sectionSeq", Integer.toString(partIndex));
        // The response is not returned, so a caller learns of a failure only through an exception.
        post(context, DefaultApiEntity.class, url, pars, null);
    }

    /**
     * 关卡结果文件上传
     * @param context
     * @param worksId
     * @param filePath
     * @return
     * @throws AppException
     */
    public DefaultApiEntity uploadChallengeResultFile(Context context,
            String worksId,
            String filePath) throws AppException {
        final String token = AppContext.getInstance().getLoginToken();
        // The token and worksId are appended to the query string exactly as given, because the
        // request body carries the file.
        String url = "student/submitMobileChallengeResultFile?token=" + token
                + "&worksId=" + worksId;
        HttpHandler handler = HttpHandler.initialize(context);
        String result = handler.upload(url, null, new File(filePath), null, null, null);
        // The upload reply is a raw string, which is parsed here and then checked with
        // checkServerResult before it is returned.
        DefaultApiEntity entity = JsonUtils.parseObject(result, DefaultApiEntity.class);
        entity.checkServerResult();
        return entity;
    }

    /**
     * 分数段列表
     * @param context
     * @return
     */
    public ArrayList<ScoreRangeEntity> findScoreRange(Context context) throws AppException {
        String url = "works/findScoreRangeList.action";
        // No token or parameters are sent, so the list can be requested without a login.
        ApiListEntity<ScoreRangeEntity> result =requestApiList(context, url, ScoreRangeEntity.class, null);
        return result.getDataList();
    }

    /**
     * 事件类型
     * @param context
     * @return
     */
    public ArrayList<EventTypeEntity> findEventTypeList(Context context) throws AppException{
        String url = "student/findEventType.action";
        ApiListEntity<EventTypeEntity> result = requestApiList(context, url, EventTypeEntity.class, null);
        return result.getDataList();
    }

    /**
     * 下载单元描述文件
     * @param context
     * @param textbookId
     * @param unitId
     * @return
     */
    public File downloadUnitDescFile(Context context,
            String textbookId,
            String unitId) {
        HttpHandler handler = HttpHandler.initialize(context);
        // The URL uses textbookId and unitId as path segments, for example textbook t1 and unit u5
        // give .../t1/u5.xml.
        String url = "http://courses.example/courses/" + textbookId + "/" + unitId + ".xml";
        // The file is saved locally as unitId + ".xml", so later downloads of the same unit use
        // the same name. No listener is passed, so no progress is reported.
        File file = handler.download(url, unitId + ".xml", context, null);
        return file;
    }

    /**
     * 下载测试单元
     * @return
     */
    public boolean downloadUnitFile(Context context, String fileUrl, HttpDownloadListener listener) {
        HttpHandler handler = HttpHandler.initialize(context);
        String url = fileUrl;
        // A random UUID name keeps separate zip downloads from sharing one file name.
        File file = handler.download(url, UUID.randomUUID().toString() + ".zip", context, listener);
        boolean isOK = false;
        // A null file means the download produced nothing, so the method returns false without
        // trying to unzip.
        if (file != null) {
            try {
                // 解压目标路径
                String fileDir = context.getFilesDir().getPath() + File.separator + "courses";
                // 解压测试单元文件
                ZipUtils.unZipFolder(file, fileDir, null);
                // isOK is set only after unzipping returns without an exception.
                isOK = true;
            } catch (Exception e) {
                // The exception is logged and not rethrown, so the caller sees only the false
                // result.
                Log.e(EvalApi.class.getSimpleName(), e.getMessage());
            } finally {
                // 删除压缩文件
                file.delete();
            }
        }
        // The zip has been deleted whether unzipping worked or not, while the extracted files stay
        // under files/courses.
        return isOK;
    }

}
