/*
 * Builds the award requests of the app. Each public method puts the current login token from
 * AppContext and its own arguments into a parameter map, logs a copy of that map without the
 * token, and passes the map to a BaseApi helper together with an action path and the entity class
 * that the response is parsed into. List calls go through requestApiList with from/length paging,
 * single-record calls go through requestApiData, and applyAward posts directly. No state is kept
 * between calls: each request reads the token when it is made, so a user must be logged in first.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.AwardEntity;
import cn.com.tordavia.joyenglish.entity.common.AwardHistoryEntity;
import cn.com.tordavia.joyenglish.entity.common.AwardValidationEntity;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.util.HashMap;

/**
 * 奖励API详细请求方法接口
 */
public class AwardApi  extends BaseApi {


    private static final String TAG = AwardApi.class.getSimpleName();

    /**
     * 获取奖励列表
     *
     * @param context
     * @param start
     * @param lenght
     * @return
     * @throws AppException
     */
    public ApiListEntity<AwardEntity> findAwardList(Context context, Integer start, Integer lenght, int type) throws AppException {
        // Raw map so Integer and int values can sit beside the String token; start and lenght go
        // out under the keys from and length, and a null Integer is stored as a null value.
        HashMap pars = new HashMap();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("from", start);
        pars.put("length", lenght);
        pars.put("type",type);
        // Logs through withoutToken so the line shows every parameter but the token, while pars
        // itself still carries the token into the request.
        LogUtils.d(TAG, "findAwardList.pars=" + withoutToken(pars));
        return requestApiList(context, "award/findAllAwardByUser.action", AwardEntity.class, pars);
    }

    public ApiDataEntity<AwardEntity> findAwardById(Context context, int id) throws AppException {
        String url="award/findAwardById.action";
        HashMap pars = new HashMap();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("id", id);
        LogUtils.d(TAG, "findAwardById.pars=" + withoutToken(pars));
        return requestApiData(context, url, AwardEntity.class, pars);
    }

    /**
     * 是否可以发送奖励
     * @param context
     * @return
     * @throws AppException
     */
    public ApiDataEntity<AwardValidationEntity> isUserInfoFull(Context context) throws AppException {
        // Only the token is sent, so the answer depends on the logged-in user alone; the data part
        // is parsed as AwardValidationEntity.
        String url="user/isUserInfoFull.action";
        HashMap pars = new HashMap();
        pars.put("token", AppContext.getInstance().getLoginToken());
        LogUtils.d(TAG, "isUserInfoFull.pars=" + withoutToken(pars));
        return requestApiData(context, url, AwardValidationEntity.class, pars);
    }

    /**
     * 发放奖励
     * @param context
     * @param id
     * @param number
     * @param address
     * @param mobile
     * @param verifyCode
     * @return
     * @throws AppException
     */
    public DefaultApiEntity applyAward(Context context, int id,String number, String address,String mobile,String verifyCode)
            throws AppException {
        String url="award/applyAward.action";
        HashMap pars = new HashMap();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("id", id);
        // number is a String here, whereas submitApply sends the same key as an int to the same
        // action.
        pars.put("number", number);
        pars.put("address", address);
        pars.put("mobile", mobile);
        pars.put("verifyCode", verifyCode);
        LogUtils.d(TAG, "applyAward.pars=" + withoutToken(pars));
        // Posts through BaseApi.post to the same applyAward action that submitApply uses, but
        // sends no name field and returns only the generic DefaultApiEntity.
        return super.post(context, DefaultApiEntity.class, url, pars, null);
    }

    /**
     * 获取奖励历史列表
     * @param context
     * @param start
     * @param lenght
     * @return
     * @throws AppException
     */
    public ApiListEntity<AwardHistoryEntity> findHistory(Context context, int start, int lenght) throws AppException{
        String url="award/findMyAward.action";
        HashMap pars = new HashMap();
        pars.put("token", AppContext.getInstance().getLoginToken());
        // Paging is passed through as given, e.g. start 20 and lenght 10 ask for ten records from
        // offset 20.
        pars.put("from", start);
        pars.put("length", lenght);
        LogUtils.d(TAG, "findHistory.pars=" + withoutToken(pars));
        return requestApiList(context, url, AwardHistoryEntity.class, pars);
    }

    /**
     * 获取最新一条地址
     * @param context
     * @return
     * @throws AppException
     */
    public ApiDataEntity<UserEntity> findLastAddressInfo(Context context) throws AppException{
        // Uses the same action as isUserInfoFull; only the target class differs, so the same
        // response data is read as a UserEntity to get the address fields.
        String url="user/isUserInfoFull.action";
        HashMap pars = new HashMap();
        pars.put("token", AppContext.getInstance().getLoginToken());
        LogUtils.d(TAG, "findLastAddressInfo.pars=" + withoutToken(pars));
        return requestApiData(context, url, UserEntity.class, pars);
    }

    /**
     * 提交兑换记录
     * @param context
     * @param awardId
     * @param count
     * @param name
     * @param mobile
     * @param vcode
     * @param address
     * @return
     * @throws AppException
     */
    public ApiDataEntity<AwardHistoryEntity> submitApply(Context context, int awardId,
                                                         int count, String name, String mobile, String vcode, String address)throws AppException{
        String url="award/applyAward.action";
        HashMap pars = new HashMap();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("id", awardId);
        pars.put("number", count);
        pars.put("name",name);
        pars.put("address", address);
        pars.put("mobile",mobile);
        pars.put("verifyCode", vcode);
        LogUtils.d(TAG, "submitApply.pars=" + withoutToken(pars));
        // Goes through requestApiData, so the record created by the apply comes back parsed as an
        // AwardHistoryEntity.
        return requestApiData(context, url, AwardHistoryEntity.class, pars);
    }

    /**
     * 获奖记录详情
     * @param context
     * @param historyId
     * @return
     * @throws AppException
     */
    public ApiDataEntity<AwardHistoryEntity> findAwardHistoryById(Context context, int historyId)throws AppException{
        // The id sent here is an apply-record id, not the award id that findAwardById takes.
        String url="award/findAwardApplyById.action";
        HashMap pars = new HashMap();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("id", historyId);
        LogUtils.d(TAG, "findAwardHistoryById.pars=" + withoutToken(pars));
        return requestApiData(context, url, AwardHistoryEntity.class, pars);
    }

    // 日志中不输出登录token
    private static HashMap withoutToken(HashMap pars) {
        // Copies before removing so the caller's map keeps the token for the real request; e.g.
        // {token, id=5} is logged as {id=5}.
        HashMap copy = new HashMap(pars);
        copy.remove("token");
        return copy;
    }

}
