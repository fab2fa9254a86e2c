/*
 * Callback contract that delivers a tagged notification whose payload travels in three int fields
 * and two Object fields.
 */
package com.lorrotec.coach.notification;

public interface NotificationListener {

    void onNotification(String tag, Notification notification);

    public static class Notification {
        public int arg;
        public int arg1;
        public int arg2;
        public Object object;
        public Object object1;
    }
}
