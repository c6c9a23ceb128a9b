package com.teldatec.pushnotifs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * <p>
 * This {@link WakefulBroadcastReceiver} takes care of starting the
 * {@link TeldatecGcmIntentService} with the received intent.
 * </p>
 */
public class TeldatecGcmBroadcastReceiver extends WakefulBroadcastReceiver {
    
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Initialize first: PushLog throws the not-initialized exception if the manager is not set
    	// up, as can happen when this receiver wakes a stopped process.
    	TeldatecPushNotifManager.getInstance().initialize(context);
    	try {
			PushLog.debug("TeldatecGcmBroadcastReceiver onReceive");
		} catch (TeldatecPushNotifManagerNotInitializedException e) {
			e.printStackTrace();
		}
        // Explicitly specify that TeldatecGcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                TeldatecGcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports the broadcast as handled once the service start has been requested.
        setResultCode(Activity.RESULT_OK);
    }
}
