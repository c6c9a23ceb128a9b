/*
 * Fetches interstitial content suited to the device from the server, keeps the latest item in
 * memory and in a private serialized file, and reports when each fetch ends. getInterstitiel
 * returns the cached object, otherwise the stored one, otherwise null. downloadInterstitiel sends
 * the device class, screen width class and language, plus the cached item's last update and id, so
 * the server can say whether anything changed. Of the server replies, only one flagged "updated"
 * replaces and saves the item. A downloading flag keeps at most one request in flight, and the
 * single listener is told when it ends, whether it succeeded or failed.
 */
package com.lorvotra.careers.singleton;

import android.content.Context;

import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.bean.Interstitiel;
import com.lorvotra.careers.utils.GdfLog;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class InterstitielManager {
	private static final String INTER_FILE_NAME = "inter_file_name";

	private static InterstitielManager _instance = null;

	/**
	 * Can be null when nothing is cached, the file is missing, or the last update came back
	 * without JSON data.
	 */
	private Interstitiel interstitiel;
	private boolean isDownloading;
	private InterstitielManagerListener listener;

	public interface InterstitielManagerListener {
		public void onInterstielFinish();
	}

	private InterstitielManager() {
	}

	public static InterstitielManager getInstance() {
		if (_instance == null) {
			_instance = new InterstitielManager();
		}
		return _instance;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setListener(InterstitielManagerListener listener) {
		this.listener = listener;
	}

	public Interstitiel getInterstitiel(Context context) {
		if (interstitiel != null) {
			return interstitiel;
		} else {
			ObjectInputStream oin = null;
			FileInputStream fin = null;
			try {
				fin = context.openFileInput(INTER_FILE_NAME);
				oin = new ObjectInputStream(fin);
				interstitiel = (Interstitiel) oin.readObject();
				return interstitiel;
			} catch (Exception e) {
				GdfLog.w("[InterstitielManager] ERROR lors de la lecture dans le fichier [" + INTER_FILE_NAME + "]. erreur=[" + e.toString() + "]");
			} finally {
				if (oin != null) {
					try {
						oin.close();
					} catch (IOException e) {
						// nothing to do
					}
				} else if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						// nothing to do
					}
				}
			}
			// Unlike the startup parameters, no default is built here, so callers must handle
			// null.
			return null;
		}
	}

	public void downloadInterstitiel(final Context context) {
		if (isDownloading == false) {
			OdsRequest request = new OdsRequest();
			request.setTarget("/gdf/getInterstitiel");
			Map<String, String> param = new HashMap<String, String>();
			// Tablets send device "2" and switch to HD at 1024 pixels wide, phones send "1" and
			// switch at 640; a phone 720 wide sends "1" and "HD", and a tablet 800 wide sends "2"
			// and "SD".
			if (MainActivity.isTabletDevice(context)) {
				param.put("device", "2");
				if (Utils.getWidth(context) < 1024) {
					param.put("definition", "SD");
				} else {
					param.put("definition", "HD");
				}
			} else {
				param.put("device", "1");
				if (Utils.getWidth(context) < 640) {
					param.put("definition", "SD");
				} else {
					param.put("definition", "HD");
				}
			}
			// "fr" becomes "FR" after upper-casing and is sent as is; any other default language
			// is sent as "EN".
			param.put("langage", Locale.getDefault().getLanguage().toUpperCase().equals("FR") ? "FR" : "EN");
			// The cached item's timestamp and id let the server decide whether it has something
			// newer; with nothing cached, a fixed default timestamp is sent and no id.
			if (interstitiel != null) {
				param.put("lastupdate", interstitiel.getLastUpdate());
				param.put("id", interstitiel.getId());
			} else {
				param.put("lastupdate", "197001010000");
			}
			GdfLog.d("lastupdate " + param.get("lastupdate"));
			request.setMap(param);
			OdsListener currListener = new OdsListener() {
				@Override
				public void onRequestSuccess(OdsResponse response, int flag) {
					if (response != null && response.getMap() != null) {
						String updated = response.getMap().get("updated");
						// Any other value, or a missing key, leaves both the cached item and the
						// file untouched.
						if ("true".equals(updated)) {
							if (response.getData() != null && response.getData() instanceof JSONObject) {
								JSONObject jsonRes = (JSONObject) response.getData();
								interstitiel = new Interstitiel(jsonRes);
								String lastUpdate = response.getMap().get("lastupdate");
								interstitiel.setLastUpdate(lastUpdate);
							} else {
								// An update without JSON data clears the item, and that null is
								// then written to the file, so the next cold read also returns
								// null.
								interstitiel = null;
							}
							saveInterstitiel(context);
						}
					}
					isDownloading = false;
					if (listener != null) {
						listener.onInterstielFinish();
					}
				}

				@Override
				public void onRequestError(OdsError error, OdsResponse response, int flag) {
					isDownloading = false;
					if (listener != null) {
						listener.onInterstielFinish();
					}
				}
			};
			isDownloading = true;
			OdsManager.getInstance().send(context, new OdsCall(currListener, request, 1));
		}
	}

	private boolean saveInterstitiel(Context context) {
		{
			ObjectOutputStream out = null;
			try {
				FileOutputStream fout = context.openFileOutput(INTER_FILE_NAME, Context.MODE_PRIVATE);
				out = new ObjectOutputStream(fout);
				// Writes the current field as it is, including null.
				out.writeObject(interstitiel);
				out.flush();
				return true;
			} catch (Exception e) {
				GdfLog.e("[InterstitielManager] ERROR lors de l'enregistrement dans le fichier [" + INTER_FILE_NAME + "]. erreur=[" + e.toString() + "]");
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// nothing to do
					}
				}
			}
		}
		return false;
	}
}
