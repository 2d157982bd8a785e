/*
 * Holds app-wide constants and a lazily built singleton that prepares cache folders and keeps
 * key/value settings in a private properties file. getAppConfig builds the instance once. Its
 * constructor creates the log, image and download folders, on external storage when it is mounted
 * or under the app cache dir otherwise, and getAppConfig then records the application context.
 * Every read loads the whole file from the app's private "config" directory. Every write reloads
 * it, applies the change and rewrites the file, so the context must be set through getAppConfig
 * before get, set, remove or getAppId are used.
 */
package cn.com.tordavia.joyenglish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import cn.com.tordavia.joyenglish.utils.SdkUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 * 
 */
public class AppConfig {
    /** 是否按版本更新开关 */
    public final static boolean AUTO_UPDATE = true;
    /** tab页个数 */
    public final static int INDEX_TAB_COUNT = 3;
    public final static int PAGE_SIZE = 20;// 默认分页大小
    public final static String CONF_APP_UNIQUEID = "conf_app_uniqueid";
    /**
     * sd卡目录
     */
    public static String DEFAULT_CACHE_PATH;
    /**
     * 下载文件保存的路径
     */
    public static String PATH_DOWNLOAD_CACHE;
    /**
     * 本地图片保存路径
     */
    public static String PATH_IMAGE_CACHE;
    /**
     * Built when the class loads from the external storage root, whether or not storage is
     * mounted; the constructor creates the folder.
     */
    public static String FILE_LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cherish_log";
    /**
     * Set only in the constructor and only when the JellyBean check passes; stays false otherwise.
     */
    public static boolean isBigARM = false;
    public static final long MSG_NOTIFY_SOUND_INTERVAL = 2000L;// 两次消息提示音的间隔大于2秒
    public static final int MSG_VOICE_MAX_LENGTH = 35000;
    public static final int MSG_VOICE_MIN_LENGTH = 500;
    public static final int STUDY_TAB_COUNT = 3;
    /**
     * sd卡是否可用
     */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @SuppressLint("SdCardPath")
    private AppConfig(Context context) {
        // The log folder is made first and unconditionally; the mkdirs results here and below are
        // not checked.
        File f = new File(FILE_LOG_DIR);
        f.mkdirs();
        if (AppConfig.hasSdCard()) {
            // With mounted storage the cache root is the external root plus the package name;
            // otherwise it is the app's internal cache dir.
            DEFAULT_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
            File fu = new File(DEFAULT_CACHE_PATH);
            fu.mkdirs();
        } else {
            DEFAULT_CACHE_PATH = context.getCacheDir().getAbsolutePath();
        }

        // Both subfolders hang off whichever root was chosen, so the image path ends in /image and
        // the download path in /dl.
        PATH_IMAGE_CACHE = DEFAULT_CACHE_PATH + File.separator + "image";
        File f1 = new File(PATH_IMAGE_CACHE);
        f1.mkdirs();
        PATH_DOWNLOAD_CACHE = DEFAULT_CACHE_PATH + File.separator + "dl";
        File f2 = new File(PATH_DOWNLOAD_CACHE);
        f2.mkdirs();
        if (SdkUtils.hasJellyBean_4_1()) {
            // True when the size reported by getDeviceARMSize is below this fixed threshold.
            isBigARM = 1.6777216E06 > SdkUtils.getDeviceARMSize(context);
        }
    }

    private static AppConfig appConfig;

    /**
     * 内存中获取AppConfig
     */
    public static AppConfig getAppConfig(Context context) {
        // Only the first call builds the instance and sets the static paths; later calls return it
        // and ignore their context.
        if (appConfig == null) {
            appConfig = new AppConfig(context);
            // get and setProps open files through this context, so it must be set before any
            // property call.
            appConfig.mContext = context.getApplicationContext();
        }
        return appConfig;
    }

    /**
     * 获取SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    /** 每个应用app唯一id */
    public String getAppId() {
        // On first use, or if the stored entry is empty, a random UUID is generated and persisted
        // so later calls return the same value.
        String uniqueID = get(CONF_APP_UNIQUEID);
        if (StringUtils.isEmpty(uniqueID)) {
            uniqueID = UUID.randomUUID().toString();
            set(CONF_APP_UNIQUEID, uniqueID);
        }
        return uniqueID;
    }

    private static final String APP_CONFIG = "config";

    private Context mContext;

    /**
     * get application Property
     */
    public String get(String key) {
        Properties props = get();
        return props != null ? props.getProperty(key) : null;
    }

    /**
     * Read-modify-write: loads the whole file, changes one key and writes everything back.
     */
    public void set(String key, String value) {
        Properties props = get();
        props.setProperty(key, value);
        setProps(props);
    }

    /**
     * get application Properties
     */
    public synchronized Properties get() {
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            // 读取app_config目录下的config
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            // If the file does not exist yet, the exception is swallowed and an empty Properties
            // is returned; a failed close is swallowed the same way.
            fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);

            props.load(fis);
        } catch (Exception e) {
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return props;
    }

    private synchronized void setProps(Properties p) {
        FileOutputStream fos = null;
        try {
            // 把config建在(自定义)app_config的目录下
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            // The stream replaces the whole file with the given set, so callers pass the merged
            // properties.
            File conf = new File(dirConf, APP_CONFIG);
            fos = new FileOutputStream(conf);

            p.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            // A write failure is only printed, and the change is not saved.
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    public void set(Properties ps) {
        Properties props = get();
        // Entries in ps overwrite existing keys of the same name; other keys stay.
        props.putAll(ps);
        setProps(props);
    }

    public void remove(String... key) {
        Properties props = get();
        // Absent keys are skipped, and the file is rewritten even when nothing was removed.
        for (String k : key)
            props.remove(k);
        setProps(props);
    }
}
