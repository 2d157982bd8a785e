package cn.com.tordavia.joyenglish.net;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.BaseApiEntity;
import cn.com.tordavia.joyenglish.net.core.HttpHandler;
import cn.com.tordavia.joyenglish.utils.JsonUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 接口访问基类. A url is either absolute (urlPrefix + path, for the calls that go straight to the
 * server before login) or a path relative to the login's interface address. Parameter values are
 * sent as text (null values are left out), in the query for "get" and as a form body for "post".
 * </p>
 * <p>
 * Replies carry result (0 = success) and msg, plus the entity's own fields (get/post), a data
 * object (requestApiData/postApiData) or a dataList array (requestApiList/requestPostList). A
 * non-zero result is thrown as AppException.server by BaseApiEntity.checkServerResult, except 12
 * and 14, which the caller reads itself. A network failure is an AppException with code -1.
 * </p>
 */
public class BaseApi {

	/** 参数编码 */
	protected static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * 服务器直连地址（以"/"结尾）, the app's setting R.string.server_url; null only when no
	 * application is running.
	 */
	protected String urlPrefix;

	public BaseApi() {
		AppContext app = AppContext.getInstance();
		this.urlPrefix = app != null ? app.getString(R.string.server_url) : null;
	}

	/**
	 * GET请求，整个响应解析为clazz（参数已在url中）
	 */
	protected <T extends BaseApiEntity> T get(Context context, Class<T> clazz, String url) throws AppException {
		return get(context, clazz, url, null, null);
	}

	/**
	 * GET请求，整个响应解析为clazz
	 */
	protected <T extends BaseApiEntity> T get(Context context, Class<T> clazz, String url, Map<String, ?> params,
			Map<String, File> files) throws AppException {
		return parseEntity(requestBase(context, "get", url, params, files, false), clazz);
	}

	/**
	 * POST请求，整个响应解析为clazz
	 */
	protected <T extends BaseApiEntity> T post(Context context, Class<T> clazz, String url, Map<String, ?> params,
			Map<String, File> files) throws AppException {
		return parseEntity(requestBase(context, "post", url, params, files, false), clazz);
	}

	/**
	 * GET请求，响应的data解析为clazz
	 */
	protected <T> ApiDataEntity<T> requestApiData(Context context, String url, Class<T> clazz, Map<String, ?> params)
			throws AppException {
		return parseApiData(requestBase(context, "get", url, params, null, false), clazz);
	}

	/**
	 * 指定方法（"get"/"post"）请求，响应的data解析为clazz
	 * 
	 * @param files
	 *            随请求上传的文件（字段名 - 文件），可为null
	 * @param encrypt
	 *            是否将参数（token除外）加密为datas发送
	 */
	protected <T> ApiDataEntity<T> requestApiData(Context context, String method, String url, Class<T> clazz,
			Map<String, ?> params, Map<String, File> files, boolean encrypt) throws AppException {
		return parseApiData(requestBase(context, method, url, params, files, encrypt), clazz);
	}

	/**
	 * POST请求，响应的data解析为clazz
	 */
	protected <T> ApiDataEntity<T> postApiData(Context context, String url, Class<T> clazz, Map<String, ?> params)
			throws AppException {
		return postApiData(context, url, clazz, params, null, false);
	}

	/**
	 * POST请求，响应的data解析为clazz
	 * 
	 * @param files
	 *            随请求上传的文件（字段名 - 文件），可为null
	 * @param encrypt
	 *            是否将参数（token除外）加密为datas发送
	 */
	protected <T> ApiDataEntity<T> postApiData(Context context, String url, Class<T> clazz, Map<String, ?> params,
			Map<String, File> files, boolean encrypt) throws AppException {
		return requestApiData(context, "post", url, clazz, params, files, encrypt);
	}

	/**
	 * GET请求，响应的dataList解析为clazz的列表
	 */
	protected <T> ApiListEntity<T> requestApiList(Context context, String url, Class<T> clazz, Map<String, ?> params)
			throws AppException {
		return requestApiList(context, "get", url, clazz, params, null, false);
	}

	/**
	 * 指定方法（"get"/"post"）请求，响应的dataList解析为clazz的列表
	 * 
	 * @param files
	 *            随请求上传的文件（字段名 - 文件），可为null
	 * @param encrypt
	 *            是否将参数（token除外）加密为datas发送
	 */
	protected <T> ApiListEntity<T> requestApiList(Context context, String method, String url, Class<T> clazz,
			Map<String, ?> params, Map<String, File> files, boolean encrypt) throws AppException {
		return parseApiList(requestBase(context, method, url, params, files, encrypt), clazz);
	}

	/**
	 * POST请求，响应的dataList解析为clazz的列表
	 */
	protected <T> ApiListEntity<T> requestPostList(Context context, String url, Class<T> clazz, Map<String, ?> params)
			throws AppException {
		return requestApiList(context, "post", url, clazz, params, null, false);
	}

	/**
	 * 请求的公共部分，返回响应文本
	 * 
	 * @param method
	 *            "get"或"post"（不区分大小写）；有文件时总是multipart POST
	 * @param url
	 *            绝对地址或相对地址
	 * @param params
	 *            参数，可为null；值按文本发送，null值不发送
	 * @param files
	 *            随请求上传的文件（字段名 - 文件），可为null
	 * @param encrypt
	 *            是否将参数（token除外）用会话密钥加密为datas发送
	 */
	protected String requestBase(Context context, String method, String url, Map<String, ?> params,
			Map<String, File> files, boolean encrypt) throws AppException {
		Map<String, ?> pars = params;
		if (encrypt && params != null) {
			HashMap<String, String> plain = new HashMap<String, String>();
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (!"token".equals(entry.getKey()) && entry.getValue() != null) {
					plain.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
			HashMap<String, Object> sent = new HashMap<String, Object>();
			sent.put("token", params.get("token"));
			sent.put("datas", getAesEncryptParams(plain));
			pars = sent;
		}

		HttpHandler handler = HttpHandler.initialize(context != null ? context : AppContext.getInstance());
		String fullUrl = HttpHandler.getAbsoluteUrl(url);
		if (files != null && !files.isEmpty()) {
			return handler.postMultipart(fullUrl, pars, files, null, null);
		}
		String query = encodeParams(pars);
		if ("post".equalsIgnoreCase(method)) {
			return handler.postMethod(fullUrl, query);
		}
		if (query.length() > 0) {
			fullUrl = fullUrl + (fullUrl.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		return handler.getMethod(fullUrl);
	}

	/**
	 * 参数加密：参数表转为JSON后用会话密钥（AppContext.aesEncrypt）加密，作为datas参数发送
	 */
	public static String getAesEncryptParams(Map<String, ?> params) throws AppException {
		return getAesEncryptParams(params, DEFAULT_CHARSET);
	}

	/**
	 * 参数加密：参数表转为JSON，按charset编码后用会话密钥加密
	 */
	public static String getAesEncryptParams(Map<String, ?> params, String charset) throws AppException {
		String json = JsonUtils.toJSONString(params);
		try {
			return AppContext.aesEncrypt.encrytorAsString(json.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw AppException.encrypt(e);
		} catch (InvalidKeyException e) {
			throw AppException.encrypt(e);
		} catch (IllegalBlockSizeException e) {
			throw AppException.encrypt(e);
		} catch (BadPaddingException e) {
			throw AppException.encrypt(e);
		}
	}

	/**
	 * 参数编码为 k1=v1&k2=v2（URL编码，null值略过）
	 */
	private static String encodeParams(Map<String, ?> params) throws AppException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), DEFAULT_CHARSET)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), DEFAULT_CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			throw AppException.http(e);
		}
		return sb.toString();
	}

	private static <T extends BaseApiEntity> T parseEntity(String body, Class<T> clazz) throws AppException {
		T entity = JsonUtils.parseObject(body, clazz);
		if (entity == null) {
			throw AppException.json(new JSONException("empty reply"));
		}
		entity.checkServerResult();
		return entity;
	}

	private static <T> ApiDataEntity<T> parseApiData(String body, Class<T> clazz) throws AppException {
		try {
			JSONObject json = new JSONObject(body);
			ApiDataEntity<T> entity = new ApiDataEntity<T>();
			readStatus(json, entity);
			if (!json.isNull("data")) {
				entity.setData(JsonUtils.parseObject(jsonText(json.get("data")), clazz));
			}
			entity.checkServerResult();
			return entity;
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

	private static <T> ApiListEntity<T> parseApiList(String body, Class<T> clazz) throws AppException {
		try {
			JSONObject json = new JSONObject(body);
			ApiListEntity<T> entity = new ApiListEntity<T>();
			readStatus(json, entity);
			if (!json.isNull("dataList")) {
				entity.setDataList(JsonUtils.parseList(json.getJSONArray("dataList").toString(), clazz));
			}
			entity.checkServerResult();
			return entity;
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

	private static void readStatus(JSONObject json, BaseApiEntity entity) {
		entity.setResult(json.optInt("result", 0));
		entity.setMsg(json.isNull("msg") ? "" : json.optString("msg", ""));
	}

	/**
	 * JSON文本: a string value is quoted again so the mapper reads it as a string.
	 */
	private static String jsonText(Object value) {
		if (value instanceof String) {
			return JSONObject.quote((String) value);
		}
		return value.toString();
	}
}
