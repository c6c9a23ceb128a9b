/*
 * Singleton that posts batches of OdsCall requests as one JSON array to a server URL taken from
 * OdsConfig. The work runs on an AsyncTask, and each per-request result is handed to its listener
 * in onPostExecute. init(Context) must run once to load config and device details. send calls it,
 * gives each request a serial, then runs sendRequest in the background. sendRequest checks
 * connectivity, writes the array with device headers, follows 301/302 itself up to a limit and
 * maps the reply array back to calls by serial. Failure paths other than cancellation or an empty
 * call list build one error RequestResult per call.
 */
package com.teldatec.ods;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

public class OdsManager {
	/**
	 * Created on the first getInstance call and then shared by every caller.
	 */
	private static OdsManager instance = null;

	private String odsServerUrl;
	/**
	 * The count starts at 0, so six redirects are followed. A seventh 301/302 response becomes a
	 * NETWORK error for every call.
	 */
	private int MAX_FOLLOW_REDIR_COUNT = 6;
	/**
	 * Default connect timeout in ms for send without a timeout argument. The read timeout below
	 * stays fixed whatever timeout is passed.
	 */
	private int CONNECT_TIME_OUT = 30000;
	private int READ_TIME_OUT = 30000;
	
	/**
	 * HttpURLConnection does not follow a redirect that changes protocol, such as http to https.
	 * With this flag true, automatic following is turned off and 301/302 are resolved in
	 * sendRequest.
	 */
	private boolean followCrossProtocol = true;
	
	/**
	 * Makes init(Context) run only once. Later calls with any context do nothing.
	 */
	private boolean initialized = false;
	private Context appContext = null;
	
	/**
	 * Sent as request headers on every call. They stay empty text until init fills them.
	 */
	String versionValue = "";
	String androidId = "";
	String odsMarqueMobile = "";
	String odsModeleMobile = "";
	String odsOsNameMobile = "";
	String odsOsVersionMobile = "";
	
	/**
	 * Serials run from this base over NB_SERIAL_DISTRIBUTED values, here 140124 to 142123, then
	 * wrap.
	 */
	private long MIN_SERIAL_DISTRIBUTED = 140124;
	private int NB_SERIAL_DISTRIBUTED = 2000;
	
    /**
     * Null until switchConfigMode succeeds. When set, init loads the properties for this mode
     * instead of the default config.
     */
    private String currentMode = null;
	
	/**
	 * Offset added to the base, always in the range 0 to NB_SERIAL_DISTRIBUTED minus 1.
	 */
	private long currentSerial = 0;
	
	private OdsManager(){ }
	
	/**
	 * Synchronized so concurrent sends cannot read and advance the counter together. For example,
	 * with the counter at 1999 the request gets 142123 and the counter wraps to (1999+1)%2000 = 0.
	 */
	synchronized void giveSerial(OdsRequest request) {
		request.setSerial(MIN_SERIAL_DISTRIBUTED+currentSerial);
        currentSerial = (currentSerial +1)% NB_SERIAL_DISTRIBUTED;
	}
	
	/**
	 * Lazily creates the shared instance without locking.
	 */
	public static OdsManager getInstance() {
		if (instance == null) {
			instance = new OdsManager();
		}
		
		return instance;
	}
	
	/**
	 * Does nothing for a null context or after the first success. It keeps the application context
	 * so the manager does not hold an activity. Config must be loaded before setParamsFromConfig
	 * reads the server URL from it.
	 */
	public void init(Context context) {
		if (!initialized && context != null) {
			appContext = context.getApplicationContext();

            if(currentMode == null || currentMode.length() == 0)
			    OdsConfig.getInstance().init(appContext);
            else
                OdsConfig.getInstance().loadProperties(appContext,currentMode);

            setParamsFromConfig();
			
			if (context != null) {
				try {
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					// String concatenation turns a null versionName into the text "null". If the
					// package is not found, versionValue stays empty.
					versionValue = ""+pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
				
				androidId = Id.getId(context);
			}

			odsMarqueMobile = Build.MANUFACTURER;
			odsModeleMobile = Build.MODEL;
			// SDK_INT becomes text, for example 19 becomes "19".
			odsOsNameMobile = Build.VERSION.SDK_INT+"";
			odsOsVersionMobile = Build.VERSION.RELEASE;
			
			initialized = true;
		}
	}
	
	@Deprecated
    void init(String serverUrl, String appVerson, String mobileId, String marqueMobile, String modeleMobile, String osNameMobile, String versionMobile) {
		odsServerUrl = serverUrl;
		versionValue = appVerson;
		androidId = mobileId;
		odsMarqueMobile = marqueMobile;
		odsModeleMobile = modeleMobile;
		odsOsNameMobile = osNameMobile;
		odsOsVersionMobile = versionMobile;
	}

	/**
	 * If config is not initialized, the trace is printed and odsServerUrl keeps its previous
	 * value. A null URL later makes every call fail with "No request url".
	 */
	private void setParamsFromConfig() {
		try {
			odsServerUrl = OdsConfig.getInstance().getTeldatecOdsUrl();
		} catch (OdsConfigNotInitialized e) {
			e.printStackTrace();
		}
	}

    /**
     * Refuses to switch when the packaged mode is "prod". Otherwise it reloads properties for the
     * new mode, refreshes the server URL and remembers the mode for getCurrentMode.
     */
    public boolean switchConfigMode(String mode) {
        if("prod".equals(getOriginalMode(appContext)))
            return false;
        else {
	        OdsConfig.getInstance().loadProperties(appContext,mode);

            setParamsFromConfig();
	        currentMode = mode;
            return true;
        }
    }
    
    public String getOriginalMode(Context context) {
    	return OdsConfig.getInstance().getMode(context);
    }

    /**
     * Falls back to the packaged mode until a switch has succeeded.
     */
    public String getCurrentMode(Context context) {
    	if(currentMode == null)
    		return getOriginalMode(context);
    	else
    		return currentMode;
    }
    
    /**
     * Returns a clone of the config properties, so callers adding or removing keys do not change
     * the config's own table.
     */
    public Properties getPropertiesFromConfig(Context context) {
    	if(!initialized)
    		init(context);
    	 return (Properties) OdsConfig.getProp(context).clone();
    }
	
	public AsyncTask<OdsCall, Void, ArrayList<RequestResult>> send(Context context, OdsCall... requestList) {
		// Uses whatever default timeout was last set by setDefaultTimeout.
		return send(context, CONNECT_TIME_OUT, requestList);
	}
	
	/**
	 * Serials are given on the caller's thread before the task starts, so they are fixed when the
	 * JSON is built. The returned task lets the caller cancel, and a cancelled task calls no
	 * listener.
	 */
	public AsyncTask<OdsCall, Void, ArrayList<RequestResult>> send(Context context, int timeout, OdsCall... requestList) {
		init(context);
		for (OdsCall call : requestList) {
			giveSerial(call.getRequest());
		}

        AsyncTask<OdsCall, Void, ArrayList<RequestResult>> task = new OdsAsyncTask(timeout) {
			@Override
			protected ArrayList<RequestResult> doInBackground(OdsCall... params) {
				// odsServerUrl is read when the background work starts, not when send was called.
				return sendRequest(this, odsServerUrl, this.timeout, params);
			}
			
			@Override
			protected void onPostExecute(ArrayList<RequestResult> result) {
				// sendRequest returns null on cancellation or an empty call list, and then no
				// listener is called.
				if (result == null || isCancelled())
					return;
				
				// Each listener call is wrapped on its own, so an exception in one callback does
				// not stop the others. Results with no listener are skipped.
				for (int i = 0; i < result.size(); i++) {
					if (result.get(i).getListener() != null) {
						if (result.get(i).getError() != null) {
							try {
								result.get(i).getListener().onRequestError(result.get(i).getError(), result.get(i).getResponse(), result.get(i).getFlag());
							} catch (Exception e) {
								OdsLog.w("Exception occured trying to call listener error", e);
							}
						} else {
							try {
								result.get(i).getListener().onRequestSuccess(result.get(i).getResponse(), result.get(i).getFlag());
							} catch (Exception e) {
								OdsLog.w("Exception occured trying to call listener success", e);
							}
						}
					}
				}
				
				super.onPostExecute(result);
			}
		};
		task.execute(requestList);
		
		return task;
	}
	
	/**
	 * Converts the URL text. A null or malformed URL gives one UNKNOWN error per call before any
	 * network work.
	 */
	ArrayList<RequestResult> sendRequest(AsyncTask<?, ?, ?> task, String request, int timeout, OdsCall... requestList) {
		if (request == null) {
			ArrayList<RequestResult> array = new ArrayList<RequestResult>();
			for (int i = 0; i < requestList.length; i++) {
                array.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_UNKNOWN, "No request url"), requestList[i].getListener(), requestList[i].getFlag()));
			}
			return array;
		}
		
		URL url = null;
		try
        {
            url = new URL(request);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            
            ArrayList<RequestResult> result = new ArrayList<RequestResult>();
            for (int i = 0; i < requestList.length; i++) {
                result.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_UNKNOWN, e.getMessage()), requestList[i].getListener(), requestList[i].getFlag()));
            }
            return result;
        }
        // Starts the redirect count at 0.
        return sendRequest(task, url, timeout, 0, requestList);
	}
	
	private ArrayList<RequestResult> sendRequest(AsyncTask<?, ?, ?> task, URL url, int timeout, int followRedirCount, OdsCall... requestList) {
		// Also reached when a redirect Location could not be turned into a URL.
		if (url == null) {
			ArrayList<RequestResult> array = new ArrayList<RequestResult>();
			for (int i = 0; i < requestList.length; i++) {
                array.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_UNKNOWN, "No request url"), requestList[i].getListener(), requestList[i].getFlag()));
			}
			return array;
		}
		
		if(requestList == null || requestList.length == 0)
			return null;
		
		// Stays true when appContext is null, as after only the deprecated init, so the request is
		// tried without a check.
		boolean isConnected = true;
		
		//on verifie la connexion
		if(appContext != null) {
			ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	        // A network that is still connecting counts as connected.
	        isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		}
		
        
        if(!isConnected)
        {
        	ArrayList<RequestResult> result = new ArrayList<RequestResult>();
        	OdsLog.w("No connectivity");
        	for (int i = 0; i < requestList.length; i++) {
                result.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_CONNECTIVITY, "No connectivity"), requestList[i].getListener(), requestList[i].getFlag()));
            }
        	return result;
        }
        
        try
        {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            
            // when following across protocols, redirects are handled manually below
            if (!followCrossProtocol) {
            	urlConnection.setInstanceFollowRedirects(true);
            } else {
            	urlConnection.setInstanceFollowRedirects(false);
            }
            // The connect timeout comes from the send call, while the read timeout is always
            // READ_TIME_OUT.
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(READ_TIME_OUT);
            
            //ajout des param par defaut
            urlConnection.addRequestProperty("ods-app-version", versionValue);
            urlConnection.addRequestProperty("ods-mobile-id", androidId);
            urlConnection.addRequestProperty("ods-marque-mobile", odsMarqueMobile);
            urlConnection.addRequestProperty("ods-modele-mobile", odsModeleMobile);
            urlConnection.addRequestProperty("ods-os-name-mobile", odsOsNameMobile);
            urlConnection.addRequestProperty("ods-os-version-mobile", odsOsVersionMobile);
            
            // Enabling output makes HttpURLConnection send the request as a POST.
            urlConnection.setDoOutput(true);
            
            // Opening the output stream starts the connection, so connect failures from here on
            // reach the catch blocks below.
            OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            
            // Request objects are added in call order, and the server matches each reply to its
            // request by serial.
            JSONArray content = new JSONArray();
            for (int i = 0; i < requestList.length; i++) {
            	// Cancellation is checked before each request is serialized. The method then
            	// returns null and nothing is sent.
            	if (task != null && task.isCancelled())
            		return null;
            	
            	content.put(requestList[i].getRequest().toJSONObject());
            }
            
            String outputContent = content.toString();
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] outputBytes = outputContent.getBytes();
            
            out.write(outputBytes);
            out.flush();
            out.close();
            
            try {
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == 200) {
                	OdsLog.d("request "+url.toString()+" was sent with success with content :\n" + outputContent);
                    InputStream resultInputStream = urlConnection.getInputStream();

                    // Lines are joined with no separator, so the reply text loses its line breaks
                    // before JSON parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(resultInputStream));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                    	total.append(line);
                    }
                    OdsLog.d(total.toString());
                    ArrayList<RequestResult> array = new ArrayList<RequestResult>();
                    JSONArray arrayResponse;
	                try {
	                	arrayResponse = new JSONArray(total.toString());
	                	
	                	for (int i = 0; i < arrayResponse.length(); i++) {
	                		if (task != null && task.isCancelled())
	                    		return null;
	                		
	                		OdsResponse response = new OdsResponse(arrayResponse.getJSONObject(i));
	                		
	                		OdsListener listener = null;
	                		// These stay null and -1 when no call has the reply's serial, and
	                		// onPostExecute then skips that result.
	                		int flag = -1;
	                		
	                		// With a single call, only the first reply element is used and its
	                		// serial is not checked. The break ignores any further elements.
	                		if (requestList.length == 1) {
	                			OdsError error = null;
	                			// A per-reply state other than 200 becomes an APP error whose
	                			// httpCode is that state, even though the HTTP status was 200.
	                			if (response.getState() != 200) {
	                				error = new OdsError(OdsErrorType.ErrorType_APP, response.getState());
	                			}
	                			RequestResult result = new RequestResult(response, error, requestList[0].getListener(), requestList[0].getFlag());
	                			array.add(result);
	                			break;
	                		} else {
		                		// The first call whose serial equals the reply's serial supplies
		                		// the listener and flag.
		                		for (int j = 0; j < requestList.length; j++) {
		                			
		                			if (requestList[j].getRequest().getSerial() == response.getSerial()) {
		                				listener = requestList[j].getListener();
		                				flag = requestList[j].getFlag();
		                				break;
		                			}
		                		}
		                		OdsError error = null;
		                		if (response.getState() != 200) {
		            				error = new OdsError(OdsErrorType.ErrorType_APP, response.getState());
		            			}
		                		// Results follow reply order, not call order. A call with no
		                		// matching reply gets no result, so its listener is never called.
		                		array.add(new RequestResult(response, error, listener, flag));
	                		}
	                	}
	                } catch (JSONException e) {
	                	// reponse illisible : le catch plus bas rend une erreur a chaque requete
	                	throw e;
	                }
	                
    				return array;
                } else if (followCrossProtocol && (responseCode == 301 || responseCode == 302)) {
                	if (followRedirCount < MAX_FOLLOW_REDIR_COUNT) {
                		URL newUrl = null;
                		String location = urlConnection.getHeaderField("Location");
	                	try {
	                		newUrl = new URL(location);
	                	} catch (MalformedURLException e) {
	                		try {
	                			newUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), location);
	                		} catch (MalformedURLException e2) {
	                			e.printStackTrace();
	                			e2.printStackTrace();
	                			OdsLog.d("couldn't form the url to follow");
	                		}
	                	}
	                	// The connection is closed before recursing, and the finally block closes
	                	// it again on return.
	                	urlConnection.disconnect();
	                	// Passes the incremented count, so each hop gets one closer to
	                	// MAX_FOLLOW_REDIR_COUNT.
	                	return sendRequest(task, newUrl, timeout, ++followRedirCount, requestList);
                	} else {
                		OdsLog.d("request "+url.toString()+" exceeded the max redirection count ("+MAX_FOLLOW_REDIR_COUNT+")");
                		ArrayList<RequestResult> array = new ArrayList<RequestResult>();
                		for (int i = 0; i < requestList.length; i++) {
                			array.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_NETWORK, "too many redirections (>"+MAX_FOLLOW_REDIR_COUNT+")", urlConnection.getResponseCode()), requestList[i].getListener(), requestList[i].getFlag()));
                		}
                		return array;
                	}
                } else {
                	// Any other status, including 301/302 when manual following is off, gives a
                	// NETWORK error per call carrying that code.
                	OdsLog.d("request "+url.toString()+" returned with code "+urlConnection.getResponseCode());
                	ArrayList<RequestResult> array = new ArrayList<RequestResult>();
                	for (int i = 0; i < requestList.length; i++) {
                		array.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_NETWORK, "http code "+urlConnection.getResponseCode(), urlConnection.getResponseCode()), requestList[i].getListener(), requestList[i].getFlag()));
                    }
                    return array;
                }
            }
            finally {
                // Runs on every exit from the inner try, both returns and thrown exceptions.
                urlConnection.disconnect();
            }
        } catch (SocketTimeoutException e ) {
        	OdsLog.w("", e);
        	ArrayList<RequestResult> array = new ArrayList<RequestResult>();
        	for (int i = 0; i < requestList.length; i++) {
        		array.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_CONNECTIVITY, "No connectivity"), requestList[i].getListener(), requestList[i].getFlag()));
            }
        	return array;
	    } catch(UnknownHostException e) {
			OdsLog.w("", e);
            ArrayList<RequestResult> array = new ArrayList<RequestResult>();
            
            for (int i = 0; i < requestList.length; i++) {
                array.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_NETWORK, e.getMessage()), requestList[i].getListener(), requestList[i].getFlag()));
            }
            return array;
        } catch(IOException e) {
			OdsLog.w("", e);
        } catch (Exception e ) {
        	OdsLog.w("", e);
        }
        ArrayList<RequestResult> array = new ArrayList<RequestResult>();
        
        for (int i = 0; i < requestList.length; i++) {
        	array.add(new RequestResult(null, new OdsError(OdsErrorType.ErrorType_UNKNOWN, ""), requestList[i].getListener(), requestList[i].getFlag()));
        }
        return array;
	}
	
	public String getId(Context context) {
		return Id.getId(context);
	}
	
	/**
	 * Affects only later sends that pass no timeout, and never the read timeout.
	 */
	public void setDefaultTimeout(int timeoutMs) {
		CONNECT_TIME_OUT = timeoutMs; 
	}
	
	public int getDefaultTimeout() {
		return CONNECT_TIME_OUT; 
	}
	
	/**
	 * Keeps the timeout given to send as a field, so the anonymous subclass's doInBackground can
	 * read it.
	 */
	private abstract class OdsAsyncTask extends AsyncTask<OdsCall, Void, ArrayList<RequestResult>> {
		int timeout;
        public OdsAsyncTask(int timeout)
        {
            this.timeout = timeout;
        }

	}
	

}
