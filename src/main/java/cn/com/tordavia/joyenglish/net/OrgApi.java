/*
 * Wraps the organisation endpoints for grades, provinces, cities, counties, schools and location
 * lookup. Each method builds an action URL, fills a String-to-String parameter map, and passes
 * both with the entity class to parse to requestApiList or requestApiData, which are inherited
 * from BaseApi. List calls return only getDataList(). createNewSchool, findAllCity,
 * findSchoolByLocation and getLocation return the whole ApiDataEntity wrapper. The only state
 * involved is the inherited urlPrefix, which every URL here except one is built on.
 */
package cn.com.tordavia.joyenglish.net;

import android.content.Context;
import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.CityVersionEntity;
import cn.com.tordavia.joyenglish.entity.common.GradeEntity;
import cn.com.tordavia.joyenglish.entity.common.SchoolEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiDataEntity;
import cn.com.tordavia.joyenglish.entity.net.ApiListEntity;
import cn.com.tordavia.joyenglish.entity.net.OrgEntity;
import cn.com.tordavia.joyenglish.entity.net.SchoolByZoneEntity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class OrgApi extends BaseApi {

	/**
	 * 获取全部年级
	 * 
	 * @throws AppException
	 */
	public ArrayList<GradeEntity> getAllGrade(Context context)
			throws AppException {
		// The absolute URL is urlPrefix followed by the action path. String.valueOf turns a null
		// prefix into the text "null" rather than throwing.
		final String url = new StringBuilder(String.valueOf(urlPrefix))
				.append("org/getAllGrade.action").toString();
		// The parameter map is null because this endpoint is called without arguments.
		ApiListEntity<GradeEntity> result = requestApiList(context, url,
				GradeEntity.class, null);
		// Only the parsed list is handed back, so the caller never sees the surrounding
		// ApiListEntity.
		return result.getDataList();
	}

	/**
	 * 获取全部省
	 * 
	 * @throws AppException
	 */
	public ArrayList<OrgEntity> getAllProvince(Context context)
			throws AppException {
		final String url = new StringBuilder(String.valueOf(urlPrefix))
				.append("org/getAllProvince.action").toString();
		ApiListEntity<OrgEntity> result = requestApiList(context, url,
				OrgEntity.class, null);
		return result.getDataList();
	}

	/**
	 * 根据县区ID 查询匹配的学校名称列表
	 * 
	 * @throws AppException
	 */
	public ArrayList<SchoolEntity> findSchoolsByZoneSimple(Context context,
			String zoneId) throws AppException {
		final String url = new StringBuilder(String.valueOf(urlPrefix))
				.append("org/findSchoolsByZoneSimple.action").toString();

		final HashMap<String, String> pars = new HashMap<String, String>();
		// The county id goes out under the key "zoneId", unchanged.
		pars.put("zoneId", zoneId);
		ApiListEntity<SchoolEntity> result = requestApiList(context, url,
				SchoolEntity.class, pars);
		return result.getDataList();
	}

	/**
	 * 获取对应类型学校的年级列表
	 * 
	 * @throws AppException
	 */
	public ArrayList<GradeEntity> findGradeForSchoolType(Context context)
			throws AppException {
		// This is a relative path passed without urlPrefix, unlike the other methods of this
		// class.
		final String url = "org/findGradeForSchoolType.action";

		final HashMap<String, String> pars = new HashMap<String, String>();
		// The login token is the only parameter. It is read from the AppContext singleton at call
		// time, so it reflects whoever is logged in then.
		pars.put("token", AppContext.getInstance().getLoginToken());
		ApiListEntity<GradeEntity> result = requestApiList(context, url,
				GradeEntity.class, pars);
		return result.getDataList();
	}

	/**
	 * 创建新学校
	 * 
	 * @throws AppException
	 */
	public ApiDataEntity<SchoolEntity> createNewSchool(Context context,
			String zoneId, String schoolName, Integer schoolType)
			throws AppException {
		final String url = new StringBuilder(String.valueOf(urlPrefix))
				.append("org/createNewSchool.action").toString();

		final HashMap<String, String> pars = new HashMap<String, String>();
		pars.put("zoneId", zoneId);
		pars.put("name", schoolName);
		// schoolType must be non-null, because toString is called on it directly. For example, 2
		// is sent as "2".
		pars.put("schoolType", schoolType.toString());
		ApiDataEntity<SchoolEntity> result = requestApiData(context, url,
				SchoolEntity.class, pars);
		// The wrapper itself is returned, so the caller gets the created SchoolEntity together
		// with the rest of the response.
		return result;
	}

	/**
	 * 获取全部城市
	 * 
	 * @throws AppException
	 */
	public ApiDataEntity<CityVersionEntity> findAllCity(Context context,
			String version) throws AppException {
		final String url = new StringBuilder(String.valueOf(urlPrefix))
				.append("org/findAllCity.action").toString();

		final HashMap<String, String> pars = new HashMap<String, String>();
		// The caller's version string is forwarded unchanged, and the reply is parsed as a
		// CityVersionEntity.
		pars.put("version", version);
		ApiDataEntity<CityVersionEntity> result = requestApiData(context, url,
				CityVersionEntity.class, pars);
		return result;
	}

	/**
	 * 根据市级行政单位ID查询其下的县区信息。
	 * 
	 * @param provinceId
	 *            行政区域ID（市级）
	 * @throws AppException
	 */
	public ArrayList<OrgEntity> findCountyByCity(Context context,
			String provinceId) throws AppException {
		final String url = new StringBuilder(String.valueOf(urlPrefix))
				.append("org/findCountyByCity.action").toString();

		final HashMap<String, String> pars = new HashMap<String, String>();
		// The given id is sent under the generic key "id".
		pars.put("id", provinceId);

		ApiListEntity<OrgEntity> result = requestApiList(context, url,
				OrgEntity.class, pars);
		return result.getDataList();
	}

	/**
	 * 根据经纬度返回所在城市ID以及该城市下附近学校列表
	 * 
	 * @throws AppException
	 */
	public ApiDataEntity<SchoolByZoneEntity> findSchoolByLocation(
			Context context, String zoneId, String latitude, String longitude)
			throws AppException {
		final String url = new StringBuilder(String.valueOf(urlPrefix))
				.append("org/findSchoolByLocation.action").toString();

		final HashMap<String, String> pars = new HashMap<String, String>();
		// TextUtils.isEmpty is true for both null and "", so each coordinate is sent only when it
		// has text. For example, latitude "31.2" with a null longitude sends latitude alone.
		if (!TextUtils.isEmpty(latitude)) {
			pars.put("latitude", latitude);
		}
		if (!TextUtils.isEmpty(longitude)) {
			pars.put("longitude", longitude);
		}
		// The zone id is optional and, when present, goes out under "id". With only coordinates,
		// the request carries latitude and longitude alone.
		if (StringUtils.isNotEmpty(zoneId)) {
			pars.put("id", zoneId);
		}

		return requestApiData(context, url, SchoolByZoneEntity.class, pars);
	}

	/**
	 * 根据经纬度返回所在城市ID
	 * 
	 * @throws AppException
	 */
	public ApiDataEntity<OrgEntity> getLocation(Context context,
			String latitude, String longitude) throws AppException {
		final String url = new StringBuilder(String.valueOf(urlPrefix))
				.append("org/getLocation.action").toString();

		final HashMap<String, String> pars = new HashMap<String, String>();
		// The coordinates are filtered the same way as in findSchoolByLocation, but no zone id is
		// ever sent here.
		if (!TextUtils.isEmpty(latitude)) {
			pars.put("latitude", latitude);
		}
		if (!TextUtils.isEmpty(longitude)) {
			pars.put("longitude", longitude);
		}

		return requestApiData(context, url, OrgEntity.class, pars);
	}
}
