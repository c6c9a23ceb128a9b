/*
 * Posts a recommendation (title, message, url) to Viadeo in two steps. sendMessage saves the three
 * values, then calls getMe at once when a session exists; otherwise it starts OAuth authorization
 * and calls getMe on success. The GET /me request reports back to this object. Its completion
 * handler ignores the response and issues POST /recommend, whose result goes straight to the
 * caller's listener. Errors from either step are forwarded to that listener, while an OAuth cancel
 * is only logged.
 */
package com.lorvotra.teldatec.viadeo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lorvotra.careers.R;
import com.lorvotra.careers.utils.GdfLog;
import com.viadeo.android.sdk.Viadeo;
import com.viadeo.android.sdk.ViadeoAPIManager;
import com.viadeo.android.sdk.ViadeoOAuthListener;
import com.viadeo.android.sdk.ViadeoRequest;
import com.viadeo.android.sdk.ViadeoRequestListener;
import com.viadeo.android.sdk.ViadeoRequester;

import java.io.UnsupportedEncodingException;

public class TeldatecViadeo implements ViadeoRequestListener {

	/**
	 * These fields are static, so each new instance overwrites them from the string resources.
	 */
	private static String VIADEO_CLIENT_ID;
	private static String VIADEO_CLIENT_SECRET;
    
    private Viadeo _viadeo;
	private String url;
	private String titre;
	private String message;
	private Context context;
	private ViadeoRequestListener listener;
	
	/**
	 * Used as the request code for both /me and /recommend, so the caller's listener cannot tell
	 * the two apart by code.
	 */
	private static final int REQUEST_CODE_ME = 789546;
	
	public TeldatecViadeo(Context context, ViadeoRequestListener listener) {
		VIADEO_CLIENT_ID = context.getResources().getString(R.string.viadeo_client_id);
		VIADEO_CLIENT_SECRET = context.getResources().getString(R.string.viadeo_client_secret);
		
		this.context = context;
		this.listener = listener;
	}
	
	public void sendMessage(String titre, String message, String url) {
		this.titre = titre;
		this.message = message;
		this.url = url;
		
		_viadeo = new Viadeo(this.context, VIADEO_CLIENT_ID, VIADEO_CLIENT_SECRET);
		
        if (_viadeo.isLoggedIn()) {
        	getMe();
        } else {
	        _viadeo.authorize(new ViadeoOAuthListener() {
	            @Override
	            public void onViadeoOAuthComplete() {
	            	
	            	GdfLog.i("viadeo onViadeoOAuthComplete");
	            	getMe();
	            }
	
	            @Override
	            public void onViadeoOAuthCancel() {
	            	GdfLog.i("viadeo onViadeoOAuthCancel");
	            }
	
	            @Override
	            public void onViadeoOAuthError(int errorCode, String description, String failingUrl) {
	            	GdfLog.i("viadeo onViadeoOAuthError  description : " + description + " ;failingUrl : " + failingUrl);
	            	// Reported under REQUEST_CODE_ME even though no request was sent.
	            	listener.onViadeoRequestError(REQUEST_CODE_ME, description);
	            }
	        });
        }
        // Runs as soon as authorize has been started, before OAuth completes, so it does not
        // confirm a session.
        Log.i("viadeo", "logged");
	}
	
    /*
     * Requete getMe en (GET) non bloquante
     */
    private void getMe(){   	
    	ViadeoRequest viadeoRequest = new ViadeoRequest(REQUEST_CODE_ME, "/me" , null,
                ViadeoAPIManager.Method.GET, _viadeo, this);
        new ViadeoRequester().execute(viadeoRequest);
    }

	@Override
	public void onViadeoRequestComplete(int requestCode, String response) {
		Bundle params  = new Bundle();
		
		try {
			// Re-decodes the default-charset bytes as UTF-8; if that charset is unsupported, the
			// raw string is used instead.
			params.putString("title", new String (titre.getBytes(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			GdfLog.e(e.getLocalizedMessage());
			params.putString("title", titre);
		}
		
		try {
			params.putString ("message", new String (message.getBytes(), "UTF-8") );
		} catch (UnsupportedEncodingException e) {
			GdfLog.e(e.getLocalizedMessage());
			params.putString ("message", message );
		}
		
		try {
			params.putString("url", new String (url.getBytes(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			GdfLog.e(e.getLocalizedMessage());
			params.putString("url", url);
		}
		
		
    	// Passes the caller's listener rather than this, so the POST's outcome bypasses
    	// onViadeoRequestComplete here.
    	ViadeoRequest viadeoRequest = new ViadeoRequest(REQUEST_CODE_ME, "/recommend" , params,
                ViadeoAPIManager.Method.POST, _viadeo, this.listener);
        new ViadeoRequester().execute(viadeoRequest);
	}

	@Override
	public void onViadeoRequestError(int requestCode, String errorMessage) {
		GdfLog.i("viadeo onViadeoRequestError requestCode : " + requestCode + " ;errorMessage : " + errorMessage);
		listener.onViadeoRequestError(requestCode, errorMessage);
	}
}
