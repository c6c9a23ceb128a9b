/*
 * Holds the SDK settings in one lazily created instance whose properties come from the asset
 * teldatec_push.properties. loadProperties keeps only entries whose key prefix before a dash
 * matches the file's mode value, prod by default, or the prefix all, and it strips that prefix.
 * Until init has run, every getter throws TeldatecPushNotifManagerNotInitializedException;
 * afterwards missing keys fall back to an empty string, false or 0.
 */
package com.teldatec.pushnotifs;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class TeldatecConfig {

	private static TeldatecConfig instance = null;
	private Properties properties;

	static TeldatecConfig getInstance() {

		if (instance == null) {
			instance = new TeldatecConfig();
		}

		return instance;
	}

	void init(Context context) {
		loadProperties(context);
	}

	Boolean getBooleanProperty(String key) throws TeldatecPushNotifManagerNotInitializedException {
		if (this.properties == null) {
			throw new TeldatecPushNotifManagerNotInitializedException("Erreur lors de la r\ufffdcup\ufffdration de " + key);
		}

		// Only the exact strings 1 or true count as true; an absent key, TRUE or yes all give
		// false.
		return this.properties.getProperty(key, "").equals("1")
				|| this.properties.getProperty(key, "").equals("true");
	}

	String getSenderId() throws TeldatecPushNotifManagerNotInitializedException {
		return getProperty("sender_id");
	}

	String getProperty(String key) throws TeldatecPushNotifManagerNotInitializedException {
		if (this.properties == null) {
			throw new TeldatecPushNotifManagerNotInitializedException("Erreur lors de la r\ufffdcup\ufffdration de " + key);
		}

		return this.properties.getProperty(key, "");
	}

	void loadProperties(Context context) {

		try {
			Properties props = new Properties();

			// Set before the asset is opened, so a missing or unreadable file leaves an empty map,
			// and the getters then return defaults instead of throwing.
			this.properties = new Properties();
			AssetManager assetManager = context.getAssets();

			InputStream inputStream = assetManager
					.open("teldatec_push.properties");
			try {
				props.load(inputStream);
			} finally {
				inputStream.close();
			}

			String mode = props.getProperty("mode", "prod");

			for (Object key2 : props.keySet()) {
				String key = key2.toString();
				String value = props.getProperty(key, "");

				// With mode=dev, dev-sender_id becomes sender_id and all-https becomes https,
				// while prod-sender_id and the bare mode key are left out; for all-a-b only a is
				// kept as the name.
				String[] tmp = key.split("-");

				String keyMode = "";
				if (tmp.length > 0) {
					keyMode = tmp[0];
				}
				String keyName = tmp.length > 1 ? tmp[1] : "";

				if (keyMode.equals(mode) || keyMode.equals("all")) {
					this.properties.setProperty(keyName, value);
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	Integer getIntProperty(String key) throws TeldatecPushNotifManagerNotInitializedException {
		if (this.properties == null) {
			throw new TeldatecPushNotifManagerNotInitializedException("Erreur lors de la r\ufffdcup\ufffdration de " + key);
		}

		// A missing key reads as 0.
		return Integer.valueOf(this.properties.getProperty(key, "0"));
	}

	public String getTeldatecId() throws TeldatecPushNotifManagerNotInitializedException {
		return getProperty("teldatec_id");
	}

	public String getAckUrl() throws TeldatecPushNotifManagerNotInitializedException {
		return getProperty("teldatec_ack_url");
	}

	public String getRegisterUrl() throws TeldatecPushNotifManagerNotInitializedException {
		return getProperty("teldatec_register_url");
	}

	public String getLogin() throws TeldatecPushNotifManagerNotInitializedException {
		return getProperty("teldatec_login");
	}

	public String getPassword() throws TeldatecPushNotifManagerNotInitializedException {
		return getProperty("teldatec_password");
	}

	public boolean isHttps() throws TeldatecPushNotifManagerNotInitializedException {
		return getBooleanProperty("https");
	}

}
