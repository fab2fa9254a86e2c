/*
 * Holds the one application object and fronts the AppConfig property store. onCreate publishes the
 * instance and sets up the global image loader, and every property read or write goes through
 * AppConfig.getAppConfig(this). Login and logout only write or remove stored keys, so what later
 * screens find depends on these calls. Notifications are cancelled through the system
 * NotificationManager.
 */
package com.lorrotec.coach;

import android.app.Application;
import android.app.NotificationManager;

import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.constant.AppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application. getInstance() is set in onCreate, before any screen runs. Properties are kept in
 * the AppConfig file, the same store AppConfig.getPrivateToken() reads.
 */
public class AppContext extends Application {
    /**
     * Filled once per process in onCreate and null before that.
     */
    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The image loader must be initialized once before any view loads an image with it, and
        // doing it here means it is ready before any screen runs.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Returns null when the key is not stored.
     */
    public String getProperty(String key) {
        return AppConfig.getAppConfig(this).get(key);
    }

    public void setProperty(String key, String value) {
        AppConfig.getAppConfig(this).set(key, value);
    }

    /**
     * Stores the account and the password as given (LoginApi hands over the encrypted password).
     */
    public void onLogin(String account, String password) {
        setProperty(AppConstant.PROP_KEY_ACCOUNT, account);
        setProperty(AppConstant.PROP_KEY_PASSWORD, password);
    }

    /**
     * Removes the token and the password, so neither the launch screen nor the login screen goes on
     * to the main screen. The account stays.
     */
    public void onLogout() {
        AppConfig.getAppConfig(this).remove(AppConstant.PROP_KEY_PRIVATE_TOKEN,
                AppConstant.PROP_KEY_PASSWORD);
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    public void clearNotification(int id) {
        getNotificationManager().cancel(id);
    }
}
