/*
 * Collects an email address, checks it against Android's email pattern, and sends a newsletter
 * subscription request through the Ods manager, with a loading layout shown while the request
 * runs. onCreateView binds the views and registers this fragment with MainActivity. It also puts a
 * touch listener on the activity's content view so that any touch hides the keyboard; onDestroy
 * cancels a pending request and removes that listener. Results arrive through the OdsListener
 * callbacks: on success a confirmation is shown and the fragment is popped, and on error the
 * loader is hidden and a network or internal error message is shown.
 */
package com.lorvotra.careers.fragment.actu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.utils.GdfLog;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsErrorType;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.ods.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SuivezNousEmagFragment extends Fragment implements View.OnClickListener, OdsListener, MainActivity.KeyboardFragment {

	LinearLayout loadLayout;
	EditText keywordsEditText;
	RelativeLayout btnAddEmail;

	/**
	 * Task returned by OdsManager for the request started in onClick, kept so that a repeated
	 * click or onDestroy can cancel it; the error callback resets it to null.
	 */
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentRequestTask;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/actualite/suivez_nous/abonnement_emag");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity)this.getActivity()).setPageTitle(getResources().getText(R.string.gdf_actualites_emag_abonnezvous).toString());
		((MainActivity)this.getActivity()).setCurrentFragment(this);
		View v = inflater.inflate(R.layout.fragment_suivez_nous_emag, container, false);
		loadLayout = (LinearLayout)v.findViewById(R.id.loadLayout);
		keywordsEditText = (EditText) v.findViewById(R.id.keywordsEditText);
		btnAddEmail = (RelativeLayout)v.findViewById(R.id.btnAddEmail);
		btnAddEmail.setOnClickListener(this);
		loadLayout.setVisibility(View.INVISIBLE);
		
		// The listener goes on the activity-wide content view, not on this fragment's view, so it
		// stays in place until onDestroy removes it; returning false lets each touch go on to its
		// normal target.
		getActivity().getWindow().getDecorView().findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
	            SuivezNousEmagFragment.this.hideKeyboard();
	            return false;
	        }
	    });
		return v;	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (currentRequestTask != null) {
			currentRequestTask.cancel(true);
		}
		// Removes the listener installed in onCreateView, because that listener refers to this
		// fragment.
		getActivity().getWindow().getDecorView().findViewById(android.R.id.content).setOnTouchListener(null);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnAddEmail) {
			hideKeyboard();
			if(!isValidEmail(keywordsEditText.getText().toString())){
				((MainActivity)getActivity()).showMessage(getActivity().getResources().getString(R.string.email_invalide));
			}else{
				// The loader appears only after validation passes, and both callbacks hide it
				// again.
				loadLayout.setVisibility(View.VISIBLE);

				//send request to server
				OdsRequest request = new OdsRequest();
				Map<String, String> param = new HashMap<String, String>();

				// call flow
				request.setTarget("/gdf/subscribeNewsletter");

				// Any default locale whose language is French sends "FR"; every other language,
				// for example "de", sends "EN".
				param.put("langue", Locale.getDefault().getLanguage().toUpperCase().equals("FR")?"FR":"EN");
				param.put("email", keywordsEditText.getText().toString());

				request.setMap(param);

				// Only one subscription request is tracked: a request still running is cancelled
				// before the new one replaces it.
				if (this.currentRequestTask != null) {
					this.currentRequestTask.cancel(true);
				}
				currentRequestTask = OdsManager.getInstance().send(getActivity(), new OdsCall[] { new OdsCall(this, request, 12) });

			}
		}
	}
	
	private boolean isValidEmail(CharSequence target){
		if (target == null ) {
			return false;
		}
		else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Logs success, hides the loader, shows the confirmation string and pops this fragment off
	 * MainActivity's stack.
	 */
	@Override
	public void onRequestSuccess(OdsResponse response, int flag) {
		FlurryAgent.logEvent("/actualite/suivez_nous/abonnement_emag/succes");
		loadLayout.setVisibility(View.INVISIBLE);
		btnAddEmail.setEnabled(true);
		((MainActivity)this.getActivity()).showMessage(getActivity().getResources().getString(R.string.gdf_suivez_nous_emag_add_email));
		((MainActivity)this.getActivity()).popFragment();
	}

	@Override
	public void onRequestError(final OdsError error, OdsResponse response, int flag) {
		GdfLog.d("onRequestError");
		currentRequestTask = null;
		loadLayout.setVisibility(View.INVISIBLE);
		btnAddEmail.setEnabled(true);
		
		// The message is chosen and shown inside runOnUiThread: the NETWORK error type selects the
		// network string, and any other type selects the internal-error string.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {


				String s = "";
				if (error.getType() == OdsErrorType.ErrorType_NETWORK) {
					// Network error
					s = getResources().getString(R.string.error_reseau);
				} else {
					// Internal error
					s = getResources().getString(R.string.error_intern);
				}

				((MainActivity)SuivezNousEmagFragment.this.getActivity()).showMessage(s);
			}
		});
	}

	@Override
	public void hideKeyboard() {
		// Hides the soft keyboard using the email field's window token; it runs on every touch of
		// the content view and before each click is validated.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keywordsEditText.getWindowToken(), 0);
	}

}
