/*
 * Decides whether to prompt the user to update the app, and shows that prompt. displayMAJPop
 * compares the version advertised in the init params with the installed version and with the
 * version the user last dismissed for good. That dismissed version is kept in SharedPreferences
 * and defaults to "1.0". displayPopup builds a dialog with three buttons: update, close for now,
 * and close until a newer version is advertised.
 */
package com.lorvotra.careers.singleton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.InitParam;
import com.lorvotra.careers.bean.Version;
import com.lorvotra.careers.utils.GdfLog;

import java.util.Locale;

public class PopupMajManager {
    
    /**
     * The message is in French only when the device language is French; any other language, such
     * as Dutch, gets the English message.
     */
    public static void displayPopup(final Activity activity) {
        final InitParam initParam = InitParamsManager.getInstance().getInitParams(activity);
        final String message;
        
        //Si la langue du téléphone est le français, on utilise le message FR
		//sinon, par défaut on utilise l'anglais
		if(Locale.getDefault().getLanguage().toUpperCase().equals("FR"))
			message = initParam.getMessageMAJFR();
		else
			message = initParam.getMessageMAJEN();
			
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_majpop, null);
        
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(popupView)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .create();
        
        // First opens the store app through its URI scheme; when no installed app handles it, the
        // same page opens in a browser instead.
        Button updateButton = (Button) popupView.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorvotra.careers")));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lorvotra.careers")));
                }
                alertDialog.dismiss();
            }
        });
        
        // Only closes the dialog, so the prompt can appear again at the next check.
        Button laterButton = (Button) popupView.findViewById(R.id.laterButton);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        
        // Storing the advertised version as the dismissed one makes displayMAJPop return false
        // until a higher version is advertised.
        Button laterAllButton = (Button) popupView.findViewById(R.id.closeButton);
        laterAllButton.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                setLastMAJVersion(activity, InitParamsManager.getInstance().getInitParams(activity).getNewAndroidVersion());
                alertDialog.dismiss();
            }
        });
        
        alertDialog.show();
    }

    /**
     * True only when the advertised version is newer than both the installed version and the
     * stored one. For example, advertised 2.3, installed 2.1 and stored 1.0 gives true; after the
     * close-for-good button stores 2.3 it gives false. Any exception while building the versions
     * or reading the package info gives false.
     */
    public static boolean displayMAJPop(Activity activity) {
        boolean display = false;
        if(InitParamsManager.getInstance().getInitParams(activity).getNewAndroidVersion() != null) {
            try {
                Version lastVersion = new Version(InitParamsManager.getInstance().getInitParams(activity).getNewAndroidVersion());
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                Version currentVersion = new Version(packageInfo.versionName);
                Version previousVersion = new Version(getLastMAJVersion(activity));
                
                if(previousVersion.compareTo(lastVersion)<0 && currentVersion.compareTo(lastVersion)<0) {
                    display = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                GdfLog.e(e.getMessage());
            } catch (Exception e) {
                GdfLog.e(e.getMessage());
            }
        }
        return display;
    }
    
    /**
     * The default "1.0" applies until the close-for-good button has been used once.
     */
    public static String getLastMAJVersion(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
        return sharedPref.getString(activity.getString(R.string.saved_pop_maj_version), "1.0");
    }

    public static void setLastMAJVersion(Activity activity, String newVersion) {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.saved_gdf_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(activity.getString(R.string.saved_pop_maj_version), newVersion);
        // commit writes the value to storage before returning; its success result is ignored.
        editor.commit();
    }
}
