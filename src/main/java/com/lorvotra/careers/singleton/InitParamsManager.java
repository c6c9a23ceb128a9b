/*
 * Supplies the app's startup parameters, such as store and e-magazine links and update messages,
 * and refreshes them from the server. getInitParams returns the cached object if there is one,
 * otherwise it reads the private file, and if that fails it builds defaults, so it never returns
 * null. downloadInitParams sends one request at a time through OdsManager. On success it
 * overwrites the fields and saves them to the file. On either outcome it clears the downloading
 * flag and notifies the single registered listener.
 */
package com.lorvotra.careers.singleton;

import android.content.Context;

import com.lorvotra.careers.bean.InitParam;
import com.lorvotra.careers.utils.GdfLog;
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

public class InitParamsManager {
	private static final String INIT_FILE_NAME = "init_file_name";

	private static InitParamsManager _instance = null;

	private InitParam params;
	/**
	 * True from sending a request until its success or error callback runs; downloadInitParams
	 * ignores calls while it is set.
	 */
	private boolean isDownloading;
	/**
	 * Only one listener is kept; setListener replaces any earlier one, and it may be null.
	 */
	private InitParamsListener listener;

	public interface InitParamsListener {
		public void onFinish();
	}

	public static InitParamsManager getInstance() {
		if (_instance == null) {
			_instance = new InitParamsManager();
		}
		return _instance;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setListener(InitParamsListener listener) {
		this.listener = listener;
	}

	public InitParam getInitParams(Context context) {
		if (params != null) {
			return params;
		} else {
			ObjectInputStream oin = null;
			FileInputStream fin = null;
			try {
				fin = context.openFileInput(INIT_FILE_NAME);
				oin = new ObjectInputStream(fin);
				params = (InitParam) oin.readObject();
				if (params == null) {
					params = new InitParam();
					params.initDefaultValues();
				}
				return params;
			} catch (Exception e) {
				GdfLog.w("[InitParamsManager] ERROR lors de la lecture dans le fichier [" + INIT_FILE_NAME + "]. erreur=[" + e.toString() + "]");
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
			// Reached when the file is missing or unreadable, so a default object is cached and
			// returned instead of null.
			if (params == null) {
				params = new InitParam();
				params.initDefaultValues();
			}
		}
		return params;
	}

	public void downloadInitParams(final Context context) {
		if (isDownloading == false) {
			OdsRequest request = new OdsRequest();
			request.setTarget("/gdf/getInitParams");
			OdsListener currListener = new OdsListener() {
				@Override
				public void onRequestSuccess(OdsResponse response, int flag) {
					if (response != null && response.getMap() != null) {
						// When nothing is cached this creates a bare object; unlike the error
						// path, initDefaultValues is not called before the server values are
						// copied in.
						if (params == null) {
							params = new InitParam();
						}
						params.setUrlAppStore(response.getMap().get("urlAppStore"));
						params.setUrlShareImg(response.getMap().get("urlShareImg"));
						params.seteMagUrlFR(response.getMap().get("eMagUrlFR"));
						params.seteMagUrlEN(response.getMap().get("eMagUrlEN"));
						params.setUrlPlayStore(response.getMap().get("urlPlayStore"));
						params.setNewAndroidVersion(response.getMap().get("newAndroidVersion"));
						params.setMessageMAJEN(response.getMap().get("messageMAJEN"));
						params.setMessageMAJFR(response.getMap().get("messageMAJFR"));
						params.setMatchingEnergyUrl(response.getMap().get("matchingEnergyUrl"));

						// Only the success path writes to disk; the error path keeps the in-memory
						// values without saving them.
						saveInitParams(context);
					}
					isDownloading = false;
					if (listener != null) {
						listener.onFinish();
					}
				}

				@Override
				public void onRequestError(OdsError error, OdsResponse response, int flag) {
					if (params == null) {
						params = new InitParam();
						params.initDefaultValues();
					}
					isDownloading = false;
					if (listener != null) {
						listener.onFinish();
					}
				}
			};
			// Set before sending, so a second call made while the request is in flight is skipped.
			isDownloading = true;
			OdsManager.getInstance().send(context, new OdsCall(currListener, request, 1));
		}
	}

	private boolean saveInitParams(Context context) {
		if (params != null) {
			ObjectOutputStream out = null;
			try {
				FileOutputStream fout = context.openFileOutput(INIT_FILE_NAME, Context.MODE_PRIVATE);
				out = new ObjectOutputStream(fout);
				out.writeObject(params);
				out.flush();
				return true;
			} catch (Exception e) {
				GdfLog.e("[InitParamsManager] ERROR lors de l'enregistrement dans le fichier [" + INIT_FILE_NAME + "]. erreur=["
						+ e.toString() + "]");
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
