package com.teldatec.pushnotifs;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.lang.reflect.Field;
import java.util.List;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * <p>
 * This Service is used to create the Notification received.
 * 
 * {@link TeldatecGcmBroadcastReceiver} 
 * </p>
 */
public class TeldatecGcmIntentService extends IntentService {
    

	/**
	 * Instantiates a new teldatec gcm intent service.
	 */
	public TeldatecGcmIntentService() {
        super("TeldatecGcmIntentService");
    }
	
    
    /**
     * Show notification.
     *
     * @param extras the extras
     */
    private void showNotification(Bundle extras){

	    try{ 
			String registrationId = TeldatecPushNotifManager.getInstance().getRegistrationId(this);
			// Pushes that arrive while no registration id is stored are dropped, with no ack and
			// no display.
			if(registrationId == null || registrationId.length()==0){
			    PushLog.debug("Received a push but we have no registered id stored => no display\n" +
			    		"extras : "+extras.toString());
			    return;
			}
		} catch (TeldatecPushNotifManagerNotInitializedException e) {
			e.printStackTrace();
			return;
		}
    	
    	
    	// nid may be null if the push has none. It is passed on as is to the ack and to the launch
    	// intent.
    	String nid = extras.getString("nid");
    	try {
			PushLog.debug("Sending pngv reception ack");
		} catch (TeldatecPushNotifManagerNotInitializedException e) {
			e.printStackTrace();
		}

    	
    	// The ack is sent before any display, whichever path then handles the push.
    	TeldatecPushNotifManager.getInstance().sendPngvAck(this, nid, "0");
    	
        Intent pushIntent = new Intent("com.teldatec.pushnotifs.RECEIVE_PUSH").putExtras(extras);
    	
        // Limiting the intent to this package keeps other apps' services from receiving the push.
        pushIntent.setPackage(getApplicationContext().getPackageName());
        // If the app declares a service for this action, that service owns the push, and no
        // notification is built here.
        if(isIntentAvailable(this, pushIntent)){
            // Start the application service
            startService(pushIntent);
        }else{
        	// The app service is not available so we create the notification here
        	PendingIntent launchIntent = PendingIntent.getActivity(this, 
        			(int) System.currentTimeMillis(), // one per notification, with its own nid
        			getPackageManager()
        				.getLaunchIntentForPackage(getApplicationContext().getPackageName())
        					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        					.putExtra("EXTRA_TELDATEC_PUSHNOTIF_NID", nid),
        			0);
        	
        	String shortMessage = extras.getString("shortMessage");
        	String message = extras.getString("message");
        	// The short text falls back to the full message. The full message still fills the
        	// expanded style.
        	shortMessage =  shortMessage==null?message:shortMessage;
        	
        	String shortTitle = extras.getString("shortTitle");
        	String title = extras.getString("title");
        	shortTitle =  shortTitle==null?title:shortTitle;
        	
        	NotificationCompat.Builder builder = 
        			new NotificationCompat.Builder(this)
		    	.setContentTitle(shortTitle)
		        .setContentText(shortMessage)
		        .setContentIntent(launchIntent)
		        .setAutoCancel(true)
		        .setStyle(new NotificationCompat.BigTextStyle()
	    			.bigText(message)
	    			.setBigContentTitle(title)
	    			.setSummaryText(extras.getString("summary")))
	        	.setDefaults(Notification.DEFAULT_ALL);
   
			
        	String icon = "teldatec_pushnotif_img";
        	// Drawable ids are read by reflection from the app's R$drawable class, so the resource
        	// name must match the field name exactly.
        	String clazzname = getApplicationContext().getPackageName()+".R$drawable";
        	String imgSmallKey = extras.getString("img_small");
        	
        	// if we have the img_small key defined then we override The default one
        	if(imgSmallKey != null){
        		// The img_small value from the push replaces the default icon name.
        		icon = imgSmallKey;
        	}
        	
        	try {
        		PushLog.info("Looking for drawable named : "+icon+" in : "+clazzname);
				Class<?> c = Class.forName(clazzname);
                Field f = c.getField(icon);
                // The field is static, so no instance is passed.
                int idInt = f.getInt(null);
                builder.setSmallIcon(idInt);
                
			} catch (Exception e) {
				// without a small icon the notification cannot be posted: use the app's icon
				builder.setSmallIcon(getApplicationInfo().icon);
				try {
					PushLog.warnWithException("The image " + icon + " has not been found in " + clazzname
		                        + ". Maybe it doesn't exists or proguard didn't kept the class unmodified.", e);
					PushLog.debug("If the image is in your res/drawable folder, try adding the following code "
		                        + "to your proguard config :\n-keepclassmembers class **.R$* \n{\npublic static <fields>;\n}" + "\n-keep class **.R$*" );
				} catch (TeldatecPushNotifManagerNotInitializedException e1) {
					e1.printStackTrace();
					e.printStackTrace();
				}
			}

         
        	
        	Notification notification = builder.build();
		    NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		   	// A collapse_key that is missing or not numeric gives id 0. All such notifications
		   	// then share id 0 and replace each other.
		   	int collapseKey = 0;
		   	try {
		   		collapseKey = Integer.parseInt(extras.getString("collapse_key"));
		   	} catch (Exception e){
		   		e.printStackTrace();
		   	}
		    // notify with an id already showing replaces that notification instead of adding one.
		    mNotificationManager.notify(collapseKey, notification);
        }
        
        
        	
    }
    
    /**
     * Checks if is intent available.
     *
     * @param context the context
     * @param intent the intent
     * @return true, if is intent available
     */
    public static boolean isIntentAvailable(Context context, Intent intent){
        final PackageManager packageManager = context.getPackageManager();		
        // Lists services whose intent filters match the action and package.
        List<ResolveInfo> list = packageManager.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS);
        // Any match, even from a single service, counts as available.
        return list.size() > 0;
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM will be extended in the future with new message types,
             * just ignore any message types you're not interested in, or that you don't recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
        		try {
					PushLog.debug("Send error: " + extras.toString());
				} catch (TeldatecPushNotifManagerNotInitializedException e) {
					e.printStackTrace();
				}
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
        		try {
					PushLog.debug("Deleted messages on server: " + extras.toString());
				} catch (TeldatecPushNotifManagerNotInitializedException e) {
					e.printStackTrace();
				}
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
        		try {
					PushLog.debug("Received: " + extras.toString());
				} catch (TeldatecPushNotifManagerNotInitializedException e) {
					e.printStackTrace();
				}
            		// Post notification of received message.
                showNotification(extras);
                
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        TeldatecGcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
