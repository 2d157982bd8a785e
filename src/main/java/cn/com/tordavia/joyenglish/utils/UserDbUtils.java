package cn.com.tordavia.joyenglish.utils;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.db.CourseCacheBean;
import cn.com.tordavia.joyenglish.core.db.TeacherNoticeBean;
import cn.com.tordavia.joyenglish.core.db.UnitPartBean;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.db.UserCourseBean;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.net.OrgEntity;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户本地数据库操作. Values always go into the SQL as bound arguments (SelectArg). Rows that
 * belong to a user are keyed by AppContext's login code. A failed query is logged and gives null,
 * an empty list or no change.
 */
public class UserDbUtils {

	private static final String TAG = UserDbUtils.class.getSimpleName();

	private UserDbUtils() {
	}

	private static String getLoginCode() {
		return AppContext.getInstance().getLoginCode();
	}

	// ------------------------------------------------------------------ 用户配置

	/**
	 * 当前登录用户的配置, or null when the login has no row yet.
	 */
	public static UserConfigBean getUserConfig(RuntimeExceptionDao<UserConfigBean, Integer> dao) {
		try {
			QueryBuilder<UserConfigBean, Integer> qb = dao.queryBuilder();
			qb.where().eq("loginCode", new SelectArg(getLoginCode()));
			return qb.queryForFirst();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
		}
		return null;
	}

	/**
	 * 创建用户配置记录
	 */
	public static void createUserConfig(DatabaseHelper dbHelper, UserConfigBean bean) {
		dbHelper.getUserConfigDao().create(bean);
	}

	/**
	 * 更新当前用户配置的一列 (curTextbook, curAdvanced, textbookSuite, advancedSuite or
	 * noticeFilter); value may be null to clear it.
	 */
	public static void updateUserConfig(DatabaseHelper dbHelper, String column, String value) {
		UpdateBuilder<UserConfigBean, Integer> ub = dbHelper.getUserConfigDao().updateBuilder();
		try {
			ub.updateColumnValue(column, new SelectArg(value))
					.where()
					.eq("loginCode", new SelectArg(getLoginCode()));
			ub.update();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
		}
	}

	/**
	 * 清空个人配置及课程信息: the cached textbook suites of the current login and its course
	 * records, so they are loaded from the server again. The chosen textbook and the notice
	 * filter stay.
	 */
	public static void cleanConfigAndCourse(DatabaseHelper dbHelper) {
		updateUserConfig(dbHelper, "textbookSuite", null);
		updateUserConfig(dbHelper, "advancedSuite", null);

		DeleteBuilder<UserCourseBean, Integer> db = dbHelper.getUserCourseDao().deleteBuilder();
		try {
			db.where().eq("loginCode", new SelectArg(getLoginCode()));
			db.delete();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
		}
	}

	/**
	 * 清空当前教材
	 */
	public static void cleanCurTextbook(DatabaseHelper dbHelper) {
		updateUserConfig(dbHelper, "curTextbook", null);
	}

	/**
	 * 清空当前精选课程
	 */
	public static void cleanCurAdvanced(DatabaseHelper dbHelper) {
		updateUserConfig(dbHelper, "curAdvanced", null);
	}

	/**
	 * 清除当前用户某单元的课程记录
	 */
	public static void cleanCourseByUnit(DatabaseHelper dbHelper, String unitId) {
		DeleteBuilder<UserCourseBean, Integer> db = dbHelper.getUserCourseDao().deleteBuilder();
		try {
			db.where().eq("loginCode", new SelectArg(getLoginCode()))
					.and()
					.eq("unitId", new SelectArg(unitId));
			db.delete();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
		}
	}

	// ------------------------------------------------------------------ 单元章节

	/**
	 * 单元的章节缓存, or null when the unit has none.
	 */
	public static UnitPartBean getUnitPart(RuntimeExceptionDao<UnitPartBean, Integer> dao, String unitId) {
		try {
			QueryBuilder<UnitPartBean, Integer> qb = dao.queryBuilder();
			qb.where().eq("unitId", new SelectArg(unitId));
			return qb.queryForFirst();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
		}
		return null;
	}

	/**
	 * 替换单元的章节缓存 with the given parts, stored as JSON.
	 * 
	 * @throws AppException when the parts cannot be written as JSON
	 */
	public static void cleanAndCreateUnitPart(RuntimeExceptionDao<UnitPartBean, Integer> dao, String unitId,
			List<PartyEntity> plist) throws AppException {
		String json = JsonUtils.toJSONString(plist);
		cleanUnitPart(dao, unitId);
		UnitPartBean bean = new UnitPartBean();
		bean.setUnitId(unitId);
		bean.setParts(json);
		dao.create(bean);
	}

	/**
	 * 删除单元的章节缓存
	 */
	public static void cleanUnitPart(RuntimeExceptionDao<UnitPartBean, Integer> dao, String unitId) {
		DeleteBuilder<UnitPartBean, Integer> db = dao.deleteBuilder();
		try {
			db.where().eq("unitId", new SelectArg(unitId));
			db.delete();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
		}
	}

	// ------------------------------------------------------------------ 课件缓存

	/**
	 * 已下载课件, in the order they were first saved; an empty filter gives all, otherwise the names that
	 * contain it.
	 */
	public static List<CourseCacheBean> findCourseCache(RuntimeExceptionDao<CourseCacheBean, Integer> dao,
			String nameFilter) {
		try {
			QueryBuilder<CourseCacheBean, Integer> qb = dao.queryBuilder();
			if (StringUtils.isNotEmpty(nameFilter)) {
				qb.where().like("name", new SelectArg("%" + nameFilter.trim() + "%"));
			}
			qb.orderBy("id", true);
			return qb.query();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
		}
		return new ArrayList<CourseCacheBean>();
	}

	/**
	 * 保存课件缓存信息: updates the row of that unit, or creates it.
	 */
	public static void mergeCourseCache(RuntimeExceptionDao<CourseCacheBean, Integer> dao, String unitId,
			Integer version, String name, String imageUrl, String gradeName) {
		CourseCacheBean bean = null;
		try {
			QueryBuilder<CourseCacheBean, Integer> qb = dao.queryBuilder();
			qb.where().eq("unitId", new SelectArg(unitId));
			bean = qb.queryForFirst();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
			return;
		}
		boolean isNew = bean == null;
		if (isNew) {
			bean = new CourseCacheBean();
			bean.setUnitId(unitId);
		}
		bean.setVersion(version);
		bean.setName(name);
		bean.setImageUrl(imageUrl);
		bean.setGradeName(gradeName);
		if (isNew) {
			dao.create(bean);
		} else {
			dao.update(bean);
		}
	}

	/**
	 * 删除课件缓存信息
	 */
	public static void deleteCourseCache(RuntimeExceptionDao<CourseCacheBean, Integer> dao, String unitId) {
		DeleteBuilder<CourseCacheBean, Integer> db = dao.deleteBuilder();
		try {
			db.where().eq("unitId", new SelectArg(unitId));
			db.delete();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
		}
	}

	// ------------------------------------------------------------------ 老师通知

	/**
	 * 当前老师最近保存的通知, or null.
	 */
	public static TeacherNoticeBean getTeacherNotice(RuntimeExceptionDao<TeacherNoticeBean, Integer> dao) {
		try {
			QueryBuilder<TeacherNoticeBean, Integer> qb = dao.queryBuilder();
			qb.where().eq("loginCode", new SelectArg(getLoginCode()));
			return qb.queryForFirst();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
		}
		return null;
	}

	/**
	 * 保存通知草稿, replacing the last one of the current login.
	 */
	public static void saveTeacherNotice(DatabaseHelper dbHelper, String content) {
		RuntimeExceptionDao<TeacherNoticeBean, Integer> dao = dbHelper.getTeacherNoticeDao();
		TeacherNoticeBean bean = getTeacherNotice(dao);
		if (bean == null) {
			bean = new TeacherNoticeBean();
			bean.setLoginCode(getLoginCode());
			bean.setContent(content);
			dao.create(bean);
		} else {
			bean.setContent(content);
			dao.update(bean);
		}
	}

	// ------------------------------------------------------------------ 城市列表

	/**
	 * 保存城市 (insert or replace by id)
	 */
	public static void saveCity(DatabaseHelper dbHelper, OrgEntity org) {
		dbHelper.getCityListloadDao().createOrUpdate(org);
	}

	/**
	 * 按输入内容查找城市: the cities whose name, full pinyin or pinyin initials contain the text
	 * (any case), ordered by pinyin. An empty text gives all cities.
	 */
	public static List<OrgEntity> findCityListCache(RuntimeExceptionDao<OrgEntity, Integer> dao, String filter) {
		try {
			QueryBuilder<OrgEntity, Integer> qb = dao.queryBuilder();
			if (StringUtils.isNotEmpty(filter)) {
				String like = "%" + filter.trim() + "%";
				qb.where().like(OrgEntity.COLUMN_NAME, new SelectArg(like))
						.or().like(OrgEntity.COLUMN_NAME_PY, new SelectArg(like))
						.or().like(OrgEntity.COLUMN_NAME_AB, new SelectArg(like));
			}
			qb.orderBy(OrgEntity.COLUMN_NAME_PY, true);
			return qb.query();
		} catch (SQLException e) {
			LogUtils.e(TAG, e);
		}
		return new ArrayList<OrgEntity>();
	}
}
