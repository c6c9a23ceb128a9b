/*
 * Handles each incoming intent on a worker thread by wrapping it in a NotificationPush and asking
 * it to display itself.
 */
package com.lorvotra.careers;

import android.app.IntentService;
import android.content.Intent;

import com.lorvotra.careers.bean.NotificationPush;
import com.lorvotra.careers.utils.GdfLog;

public class MyReceiver extends IntentService {

    public MyReceiver() {
        super("MyReceiver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GdfLog.d("[MyReceiver] onHandleIntent, we received a push notif we have to handle it manually");
        NotificationPush notif = new NotificationPush(intent);
        // The application context is used because an IntentService stops itself once its queued
        // intents are handled.
        notif.affNotif(getApplicationContext());
    }
}
