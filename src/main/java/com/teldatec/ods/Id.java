package com.teldatec.ods;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * The device id is persisted in a private file; its last character encodes its type.
 */
class Id {
	
	public static final String ID_FILE_NAME = "teldatec_ods_id";
	public static final int TYPE_IMEI = 0;
	public static final int TYPE_MAC = 1;
	public static final int TYPE_ANDROID_ID = 2;
	public static final int TYPE_GENERATE_ID = 3;
	
	private static final String SUFFIX_IMEI = "I";
	private static final String SUFFIX_MAC = "M";
	private static final String SUFFIX_ANDROID_ID = "A";
	private static final String SUFFIX_GENERATE_ID = "G";
	
	/**
	 * Retourne un id de type String
	 * @param context le context pour l'accès au filesystem
	 * @return l'id sauvegardé, ou un nouvel id généré
	 */
	public static String getId(Context context) {
		// The file is read on every call; a saved id always takes precedence over generating a new
		// one.
		String id = getSavedId(context);
		
		if (id == null) {
			// 36-character UUID plus the suffix "G", 37 characters in total. This is the only kind
			// of id getId creates.
			id = UUID.randomUUID().toString() + SUFFIX_GENERATE_ID;
			
			/* Sauvegarde de l'id */
			saveId(id, context);
		}
		
		return id;
	}
	
	/**
	 * Retourne l'imei ou null
	 * @param context
	 * @return imei ou null
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String id = null;
		
		if (tm != null) {
			id = tm.getDeviceId();
		}
		else {
			id = null;
		}
		
		/* Definition pour GB de l'imei */
		if (id == null || id.equals("000000000000000")) {
			id = null;
		}
		
        return id;
    }
	
	/**
	 * Retourne l'adresse mac ou null
	 * @param context
	 * @return adresse mac ou null
	 */
	public static String getMACAddress(Context context) {
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String macAddres = null;
		
		// Null when there is no WifiManager or no connection info.
		if (wifiMan != null && wifiMan.getConnectionInfo() != null) {
			macAddres = wifiMan.getConnectionInfo().getMacAddress();
		}
		
		return macAddres;
	}
	
	/**
	 * Retourne l'android id ou null si pas de chaine
	 * @param context
	 * @return android id ou null
	 */
	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// This exact value is treated like a missing one, so callers get null.
		if (id == null || id.equals("9774d56d682e549c")) {
			id = null;
		}
		
		return id;
	}
	
	/**
	 * Retourne le type de l'id ( cf constantes du type TYPE_XXX )
	 * @return type de l'id, -1 si inconnu
	 */
	public static int getTypeId(Context context) {
		// May create and save an id as a side effect.
		String id = getId(context);
		
		// Blank ids, or ids with an unknown suffix, give -1.
		if (id != null && id.trim().length() > 0) {
			if (id.endsWith(SUFFIX_IMEI)) {
				return TYPE_IMEI;
			}
			else if (id.endsWith(SUFFIX_MAC)) {
				return TYPE_MAC;
			}
			else if (id.endsWith(SUFFIX_ANDROID_ID)) {
				return TYPE_ANDROID_ID;
			}
			else if (id.endsWith(SUFFIX_GENERATE_ID)) {
				return TYPE_GENERATE_ID;
			}
		}
		
		return -1;
	}
	
	/**
	 * Retourne si l'id de l'appareil est unique
	 * @param context le context pour l'accès au filesystem
	 * @return true si l'id est considéré comme unique
	 */
	public static boolean isUnique(Context context) {
		int type = getTypeId(context);
		
		// A generated id (type G) is never considered unique.
		if (type == TYPE_IMEI || type == TYPE_MAC || type == TYPE_ANDROID_ID) {
			return true;
		}
		
		return false;
	}

	/**
	 * Retourne la version de l'application
	 * @param context
	 * @return version
	 */
	public static String getAppVersion(Context context) {
		// Stays "0.0" when the package is not found.
		String version = "0.0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
	/**
	 * Retourne la version de l'os
	 * @return version de l'os
	 */
	public static String getOsVersion() {
	    // The API level as a string.
	    return Build.VERSION.SDK;
	}
	
	/**
	 * Sauvegarde sur le filesystem de l'id 
	 * @param context le context pour l'accès au filesystem 
	 */
	private static void saveId(String id, Context context) {
		FileOutputStream fos = null;
		
		try {
			// MODE_PRIVATE overwrites any existing file. Errors are only printed.
			fos = context.openFileOutput(ID_FILE_NAME, Context.MODE_PRIVATE);
			
			fos.write(id.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Récupere l'id du filesystem
	 * @param context le context pour l'accès au filesystem
	 * @return l'id si le fichier est présent sinon null
	 */
	private static String getSavedId(Context context) {
		
		String str = null;
		
		InputStream isFile = null;
		BufferedReader br = null;
		
		try {
			String pathDir = context.getFilesDir().getAbsolutePath();
			File appFile = new File(pathDir, ID_FILE_NAME);
			if (appFile.exists()) {
				isFile = new FileInputStream(appFile);
			}
			
			if (isFile != null) {
				br = new BufferedReader(new InputStreamReader(isFile));
				// Only the first line is read. An empty file gives null, so a new id is generated;
				// an empty first line returns "" and its type becomes -1.
				if ((str = br.readLine()) != null) {
					
					return str;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (isFile != null) {
					isFile.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {}
		}
		
		return null;
	}
}
