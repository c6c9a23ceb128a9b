/*
 * Shows the user's stored push job alerts, lets each be switched on or off, and in an edit mode
 * lets several be selected and unsubscribed. loadAlertsInfos sends two calls at once: flag 1
 * checks the push searches and hands the reply to AlertManager.refreshAlertInfo, and flag 2
 * fetches an offer count per alert. Each callback sets one of two maps, and displayAlerts draws
 * the list only once both are non-null. The noReload field decides whether onResume fetches again:
 * onItemSelect clears it before opening results, and onCreateView sets it back.
 */
package com.lorvotra.careers.fragment.alertes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.ListAlertPushAdapter;
import com.lorvotra.careers.bean.Alert;
import com.lorvotra.careers.bean.ODSCritere;
import com.lorvotra.careers.fragment.offre.OffreResultatFragment;
import com.lorvotra.careers.singleton.AlertManager;
import com.lorvotra.careers.utils.GdfLog;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.ods.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertesPushFragment extends Fragment implements View.OnClickListener,  OdsListener, ListAlertPushAdapter.ListAlertPushListener{

	private RelativeLayout emailButton;
	private ListView pushList;
	private TextView noneText;
	private LinearLayout delLayout;
	private LinearLayout loadLayout;
	private LinearLayout delButton;
	private LinearLayout validButton;

	/**
	 * Used only as a marker. It is set to an empty map once the flag 1 answer arrives, good or
	 * bad, and is never filled.
	 */
	private Map<String, String> activeAlerts;
	/**
	 * Alert id to offer count, both as strings, passed to the adapter. It is null until the flag 2
	 * answer ends.
	 */
	private Map<String, String> nbOffreAlerts;
	/**
	 * Created on the first display; later displays give it new data instead of replacing it.
	 */
	private ListAlertPushAdapter adapter;
	/**
	 * True between a tap on delButton and a tap on validButton.
	 */
	private boolean editMode = Boolean.FALSE;
	/**
	 * False only after onItemSelect opens results, which makes the next onResume reload;
	 * onCreateView sets it back to true.
	 */
	private boolean noReload;
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentTask;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/offres/mes_alertes");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// set title
		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.alertes_titre).toString());
		// register as current fragment
		((MainActivity) getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_alertes_push, container, false);

		emailButton = (RelativeLayout) v.findViewById(R.id.emailButton);
		emailButton.setOnClickListener(this);

		noneText = (TextView) v.findViewById(R.id.noneText);
		pushList = (ListView) v.findViewById(R.id.pushList);
		delLayout = (LinearLayout) v.findViewById(R.id.delLayout);
		loadLayout = (LinearLayout) v.findViewById(R.id.loadLayout);

		delButton = (LinearLayout) v.findViewById(R.id.delButton);
		delButton.setOnClickListener(this);

		validButton = (LinearLayout) v.findViewById(R.id.validButton);
		validButton.setOnClickListener(this);

		noneText.setVisibility(View.GONE);

        // The maps are instance fields, so this branch runs only when this same instance rebuilds
        // its view after saving state. Otherwise the data is fetched.
        if (savedInstanceState != null && savedInstanceState.getBoolean("noReload") && nbOffreAlerts != null) {
            displayAlerts();
        } else {
            this.loadAlertsInfos();
        }

		// Set after the load has started here, so the onResume that follows does not send the
		// calls a second time.
		noReload = true;
		return v;

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!noReload) {
			this.loadAlertsInfos();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Unlike the mail screen, this saves the flag itself rather than whether both answers
		// arrived.
		outState.putBoolean("noReload", noReload);
	}

	@Override
	public void onDestroy() {
		// On arrete les requetes si elles sont en cours
		if (currentTask != null)
			currentTask.cancel(true);
		super.onDestroy();
	}

	/**
	 * Display alerts in list
	 * */
	public void displayAlerts() {
		// Runs on the UI thread because it is called from the request callbacks. The loader is
		// hidden in both branches, and the delete bar shows only with a non-empty list.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadLayout.setVisibility(View.GONE);
				if (AlertManager.getInstance().getAllPushAlert(getActivity()).size() > 0) {
					pushList.setVisibility(View.VISIBLE);
					delLayout.setVisibility(View.VISIBLE);

					noneText.setVisibility(View.GONE);

					// Later calls give the existing adapter the fresh counts and stored list
					// instead of building a new one.
					if(adapter == null){
						adapter = new ListAlertPushAdapter(getActivity(), AlertManager.getInstance().getAllPushAlert(getActivity()), nbOffreAlerts, AlertesPushFragment.this);
					} else {
						adapter.setNbOffreAlerts(nbOffreAlerts);
						adapter.setAlertPushList(AlertManager.getInstance().getAllPushAlert(getActivity()));
					}
					pushList.setAdapter(adapter);

				} else {
					pushList.setVisibility(View.GONE);
					delLayout.setVisibility(View.GONE);
					noneText.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {

		if (v == emailButton) {
			((MainActivity) getActivity()).replaceFragment(new AlertesMailFragment());
		} else if (v == delButton) {
			// Enters edit mode: the adapter redraws in edit mode, and the delete button gives way
			// to the validate button.
			editMode = true;
			adapter.setEditMode(editMode);
			adapter.notifyDataSetChanged();

			validButton.setVisibility(View.VISIBLE);
			delButton.setVisibility(View.GONE);
		} else if (v == validButton) {
			// Leaves edit mode, then acts on whatever the adapter reports as selected.
			editMode = false;
			adapter.setEditMode(editMode);
			adapter.notifyDataSetChanged();

			List<Alert> selected = adapter.getSelectedList();
			// With a selection, AlertManager unsubscribes the chosen alerts and the loader
			// replaces the list and delete bar. With none, the list is simply redrawn.
			if (selected.size() > 0) {
				AlertManager.getInstance().unsubscribeAlerte(getActivity(), selected);
				loadLayout.setVisibility(View.VISIBLE);
				delLayout.setVisibility(View.GONE);
				pushList.setVisibility(View.GONE);
			} else {
				displayAlerts();
			}

			validButton.setVisibility(View.GONE);
			delButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onItemSelect(int index) {
		// Cleared so that onResume reloads when this screen comes back.
		noReload = false;
		Alert a = AlertManager.getInstance().getAllPushAlert(getActivity()).get(index);
		OffreResultatFragment newFragment = new OffreResultatFragment();
		Bundle args = new Bundle();
		args.putBoolean("isKeywordSearch", a.isKeyword());
		args.putSerializable("pushAlert", a);
		newFragment.setArguments(args);
		((MainActivity) getActivity()).pushFragment(newFragment);
	}

	@Override
	public void onItemCheck(int index, boolean checked) {
		// The index points into the stored push list, the same list the adapter shows. The alert's
		// push flag is updated first; checking then subscribes it again with its keyword flag, and
		// unchecking unsubscribes it.
		Alert a = AlertManager.getInstance().getAllPushAlert(getActivity()).get(index);
		a.setPushActive(checked);
		if (checked) {
			AlertManager.getInstance().subscribeAlerte(getActivity(), a, a.isKeyword());
		} else {
			AlertManager.getInstance().unsubscribeAlerte(getActivity(), a);
		}
		adapter.notifyDataSetChanged();
	}

	private void loadAlertsInfos() {

		loadLayout.setVisibility(View.VISIBLE);
		delLayout.setVisibility(View.GONE);
		pushList.setVisibility(View.GONE);

		OdsRequest requestCheck = new OdsRequest();
		// Only a target is set; unlike the mail check, no list of ids is sent with this call.
		requestCheck.setTarget("/gdf/checkPushSearch");

		OdsRequest requestNbOffers = new OdsRequest();
		requestNbOffers.setTarget("/gdf/getNbOffers");
		// One JSON search per alert, keyed by its push alert id and built the same way as on the
		// mail screen.
		List<String> internalRequest = new ArrayList<String>();

		List<Alert> alertList = AlertManager.getInstance().getAllPushAlert(getActivity());

		for(Alert alert : alertList) {

			if(alert.isKeyword()) {
				String langue = alert.getIdLang();
				String keyword = alert.getKeyword();
				// For push id 9, keyword comptable and language en this gives
				// {"id":9,"keywords":"comptable","langue":"en"}.
				String req = "{\"id\":"+alert.getIdAlertePush()+",\"keywords\":"+JSONObject.quote(keyword)+",\"langue\":\""+langue+"\"}";
				internalRequest.add(req);

			} else {

				// Experience and education are set only when present, and the other criteria pass
				// through as stored.
				ODSCritere odsCritere = new ODSCritere();
				odsCritere.setLangue(alert.getIdLang());
				odsCritere.setType_contrat(alert.getContratIds());
				if (alert.getExperienceIds() != null) odsCritere.setExperience(alert.getExperienceIds());
				if (alert.getFormationIds() != null) odsCritere.setNiveau_etude(alert.getFormationIds());
				odsCritere.setDomaine_activite(alert.getDomaineIds());
				odsCritere.setLocalisation(alert.getZoneGeoIds());

				String req = "{\"id\":"+alert.getIdAlertePush()+",\"criteres\":"+odsCritere.getJsonString()+"}";
				internalRequest.add(req);
			}
		}

		// The flags 1 and 2 given to the two calls are how the callbacks tell the answers apart.
		requestNbOffers.setList(internalRequest);

		// send both requests
		currentTask = OdsManager.getInstance().send(getActivity(), new OdsCall(this, requestCheck, 1),new OdsCall(this, requestNbOffers, 2));

	}

	@Override
	public void onRequestSuccess(OdsResponse response, int flag) {

		if(flag == 1){

			// Set before reading the reply, so a non-null map marks this answer as received even
			// when it carries no data.
			activeAlerts = new HashMap<String, String>();

			if(response != null && response.getData() != null) {
				// AlertManager refreshes the stored alerts from the raw reply; no parsing happens
				// here.
				AlertManager.getInstance().refreshAlertInfo(response.getData(), getActivity());
			}
		}

		if(flag == 2){

			nbOffreAlerts = new HashMap<String, String>();
			// A reply that is not a JSONArray leaves the map empty, and bad entries are logged and
			// skipped, so those alerts show no count. For [{id:9,count:14}] the map holds 9 to 14.
			if(response != null && response.getData() != null && response.getData() instanceof JSONArray) {
				JSONArray jsonList = (JSONArray) response.getData() ;
				for (int i = 0; i < jsonList.length(); i++) {
					try{

						JSONObject obj = (JSONObject) jsonList.get(i);
						int id = obj.getInt("id");
						int count = obj.getInt("count");
						nbOffreAlerts.put(id+"", count+"");

					}catch(JSONException e){
						GdfLog.e(e.getMessage());
					}
				}
			}

		}


		// Only the second answer to arrive, whether success or error, draws the list.
		if (activeAlerts != null && nbOffreAlerts != null) {
			displayAlerts();
		}
	}

	@Override
	public void onRequestError(OdsError error, OdsResponse response, int flag) {

		if(flag == 1){
			// An error on either call still yields an empty map, so the list is drawn from what is
			// stored, without counts when flag 2 failed.
			activeAlerts = new HashMap<String, String>();
		}

		GdfLog.d("onRequestError " + flag);

		if(flag == 2){
			nbOffreAlerts = new HashMap<String, String>();
		}

		GdfLog.d("onRequestError " + flag);

		if (activeAlerts != null && nbOffreAlerts != null) {
			displayAlerts();
		}
	}

}
