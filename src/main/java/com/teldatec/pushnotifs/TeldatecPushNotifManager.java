/*
 * Acts as the SDK's single entry point: obtained through getInstance, it loads TeldatecConfig on
 * the first call that needs it and then drives token registration, acknowledgments and test
 * pushes. Registration merges the last saved extra parameters with the caller's and reuses a token
 * stored in shared preferences when it was saved under the current app version code. Otherwise it
 * hands off to RegisterTask. Outgoing data goes either through postSync, a blocking form-encoded
 * POST, or to StoreRegistrationTask through sendAsync.
 */
package com.teldatec.pushnotifs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({ "unused", "unchecked" })
public class TeldatecPushNotifManager {
	// Sent by postSync as the OCPush-version and OCPush-commit request headers.
	public static final String VERSION = "1.1.0";
	public static final String COMMIT = "$Id: 765e9325bc0e33e129e6c1e5c6c642e7a667d28e $";
	// "com.teldatec.pushnotifs.RECEIVE_PUSH"
	public static final String ACTION_RECEIVE = "com.teldatec.pushnotifs.RECEIVE_PUSH";
	public static final String EXTRA_TELDATEC_PUSHNOTIF_NID = "EXTRA_TELDATEC_PUSHNOTIF_NID";

	// Acknowledgment codes as strings for the code argument of the sendPngvAck methods;
	// buildAckMap copies that argument unchanged into the code field.
	public static final String ACK_RECEIVE = "0";
	public static final String ACK_OPENED = "10";
	public static final String ACK_CLICKED = "20";
	public static final String ACK_COMPLETED = "30";

	// Guards the one-time config load done by initialize and init.
	private boolean initialized = false;
	TeldatecPushRegisterListener registerListener = null;

	private static TeldatecPushNotifManager instance = null;

	private TeldatecPushNotifManager() {
	}

	private static String toJson(Map map) {
		JSONObject json = new JSONObject(map);
		return json.toString();

	}

	// Produces the fields nid, code and parameters, where parameters is the extras serialized to a
	// JSON string; for example, nid n1, code 10 and extras {a:b} give parameters {"a":"b"}. Any
	// exception makes it return null.
	private Map buildAckMap(String nid, String code, Map extras) {
		Map ackMap = null;
		try {
			ackMap = new HashMap();
			ackMap.put("nid", nid);
			ackMap.put("code", code);

			if (extras != null) {
				ackMap.put("parameters", toJson(extras));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ackMap = null;
		}

		return ackMap;

	}

	// Loads the config if needed, then leaves the token fetch to RegisterTask.
	private void registerRemote(Context context, Map extras) {

		if (!this.initialized)
			initialize(context);

		RegisterTask task = new RegisterTask(this, context, extras);
		task.execute(new Void[0]);

	}

	// Returns the versionCode of the running app; a failed lookup of its own package is rethrown
	// as an unchecked exception.
	private static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	// Builds a form-encoded body with UTF-8 URL encoding, joining pairs with &; for example, {a:
	// "x y", b: "1"} gives a=x+y&b=1, in map iteration order. A null map gives an empty string.
	private static String encodeParams(Map<String, String> params)
			throws UnsupportedEncodingException {
		String paramsStr = "";
		if (params == null) {
			return paramsStr;
		}

		StringBuilder paramString = new StringBuilder();
		boolean firstValue = true;

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (firstValue) {
				firstValue = false;
			} else {
				paramString.append("&");
			}

			paramString.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			paramString.append("=");
			paramString.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		paramsStr = paramString.toString();

		return paramsStr;
	}

	// Stores the token with the current versionCode so getRegistrationId can reject it after an
	// app update; extras are kept as JSON, and commit writes synchronously before returning.
	final void saveRegistration(Context context, String regId,
			Map<String, String> extras) throws TeldatecPushNotifManagerNotInitializedException {

		if (!this.initialized)
			initialize(context);

		SharedPreferences prefs = getPreferences(context);
		int appVersion = getAppVersionCode(context);

		PushLog.info("Saving regId on app version " + appVersion);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.putString("extras", toJson(extras));
		editor.commit();
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(
				"teldatec_pushnotifs_sharedpreferences", Context.MODE_PRIVATE);
	}

	// Passes the application context so the task holds that context and not the caller's, such as
	// an activity.
	private static void sendAsync(Context context, String url,
			Map<String, String> extraDatas) {

		Context appContext = context.getApplicationContext();

		StoreRegistrationTask task = new StoreRegistrationTask(appContext, url,
				extraDatas);
		task.execute(new Void[0]);
	}

	// Removes the same three keys that saveRegistration writes, so getRegistrationId returns an
	// empty string afterwards.
	final void clearRegistration(Context context) throws TeldatecPushNotifManagerNotInitializedException {

		if (!this.initialized)
			initialize(context);

		SharedPreferences prefs = getPreferences(context);

		PushLog.info("Removing stored regId and app version");

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("registration_id");
		editor.remove("appVersion");
		editor.remove("extras");
		editor.commit();

	}

	// Sends a blocking POST of extraDatas to URL on the calling thread; it returns silently on a
	// null or malformed URL and prints I/O errors instead of throwing. extraDatas is modified in
	// place with the bat entries before encoding.
	static void postSync(Context context, String URL,
			Map<String, String> extraDatas) {

		if (URL == null) {
			return;
		}

		URL url = null;

		try {
			url = new URL(URL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}

		try {
			// ajout des parametres de BAT
			Map<String, String> batDatas = loadBatParams(context);
			JSONObject batparmas = new JSONObject();
			// The entries bat and bat_key become top-level fields, and all others are nested into
			// one JSON string; for example, {bat:1, env:x} adds bat=1 and
			// bat_parameters={"env":"x"}, and with no entries bat_parameters is {}.
			for (Map.Entry<String, String> entry : batDatas.entrySet()) {

				if ("bat".equals(entry.getKey()) || "bat_key".equals(entry.getKey())) {
					extraDatas.put(entry.getKey(), entry.getValue());
				} else {
					batparmas.put(entry.getKey(), entry.getValue());
				}

			}
			extraDatas.put("bat_parameters", batparmas.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpURLConnection connection = null;

		try {

			connection = (HttpURLConnection) url.openConnection();

			// Envoi de la version de la librairie au serveur PNGV
			connection.setRequestProperty("OCPush-version", VERSION);
			connection.setRequestProperty("OCPush-commit", COMMIT);

			// post datas in body
			connection.setDoOutput(true);

			// The body must be written and closed before getResponseCode, which completes the
			// request and reads the status.
			OutputStream os = connection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					os, "UTF-8"));
			writer.write(encodeParams(extraDatas));

			writer.flush();
			writer.close();
			os.close();

			connection.connect();

			try {

				// Status 200 is logged as success; any other code is only logged and is neither
				// retried nor reported to the caller.
				int responseCode = connection.getResponseCode();

				if (responseCode == 200) {
					PushLog.debug("request " + URL + " was sent with success");
				} else {
					PushLog.debug("request " + URL + " returned with code "
							+ responseCode);
				}
			} catch (TeldatecPushNotifManagerNotInitializedException e) {
				e.printStackTrace();
			} finally {
				connection.disconnect();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (connection != null) {
				connection.disconnect();
			}

		}
	}

	
	// Calls the static getBatParams(Context) of com.teldatec.sdk_bat.BatUtils by reflection when
	// that class is present; if the class or method is absent or the call fails, a warning is
	// logged and an empty map is returned.
	private static Map<String, String> loadBatParams(Context context) {
		Map<String, String> batDatas = new HashMap<String, String>();
		try {
			Class<?> c = Class.forName("com.teldatec.sdk_bat.BatUtils");
			
			try {
				Method m = c.getMethod("getBatParams", new Class[]{Context.class});
				
				try {
					batDatas = (Map<String, String>) m.invoke(null, context);
				} catch (IllegalAccessException e) {
					PushLog.warnWithException("Impossible de charger les donn\ufffdes du SDK BAT", e);
				} catch (IllegalArgumentException e) {
					PushLog.warnWithException("Impossible de charger les donn\ufffdes du SDK BAT", e);
				} catch (InvocationTargetException e) {
					PushLog.warnWithException("Impossible de charger les donn\ufffdes du SDK BAT", e);
				}	
			} catch (NoSuchMethodException e) {
				PushLog.warnWithException("Impossible de charger les donn\ufffdes du SDK BAT", e);
			}
		} catch (ClassNotFoundException e) {
			PushLog.warnWithException("Impossible de charger les donn\ufffdes du SDK BAT", e);
		}
		
		return batDatas;
	}
	
	
	// Lazily creates the single manager instance.
	public static TeldatecPushNotifManager getInstance() {

		if (instance == null) {
			instance = new TeldatecPushNotifManager();
		}

		return instance;
	}

	// Loads TeldatecConfig the first time only; later calls do nothing.
	void initialize(Context context) {
		
		if (!this.initialized) {
			TeldatecConfig.getInstance().init(context);
			this.initialized = true;
		}
	}

	// Sends the token and device details to the register URL asynchronously. If the configured URL
	// is unreadable, missing or empty, a built-in gateway address is chosen by the https flag, and
	// any later exception is discarded without logging.
	void sendRegistrationIdToBackend(String regId, Map<String, String> extras,
			Context context) throws TeldatecPushNotifManagerNotInitializedException {
		
		if (!this.initialized)
			initialize(context);

		PushLog.debug("sendRegistrationIdToBackend " + regId
				+ " with extras : " + extras);

		String URL = null;

		try {
			URL = TeldatecConfig.getInstance().getRegisterUrl();
		} catch (Exception e) {
			URL = null;
		}

		try {

			if (URL == null || URL.length() == 0) {

				if (TeldatecConfig.getInstance().isHttps()) {
					URL = "https://push-gateway.example/connector/token/update";
				} else {
					URL = "http://push-gateway.example/connector/token/update";
				}
			}

			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);

			// The fields are appid, token, a fixed type, osversion as the API level (for example
			// 30), appversion as versionName rather than the versionCode used for the preference
			// check, mobileid from MobileIdStore (created on first use) and parameters as the
			// extras in JSON.
			Map<String, String> params = new HashMap<String, String>();

			params.put("appid", TeldatecConfig.getInstance().getTeldatecId());
			params.put("token", regId);
			params.put("type", "GCM");
			params.put("osversion", Integer.toString(Build.VERSION.SDK_INT));
			params.put("appversion", packageInfo.versionName);
			params.put("mobileid", MobileIdStore.getOrCreateId(context));
			params.put("parameters", toJson(extras));

			PushLog.debug(URL);
			PushLog.debug(params.toString());

			Context appContext = context.getApplicationContext();
			sendAsync(appContext, URL, params);
		} catch (Exception e) {

		}

	}

	public String generateUniqueMobileId(Context context) {
		return MobileIdStore.getOrCreateId(context);
	}

	public TeldatecPushRegisterListener getRegisterListener() {
		return registerListener;
	}

	/**
	 * This method retrieves the registration id associated with app if there is
	 * one, an empty string otherwise. It also checks whether the application
	 * version changed, and if so it ignores the stored registration.
	 * 
	 * @param context
	 *            application's context.
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public String getRegistrationId(Context context) throws TeldatecPushNotifManagerNotInitializedException {

		if (!this.initialized)
			initialize(context);
		
		final SharedPreferences prefs = getPreferences(context);

		String registrationId = prefs.getString("registration_id", "");
		
		if (registrationId.isEmpty()) {
			PushLog.debug("Registration not found.");
			return "";
		}
		// An ID saved by another app version is not returned.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersionCode(context);

		// Integer.MIN_VALUE as the default makes a token stored without a version count as stale.
		if (registeredVersion != currentVersion) {
			PushLog.debug("App version changed.");
			return "";
		}

		return registrationId;
	}

	/**
	 * 
	 * @param context
	 *            : le contexte de l'application
	 * @param mobileId
	 *            : l'id associé à l'appareil, celui ci ne sera pas généré par
	 *            le SDK
	 */
	public void init(Context context, String mobileId) {

		if (!this.initialized) {
			TeldatecConfig.getInstance().init(context);
			this.initialized = true;

		}

		// Runs after the config load so that saveId's warnings can read the log settings; a null
		// mobileId is ignored and any stored id is kept.
		MobileIdStore.saveId(mobileId, context);
	}

	public void register(Context context) throws TeldatecPushNotifManagerNotInitializedException {

		if (!this.initialized)
			initialize(context);
		
		// Passing the saved parameters as extras makes the overload merge them with themselves, so
		// exactly the saved set is sent.
		Map extras = TeldatecExtraParameters.loadLastSavedParameters(context)
				.toMap();

		register(context, extras);
	}

	// Extras passed here override saved ones with the same key; for example, saved {a:1,b:2} plus
	// {b:3} sends {a:1,b:3}. Without a valid stored token RegisterTask fetches one; otherwise the
	// stored token is re-sent and the listener, if set, is told of success at once on the calling
	// thread.
	public void register(Context context, Map extras) throws TeldatecPushNotifManagerNotInitializedException {

		if (!this.initialized)
			initialize(context);
		
		Map saveExtras = TeldatecExtraParameters.loadLastSavedParameters(context)
				.toMap();
		Map lastExtras = new HashMap(saveExtras);

		if (extras != null) {
			lastExtras.putAll(extras);
		}

		String regId = getRegistrationId(context);

		if (regId == null || regId.length() == 0) {
			registerRemote(context, lastExtras);
		} else {
			PushLog.debug("we already have a registered Id : " + regId);
			sendRegistrationIdToBackend(regId, lastExtras,
					context.getApplicationContext());

			if (registerListener != null) {
				registerListener.onRegisterSuccess(regId);
			}

		}

	}

	// Delegates with no extras, so only the saved parameters are sent.
	public void sendPngvAck(Context context, String nid, String code) {

		if (nid == null || nid.length() <= 0) {
			PushLog.warn("nid is null, no Ack sent");
			return;
		}

		sendPngvAck(context, nid, code, null);

	}

	// Runs the network call on the calling thread. It does not call initialize, so the config must
	// already be loaded or getAckUrl throws TeldatecPushNotifManagerNotInitializedException.
	public void sendPngvAck(Context context, String nid, String code, Map extras) {

		if (nid == null || nid.length() <= 0) {
			PushLog.warn("nid is null, no Ack sent");
			return;
		}

		Map saveExtras = TeldatecExtraParameters.loadLastSavedParameters(context)
				.toMap();
		Map lastExtras = new HashMap(saveExtras);

		if (extras != null) {
			lastExtras.putAll(extras);
		}

		String URL = TeldatecConfig.getInstance().getAckUrl();
		Map ackMap = buildAckMap(nid, code, lastExtras);

		Context appContext = context.getApplicationContext();
		postSync(appContext, URL, ackMap);
	}

	// Delegates with no extras, so only the saved parameters are sent.
	public void sendPngvAckAsync(Context context, String nid, String code) {

		if (nid == null || nid.length() <= 0) {
			PushLog.warn("nid is null, no Ack sent");
			return;
		}

		sendPngvAckAsync(context, nid, code, null);
	}

	// Uses the same merge as sendPngvAck, but the request goes through StoreRegistrationTask
	// instead of blocking.
	public void sendPngvAckAsync(Context context, String nid, String code,
			Map extras) {

		if (nid == null || nid.length() <= 0) {
			PushLog.warn("nid is null, no Ack sent");
			return;
		}

		Map saveExtras = TeldatecExtraParameters.loadLastSavedParameters(context)
				.toMap();
		Map lastExtras = new HashMap(saveExtras);

		if (extras != null) {
			lastExtras.putAll(extras);
		}

		String URL = TeldatecConfig.getInstance().getAckUrl();
		Map ackMap = buildAckMap(nid, code, lastExtras);

		Context appContext = context.getApplicationContext();
		sendAsync(appContext, URL, ackMap);

	}

	// Asks the gateway to push content to this device's stored token, using the login and password
	// from config; empty content is replaced by a default JSON title and message. Without a valid
	// stored token, the token is sent as an empty string, and errors are printed, not thrown.
	public void sendTestPush(Context context, String content) {

		if (!this.initialized)
			initialize(context);

		try {

			if (content == null || content.length() == 0) {
				content = "{\"title\":\"titre push test\",\"message\":\"message de la push de test\"}";
			}

			Map params = new HashMap();
			params.put("type", "GCM");
			params.put("appid", TeldatecConfig.getInstance().getTeldatecId());
			params.put("login", TeldatecConfig.getInstance().getLogin());
			params.put("password", TeldatecConfig.getInstance().getPassword());
			params.put("content", content);
			params.put("token", getRegistrationId(context));

			String URL = "https://push-gateway.example/connector/pn/send";

			Context appContext = context.getApplicationContext();
			sendAsync(appContext, URL, params);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Définit l'instance de l'implémentation de
	 * {@link TeldatecPushRegisterListener} à utiliser pour notifier le résultat de
	 * l'opération de register.
	 * 
	 * @param registerListener
	 *            : l'instance de l'impémentation du listener à utiliser
	 * @see TeldatecPushRegisterListener#onRegisterSuccess(String)
	 */
	public void setRegisterListener(TeldatecPushRegisterListener registerListener) {
		this.registerListener = registerListener;
	}

	// Loads the config if needed and leaves the work to UnregisterTask.
	public void unregisterAsync(Context context) {

		if (!this.initialized)
			initialize(context);

		UnregisterTask task = new UnregisterTask(this, context);
		task.execute(new Void[0]);

	}

	// Holds the outcome of a request: a success flag, a message and a body.
	class PushResult {
		boolean success;
		String message;
		String body;

		public PushResult(boolean success, String message, String body) {
			this.success = success;
			this.message = message;
			this.body = body;
		}

		public boolean isSuccess() {
			return success;
		}

		public String getMessage() {
			return message;
		}

		public String getBody() {
			return body;
		}

	}
}
