/*
 * Collects the account-center web calls. Each method builds a relative action path and a HashMap
 * of form parameters, most of them headed by the current login token from AppContext. It then
 * hands them to BaseApi: postApiData when one entity of the given class is expected,
 * requestPostList when a list is expected. The class holds no state beyond its log tag, and the
 * tasks here each create their own instance and make one call per doTask. Any AppException from
 * BaseApi passes straight back to the calling task.
 */
package cn.com.tordavia.joyenglish.ui.vip.task;

import android.content.Context;
import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.DefaultApiEntity;
import cn.com.tordavia.joyenglish.net.BaseApi;
import cn.com.tordavia.joyenglish.ui.vip.entity.AliPrepareDetailEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CDItemEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CdDetailEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CertificateDetailEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.CertificateItemEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.ConfigGuidEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.PayRecordEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.PaySuccessEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.PrepareDetailEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.ShareCertificateEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.TraceEntity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.util.HashMap;

/**
 * 网络接口，个人中心相关所有webApi
 */
public class VipApi extends BaseApi {

    private static final String TAG = VipApi.class.getSimpleName();

    /* ************ 证书******************/

    /**
     * 获取我的证书列表
     */
    public ApiListEntity<CertificateItemEntity> findMyCertificateList(Context context, Integer from, Integer length) throws AppException {
        String url = "cert/findMyCerts.action";
        // A raw HashMap lets the String token sit beside the Integer from and length values in one
        // map; null arguments become null entries.
        HashMap pars = new HashMap<>();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("from", from);
        pars.put("length", length);

        // Only the key set is logged, so the token value itself never reaches the log.
        LogUtils.d(TAG, "findMyUnfinishedPkList.pars=" + pars.keySet());

        return requestPostList(context, url, CertificateItemEntity.class, pars);
    }

    /**
     * 生 成证书
     */
    public ApiDataEntity<CertificateDetailEntity> generate(Context context, int savedFlag) throws AppException {
        String url = "cert/createCurrentCert.action";
        HashMap pars = new HashMap<>();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("savedFlag", savedFlag);

        return postApiData(context, url, CertificateDetailEntity.class, pars);
    }


    /**
     * 根据id 获取证书
     */
    public ApiDataEntity<CertificateDetailEntity> findCertificateById(Context context, int id) throws AppException {
        String url = "cert/findById.action";
        HashMap pars = new HashMap<>();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("id", id);

        return postApiData(context, url, CertificateDetailEntity.class, pars);
    }

    /**
     * 根据删除证书
     */
    public ApiDataEntity<DefaultApiEntity> deleteCertificateById(Context context, String ids) throws AppException {
        String url = "cert/delete.action";
        // A String-typed map is used because both values are strings; ids is sent as one string
        // without being split or checked.
        HashMap<String, String> pars = new HashMap<String, String>();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("ids", ids);

        return postApiData(context, url, DefaultApiEntity.class, pars);
    }



    /* ************************ 财豆 *****************************************/

    /**
     * 获取我的财豆列表
     */
    public ApiListEntity<CDItemEntity> findMyCDList(Context context, Integer from, Integer length) throws AppException {
        // Mirrors findMyCertificateList: same token and paging keys, with the CD path and
        // CDItemEntity as the parsed element class.
        String url = "cd/findMyCards.action";
        HashMap pars = new HashMap<>();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("from", from);
        pars.put("length", length);

        LogUtils.d(TAG, "findMyUnfinishedPkList.pars=" + pars.keySet());

        return requestPostList(context, url, CDItemEntity.class, pars);
    }

    /**
     * 生成财豆
     */
    public ApiDataEntity<DefaultApiEntity> generateCD(Context context, String name, String workIds) throws AppException {
        // name and workIds are both sent as given, with no checks on their content.
        String url = "cd/createCard.action";
        HashMap<String, String> pars = new HashMap<String, String>();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("name", name);
        pars.put("workIds", workIds);

        return postApiData(context, url, DefaultApiEntity.class, pars);
    }


    /**
     * 根据id 获取财豆卡
     */
    public ApiDataEntity<CdDetailEntity> findCDById(Context context, int id) throws AppException {
        // Same request shape as findCertificateById, but with the CD detail path and
        // CdDetailEntity as the parsed class.
        String url = "cd/findById.action";
        HashMap pars = new HashMap<>();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("id", id);

        return postApiData(context, url, CdDetailEntity.class, pars);
    }

    /**
     * 根据删除财豆卡
     */
    public ApiDataEntity<DefaultApiEntity> deleteCDById(Context context, String ids) throws AppException {
        String url = "cd/delete.action";
        HashMap<String, String> pars = new HashMap<String, String>();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("ids", ids);

        return postApiData(context, url, DefaultApiEntity.class, pars);
    }


    /**
     * 获取配置
     */
    public ApiDataEntity<ConfigGuidEntity> getConfig(Context context) throws AppException {
        String url = "config/getConfig.action";
        Class c = ConfigGuidEntity.class;
        // The map stays empty, so this is the only request here that sends no token at all.
        HashMap<String, String> pars = new HashMap<String, String>();
        return postApiData(context, url, c, pars);
    }

    /**
     * 微信预下单
     */
    public ApiDataEntity<PrepareDetailEntity> wxPay(Context context, Integer payTypeId) throws AppException {
        String url = "pay/wxPrepare.action";
        // wxPay and aLiPay differ only in path and response class; payTypeId is a boxed Integer
        // and may be null.
        HashMap pars = new HashMap<>();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("payTypeId",payTypeId);
        return postApiData(context, url, PrepareDetailEntity.class, pars);
    }

    /**
     * 支付宝预下单
     */
    public ApiDataEntity<AliPrepareDetailEntity> aLiPay(Context context,Integer payTypeId) throws AppException {
        String url = "pay/aliPrepare.action";
        HashMap pars = new HashMap<>();
        pars.put("token", AppContext.getInstance().getLoginToken());
        pars.put("payTypeId",payTypeId);

        return postApiData(context,url, AliPrepareDetailEntity.class, pars);
    }

    /**
     * 获取购买记录
     */
    public ApiListEntity<PayRecordEntity> RecordPurchaseList(Context context) throws AppException {
        String url = "user/findMyPay.action";
        HashMap pars = new HashMap<>();
        // Only the token is sent; unlike the certificate and CD lists, there are no from or length
        // keys.
        pars.put("token", AppContext.getInstance().getLoginToken());
        LogUtils.d(TAG, "findMyUnfinishedPkList.pars=" + pars.keySet());

        return requestPostList(context, url, PayRecordEntity.class, pars);
    }

    /**
     * 调用服务端支付成功接口
     */
    public ApiDataEntity<PaySuccessEntity> paySuccess(Context context, String prepareId,String outTradeNo) throws AppException {
        String url = "pay/paySuccess.action";
        HashMap<String, String> pars = new HashMap<String, String>();
        // TextUtils.isEmpty is true for both null and "", so a missing id is left out rather than
        // sent blank. For example, prepareId "" with outTradeNo "T1" sends only outTradeNo and
        // token.
        if(!TextUtils.isEmpty(prepareId)){
            pars.put("prepareId", prepareId);
        }
        if(!TextUtils.isEmpty(outTradeNo)){
            pars.put("outTradeNo", outTradeNo);
        }

        // The token is added unconditionally, so even when both ids are empty the request still
        // goes out carrying just the token.
        pars.put("token", AppContext.getInstance().getLoginToken());
        return postApiData(context, url, PaySuccessEntity.class, pars);
    }

    /**
     * 分享证书  根据id 获取分享链接
     */
    public ApiDataEntity<ShareCertificateEntity> shareCertificateById(Context context, String id) throws AppException {
        String url = "cert/shareCert.action";
        HashMap<String, String> pars = new HashMap<String, String>();
        pars.put("token", AppContext.getInstance().getLoginToken());
        // Here id is a String, while findCertificateById takes an int; each is put into the map as
        // it is.
        pars.put("id", id);

        return postApiData(context, url, ShareCertificateEntity.class, pars);
    }


    /**
     * 统计点击轮播图数据
     */
    public ApiDataEntity<TraceEntity> trace(Context context, String busId, int bannerType, int position, String targetUrl, boolean needReturn, String token) throws AppException {
        String url = "trace/linkTrace.action";
        HashMap pars = new HashMap<>();
        // Uses the token argument rather than the AppContext login token, so the caller decides
        // which token goes with the click. The int and boolean values are boxed into the raw map.
        pars.put("token", token);
        pars.put("busId",busId);
        pars.put("bannerType",bannerType);
        pars.put("position",position);
        pars.put("url",targetUrl);
        pars.put("needReturn",needReturn);

        return postApiData(context, url, TraceEntity.class, pars);
    }

}
