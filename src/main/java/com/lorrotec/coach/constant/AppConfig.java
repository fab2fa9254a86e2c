/*
 * Persists app settings as a java.util.Properties file named config inside the private directory
 * that getDir opens for "config". One lazily created instance holds the Context, and get() reloads
 * the whole file on every call. Each write reads the current file, merges in the change and
 * rewrites the file in full through setProps. The synchronized methods share the instance lock, so
 * set and remove cannot interleave with each other or with get.
 */
package com.lorrotec.coach.constant;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 配置文件
 */
@SuppressWarnings("ALL")
public class AppConfig {
    public static boolean isDebug = false;

    private static final String APP_CONFIG = "config";

    private Context mContext;

    private static AppConfig appConfig;

    /**
     * The first Context passed in is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    public String getPrivateToken() {
        return get(AppConstant.PROP_KEY_PRIVATE_TOKEN);
    }

    public String getPushToken() {
        return get(AppConstant.PROP_KEY_PUSH_TOKEN);
    }

    /**
     * Returns null when the key is absent.
     */
    public String get(String key) {
        Properties props = get();
        return (props != null) ? props.getProperty(key) : null;
    }

    /**
     * Read failures, including a missing file on first run, are swallowed, so callers get an empty
     * Properties object instead of an exception.
     */
    public synchronized Properties get() {
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            // 读取config目录下得config文件
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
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

    private void setProps(Properties p) {
        FileOutputStream fos = null;
        try {
            // 把config建在(自定义)app_config的目录下
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            File conf = new File(dirConf, APP_CONFIG);
            // Opening this stream truncates the file, so p must already hold every key that should
            // survive the write.
            fos = new FileOutputStream(conf);

            p.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    public synchronized void set(Properties ps) {
        Properties props = get();
        props.putAll(ps);
        setProps(props);
    }

    public synchronized void set(String key, String value) {
        Properties props = get();
        props.setProperty(key, value);
        setProps(props);
    }

    public synchronized void remove(String... key) {
        Properties props = get();
        for (String k : key)
            props.remove(k);
        setProps(props);
    }

}
