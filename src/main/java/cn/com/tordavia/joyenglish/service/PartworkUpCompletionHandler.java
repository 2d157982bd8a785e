/*
 * Collects the keys of uploaded audio segments and, once all are in, submits them as one record.
 * One handler is created per segment, each with its own seq but sharing the map, max and ids;
 * complete stores the returned key under seq, and a completion that finds the map holding max keys
 * joins them and calls PartWorkApi.submitRecordFiles on a background thread. When pkId is
 * non-empty, the audio URI from the reply is posted on EventBus as a RecordFileUploadSuccessEvent.
 */
package cn.com.tordavia.joyenglish.service;

import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.AppManager;
import cn.com.tordavia.joyenglish.entity.common.pk.PkAudioEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.event.RecordFileUploadSuccessEvent;
import cn.com.tordavia.joyenglish.net.PartWorkApi;
import cn.com.tordavia.joyenglish.utils.CroutonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartworkUpCompletionHandler implements UpCompletionHandler {

    private static final String TAG = PartworkUpCompletionHandler.class.getSimpleName();

    private String workId;
    private String pkId;
    /**
     * Number of segments expected; keys are read for seq 0 through max-1.
     */
    private int max;
    /**
     * Index of this handler's segment and its key in map.
     */
    private int seq;
    /**
     * Shared by all handlers of one upload.
     */
    private Map<Integer, String> map;

    private boolean error = false;
    private static final String SEP = ",";

    public PartworkUpCompletionHandler(String workId, String pkId, int max, int seq, Map map) {
        this.workId = workId;
        this.pkId = pkId;
        this.max = max;
        this.seq = seq;
        this.map = map;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        LogUtils.e("############", info.error);
        // A failed upload shows an error and adds nothing to the map; the submit fires only once
        // the map holds max keys.
        if (info.isOK()) {
            try {
                String returnKey = response.getString("key");
                LogUtils.e("@@@@@@", seq + ".qiniu.returnKey=\n" + returnKey);
                if (!TextUtils.isEmpty(returnKey)) {
                    map.put(seq, returnKey);
                } else {
                    CroutonUtils.showError(AppManager.getAppManager().currentActivity(), "音频上传失败");
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, e.getLocalizedMessage());
            } finally {
                // Checked in finally so the completion that fills the map submits even if parsing
                // its own reply failed.
                if (map.size() >= max) {
                    StringBuffer sb = new StringBuffer();
                    // Keys are joined in seq order, not arrival order; e.g. max 3 gives k0,k1,k2,
                    // with a trailing comma.
                    for (int i = 0; i < max; i++) {
                        sb.append(map.get(i)).append(SEP);
                    }
                    LogUtils.e("@@@@@@", seq + ".qiniu.sb=\n" + sb);
                    final StringBuffer joined = sb;
                    // The network call runs off the callback thread.
                    AppContext.executeThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PartWorkApi partWorkApi = new PartWorkApi();
                                ApiDataEntity apiResult = partWorkApi.submitRecordFiles(workId, pkId, joined.toString());
                                if (!TextUtils.isEmpty(pkId)) {
                                    // Only for a PK is the reply data read as PkAudioEntity; pkId
                                    // must parse as an integer, otherwise Integer.valueOf throws
                                    // and the generic catch logs it.
                                    PkAudioEntity entity = (PkAudioEntity) apiResult.getData();
                                    EventBus.getDefault().post(new RecordFileUploadSuccessEvent(Integer.valueOf(pkId), entity.getAudioUri()));
                                }
                            } catch (AppException e) {
                                LogUtils.e(TAG, e.getDescp(AppContext.getInstance().getApplicationContext()));
                            } catch (Exception e) {
                                LogUtils.e(TAG, e);
                            }
                        }
                    });
                }
            }
        } else {
            CroutonUtils.showError(AppManager.getAppManager().currentActivity(), "音频上传失败");
        }
    }
}
