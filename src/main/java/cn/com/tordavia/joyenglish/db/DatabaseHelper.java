/*
 * ORMLite open helper for the app's local SQLite database. onCreate creates a table for each of
 * eleven entity classes, and onUpgrade drops all of them and then calls onCreate, so a version
 * change discards stored rows instead of migrating them. Each getter creates its DAO on the first
 * call and caches it in a field of this helper, so later calls return the same object. MessageDao
 * and Mp3CacheDao are app classes built around this helper, not ORMLite RuntimeExceptionDaos.
 */
package cn.com.tordavia.joyenglish.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.tordavia.joyenglish.core.db.CloudUploadBean;
import cn.com.tordavia.joyenglish.core.db.CourseCacheBean;
import cn.com.tordavia.joyenglish.core.db.MessageBean;
import cn.com.tordavia.joyenglish.core.db.PartWorkBean;
import cn.com.tordavia.joyenglish.core.db.RecordFileBean;
import cn.com.tordavia.joyenglish.core.db.TeacherNoticeBean;
import cn.com.tordavia.joyenglish.core.db.UnitPartBean;
import cn.com.tordavia.joyenglish.core.db.UserConfigBean;
import cn.com.tordavia.joyenglish.core.db.UserCourseBean;
import cn.com.tordavia.joyenglish.entity.net.MusicEntity;
import cn.com.tordavia.joyenglish.entity.net.OrgEntity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Log tag for failures while creating or upgrading tables.
     */
    private final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DB_NAME = "joyEnglish.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file. Raising it
     * makes the next open run onUpgrade, which here wipes every table.
     */
    private static final int DB_VERSION = 100;

    /**
     * Cached DAOs, each null until its getter is first called on this helper instance.
     */
    private RuntimeExceptionDao<UserConfigBean, Integer> mUserConfigDao;
    private RuntimeExceptionDao<UserCourseBean, Integer> mUserCourseDao;
    private RuntimeExceptionDao<RecordFileBean, Integer> mRecordFileDao;
    private RuntimeExceptionDao<PartWorkBean, Integer> mPartWorkDao;
    private RuntimeExceptionDao<UnitPartBean, Integer> mUnitPartDao;
    private RuntimeExceptionDao<TeacherNoticeBean, Integer> mTeacherNoticeDao;
    private RuntimeExceptionDao<CourseCacheBean, Integer> mCourseCacheDao;
    private RuntimeExceptionDao<CloudUploadBean, Integer> mCloudUploadDao;
    private RuntimeExceptionDao<OrgEntity, Integer> mCityListloadDao;
    private MessageDao mMessageDao;
    private Mp3CacheDao mMp3CacheDao;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // All tables are created inside one try, so a failure on one table skips the rest. The
        // exception is logged and not rethrown, which leaves only the tables created before the
        // failure.
        try {
            TableUtils.createTable(connectionSource, UserConfigBean.class);
            TableUtils.createTable(connectionSource, UserCourseBean.class);
            TableUtils.createTable(connectionSource, RecordFileBean.class);
            TableUtils.createTable(connectionSource, PartWorkBean.class);
            TableUtils.createTable(connectionSource, MessageBean.class);
            TableUtils.createTable(connectionSource, UnitPartBean.class);
            TableUtils.createTable(connectionSource, TeacherNoticeBean.class);
            TableUtils.createTable(connectionSource, CourseCacheBean.class);
            TableUtils.createTable(connectionSource, CloudUploadBean.class);
            TableUtils.createTable(connectionSource, MusicEntity.class);
            TableUtils.createTable(connectionSource, OrgEntity.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "Unable to create tables \n" + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // The true flag tells ORMLite to ignore errors while dropping, so a table that does
            // not exist yet does not stop the remaining drops.
            TableUtils.dropTable(connectionSource, UserConfigBean.class, true);
            TableUtils.dropTable(connectionSource, UserCourseBean.class, true);
            TableUtils.dropTable(connectionSource, RecordFileBean.class, true);
            TableUtils.dropTable(connectionSource, PartWorkBean.class, true);
            TableUtils.dropTable(connectionSource, MessageBean.class, true);
            TableUtils.dropTable(connectionSource, UnitPartBean.class, true);
            TableUtils.dropTable(connectionSource, TeacherNoticeBean.class, true);
            TableUtils.dropTable(connectionSource, CourseCacheBean.class, true);
            TableUtils.dropTable(connectionSource, CloudUploadBean.class, true);
            TableUtils.dropTable(connectionSource, MusicEntity.class, true);
            TableUtils.dropTable(connectionSource, OrgEntity.class, true);
            // Recreates the schema after the drops. Errors in this step are caught and logged
            // inside onCreate, not by the catch below.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            LogUtils.e(TAG, String.format("Unable to upgrade database from version %d to new %d\n%s", oldVer, newVer, e.getMessage()));
        }
    }

    public RuntimeExceptionDao<UserConfigBean, Integer> getUserConfigDao() {
        // The DAO comes from OrmLiteSqliteOpenHelper.getRuntimeExceptionDao, whose methods throw
        // unchecked exceptions in place of SQLException.
        if (null == mUserConfigDao) {
            mUserConfigDao = getRuntimeExceptionDao(UserConfigBean.class);
        }

        return mUserConfigDao;
    }

    public RuntimeExceptionDao<UserCourseBean, Integer> getUserCourseDao() {
        if (null == mUserCourseDao) {
            mUserCourseDao = getRuntimeExceptionDao(UserCourseBean.class);
        }

        return mUserCourseDao;
    }

    public RuntimeExceptionDao<RecordFileBean, Integer> getRecordFileDao() {
        if (null == mRecordFileDao) {
            mRecordFileDao = getRuntimeExceptionDao(RecordFileBean.class);
        }

        return mRecordFileDao;
    }

    public RuntimeExceptionDao<PartWorkBean, Integer> getPartWorkDao() {
        if (null == mPartWorkDao) {
            mPartWorkDao = getRuntimeExceptionDao(PartWorkBean.class);
        }

        return mPartWorkDao;
    }

    public RuntimeExceptionDao<UnitPartBean, Integer> getUnitPartDao() {
        if (null == mUnitPartDao) {
            mUnitPartDao = getRuntimeExceptionDao(UnitPartBean.class);
        }

        return mUnitPartDao;
    }

    public RuntimeExceptionDao<TeacherNoticeBean, Integer> getTeacherNoticeDao() {
        if (null == mTeacherNoticeDao) {
            mTeacherNoticeDao = getRuntimeExceptionDao(TeacherNoticeBean.class);
        }

        return mTeacherNoticeDao;
    }

    public RuntimeExceptionDao<CourseCacheBean, Integer> getCourseCacheDao() {
        if (null == mCourseCacheDao) {
            mCourseCacheDao = getRuntimeExceptionDao(CourseCacheBean.class);
        }

        return mCourseCacheDao;
    }

    public RuntimeExceptionDao<CloudUploadBean, Integer> getCloudUploadDao() {
        if (null == mCloudUploadDao) {
            mCloudUploadDao = getRuntimeExceptionDao(CloudUploadBean.class);
        }

        return mCloudUploadDao;
    }

    /**
     * Returns the DAO for the OrgEntity table, created on first use like the others.
     */
    public RuntimeExceptionDao<OrgEntity, Integer> getCityListloadDao() {
        if (null == mCityListloadDao) {
            mCityListloadDao = getRuntimeExceptionDao(OrgEntity.class);
        }

        return mCityListloadDao;
    }

    public MessageDao getMessageDao() {
        if (null == mMessageDao) {
            // Constructed once with this helper and reused on every later call.
            mMessageDao = new MessageDao(this);
        }

        return mMessageDao;
    }

    public Mp3CacheDao getMp3CacheDao() {
        if (null == mMp3CacheDao) {
            // Constructed once with this helper, like MessageDao, and reused afterwards.
            mMp3CacheDao = new Mp3CacheDao(this);
        }

        return mMp3CacheDao;
    }
}
