/*
 * Fetches and parses account info for a token: getEntity builds a GET URL from a host string
 * resource, a fixed path and the token, sends it through the shared HTTP handler and maps the JSON
 * reply onto YiXiaoTongEntity.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;
import android.text.TextUtils;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.YiXiaoTongEntity;
import cn.com.tordavia.joyenglish.net.core.BaseHttpRequstHandler;
import cn.com.tordavia.joyenglish.net.core.HttpHandler;
import cn.com.tordavia.joyenglish.utils.JsonUtils;

public class YiXiaoTongApi extends BaseApi {

    public static final String YIXIAOTONG_URL = "authorize/getinfoV2?spid=YOUR_SPID&token=";
    public static final String YIXIAOTONG_URL2 = "authorize/getinfoV2?spid=YOUR_SPID&token=";

    public YiXiaoTongEntity getEntity(Context ctx, String token, String userProvinceCode) throws AppException {
        String url = ctx.getString(R.string.yixiaotong_host) + YIXIAOTONG_URL + token;
        // The second host and path are used only when the trimmed userProvinceCode equals
        // 62000000, ignoring case; a null or empty code keeps the first host. The token is
        // appended as given, with no encoding.
        if (!TextUtils.isEmpty(userProvinceCode) && "62000000".equalsIgnoreCase(userProvinceCode.trim())) {
            url = ctx.getString(R.string.yixiaotong_host2) + YIXIAOTONG_URL2 + token;
        }
        BaseHttpRequstHandler httpHandler = HttpHandler.initialize(ctx);
        String result = httpHandler.getMethod(url);
        YiXiaoTongEntity entity = JsonUtils.parseObject(result, YiXiaoTongEntity.class);
        return entity;
    }
}
