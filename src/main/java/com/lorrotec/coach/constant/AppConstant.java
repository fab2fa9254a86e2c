/*
 * Shared constants: property key names, including the token keys that AppConfig reads, a bitmap
 * pixel format, and integer request codes.
 */
package com.lorrotec.coach.constant;

import android.graphics.Bitmap;

public class AppConstant {
    public final static String PROP_KEY_PUSH_TOKEN = "push_token";

    public final static String PROP_KEY_PRIVATE_TOKEN = "private_token";

    public final static String PROP_KEY_ACCOUNT = "user.account";

    public final static String PROP_KEY_PASSWORD = "user.password";

    public final static Bitmap.Config RGB_CONFIG = Bitmap.Config.ARGB_8888;

    public final static String COMM_FH = "\n";

    /**
     * The values 1 to 4 are distinct, so a single result handler can tell which request came back.
     */
    public interface RequestCode {
        int CHOOSE_PHOTO_ALBUM = 1;
        int TACK_PICTURE = 2;
        int PHOTO_CROP = 3;
        int CHOOSE_PHOTO = 4;
    }
}
