package com.lorvotra.careers.bean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.PushActivity;
import com.lorvotra.careers.utils.GdfLog;

import java.io.Serializable;

/**
 * Bean NotificationPush
 */
public class NotificationPush implements Serializable {
    /**
     * The whole object travels as a Serializable Intent extra ("notif"). Every field must stay
     * serializable, and this id must not change.
     */
    private static final long serialVersionUID = 185449684954984L;

    private String titre = null;
    private String message = null;
    private String url = null;
    private String idCampagne = null;
    private String nid = null;

    /**
     * Stays 0 unless the "idCampagne" extra holds an integer string. That key is distinct from
     * "campagne", which fills the idCampagne field.
     */
    private int collapseId = 0;

    /**
     * Constructeur
     */
    public NotificationPush() {
        super();
    }

    /**
     * Constructeur
     */
    public NotificationPush(int type, String urlDestination, int nidNotification) {
        super();
        this.url = urlDestination;
        this.nid = String.valueOf(nidNotification);
    }

    /**
     * Constructeur qui parse une push
     */
    public NotificationPush(Intent i) {
        super();
        this.init(i);
    }

    /**
     * Constructeur
     */
    public NotificationPush(String titre, String message, String url, String idCampagne) {
        super();
        this.titre = titre;
        this.message = message;
        this.url = url;
        this.idCampagne = idCampagne;
    }

    /**
     * Parse l'Intent
     */
    private void init(Intent intent) {
        if (intent.getExtras().get("type") != null)
            GdfLog.v("type = => null" + intent.getExtras().getString("type"));
        GdfLog.v("type = => " + intent.getExtras().getInt("type"));

        this.idCampagne = intent.getExtras().getString("campagne");
        this.message = intent.getExtras().getString("message");
        this.titre = intent.getExtras().getString("title");
        this.url = intent.getExtras().getString("url");
        this.nid = intent.getExtras().getString("nid");

try {
    this.collapseId = Integer.parseInt(intent.getExtras().getString("idCampagne"));
}catch(Exception e){}
    }

    /**
     * Debug
     */
    public void dump() {
        GdfLog.v("[GCM]\t\t" + "nid" + " :\t\t\t[" + this.nid + "]");
        GdfLog.v("[GCM]\t\t" + "idCampagne" + " :\t[" + this.idCampagne + "]");
        GdfLog.v("[GCM]\t\t" + "message" + " :\t\t[" + this.message + "]");
        GdfLog.v("[GCM]\t\t" + "titre" + " :\t\t\t[" + this.titre + "]");
        GdfLog.v("[GCM]\t\t" + "url" + " :\t\t\t[" + this.url + "]");
    }

    /**
     * @return the titre
     */
    public String getTitre() {
        return this.titre;
    }

    /**
     * @param titre the titre to set
     */
    public void setTitre(String titre) {
        this.titre = titre;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the idCampagne
     */
    public String getIdCampagne() {
        return this.idCampagne;
    }

    /**
     * @param idCampagne the idCampagne to set
     */
    public void setIdCampagne(String idCampagne) {
        this.idCampagne = idCampagne;
    }

    @Override
    public String toString() {
        return "NotificationPush = {idCamp=[" + this.idCampagne + "] - titre=[" + this.titre + "] - message=[" + this.message + "] - url=[" + this.url + "]}";
    }

    /**
     * affiche la notification dans la barre de statut
     */
    public void affNotif(Context context) {
        // Intent avec action non null (les actions definissent pour Android l'unicité d'une activité)
        Intent notifIntent = new Intent(context, PushActivity.class);
        notifIntent.setAction(  ""+ Math.random());
        // on pose l'objet NotificationPush du deamon GCM dans l'intent
        notifIntent.putExtra("notif", this);

        // On positionne le flag Intent.FLAG_ACTIVITY_NEW_TASK, cela va mettre l'Activitée lanceé dans une nouvelle tache
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // L'Intent a lancer par la notification une fois affichée
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notifIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(this.titre)
                .setContentText(this.message)

                .setContentIntent(contentIntent)

                .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.icon);
        /* Now we call an instance of an Android system service called Notification Manager and pass to it the Notification we want it to issue.
         * We do this by calling notificationManager.notify(id, Notification); */
        // Récupère la notification
        Notification notif = builder.build();

        // The application context is used so the service lookup does not hold on to the caller's
        // context.
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // A fresh time-based id posts a new entry instead of replacing an earlier one. Two calls
        // within the same millisecond share an id, and the second replaces the first. collapseId
        // is not used here.
        notificationManager.notify((int) System.currentTimeMillis(), notif);
    }
}
