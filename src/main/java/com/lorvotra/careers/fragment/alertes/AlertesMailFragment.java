/*
 * Shows the user's stored e-mail job alerts in a list after checking them against the server.
 * onCreateView either redraws from maps this instance already holds or calls loadAlertsInfos. That
 * method sends two calls together: flag 1 asks which alert ids are still active, and flag 2 asks
 * for the offer count of each alert. onRequestSuccess and onRequestError each fill one of the two
 * maps, and whichever finishes second calls displayAlerts, so the list appears only once both
 * answers are in, good or bad. Tapping an alert opens its offer results, and the push button swaps
 * to the push-alert screen.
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
import com.lorvotra.careers.adapter.ListAlertMailAdapter;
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

public class AlertesMailFragment extends Fragment implements View.OnClickListener, ListAlertMailAdapter.ListAlertMailListener, OdsListener {

	private RelativeLayout pushButton;
	private ListView mailList;
	private TextView noneText;
	private LinearLayout loadLayout;

	/**
	 * Alert id to active flag, both as strings. It is null until the flag 1 answer ends and is an
	 * empty map after an error.
	 */
	private Map<String, String> activeAlerts;
	/**
	 * Alert id to offer count, both as strings, handed to the list adapter. It is null until the
	 * flag 2 answer ends and is empty after an error or an unreadable reply.
	 */
	private Map<String, String> nbOffreAlerts;
	/**
	 * The running pair of calls, kept so onDestroy can cancel it.
	 */
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentTask;

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // True only when both answers have arrived, so a rebuilt view can skip the round trip.
	    outState.putBoolean("noReload", activeAlerts != null && nbOffreAlerts != null);
	}

	@Override
	public void onDestroy() {
		// On arrete les requetes si elles sont en cours
		if (currentTask != null)
			currentTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/offres/mes_alertes");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// set title
		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.alertes_titre).toString());
		// register as current fragment
		((MainActivity) getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_alertes_mail, container,
				false);
		pushButton = (RelativeLayout) v.findViewById(R.id.pushButton);
		pushButton.setOnClickListener(this);

		noneText = (TextView) v.findViewById(R.id.noneText);
		mailList = (ListView) v.findViewById(R.id.mailList);
		loadLayout = (LinearLayout) v.findViewById(R.id.loadLayout);

		// get alerts informations
		if (AlertManager.getInstance().getAllEmailAlert(getActivity()).size() > 0) {

			noneText.setVisibility(View.GONE);

            // The maps are instance fields, so they are set only when this same instance rebuilds
            // its view. A new instance restored from the bundle has null maps and reloads.
            if (savedInstanceState != null && savedInstanceState.getBoolean("noReload") && nbOffreAlerts != null) {
                displayAlerts();
            } else {
                this.loadAlertsInfos();
            }

		} else {
			mailList.setVisibility(View.GONE);
			loadLayout.setVisibility(View.GONE);
			noneText.setVisibility(View.VISIBLE);
		}

		return v;
	}

	/**
	 * Display alerts in list
	 * */
	private void displayAlerts() {
		// Posted to the UI thread because it is called from the request callbacks. The stored list
		// is read again because the flag 1 answer may have pruned every alert; in that case the
		// empty text replaces the list.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (AlertManager.getInstance().getAllEmailAlert(getActivity()).size() > 0) {
					loadLayout.setVisibility(View.GONE);
					mailList.setVisibility(View.VISIBLE);
					mailList.setAdapter(new ListAlertMailAdapter(getActivity(),AlertManager.getInstance().getAllEmailAlert(getActivity()),nbOffreAlerts, AlertesMailFragment.this));
				} else {
					mailList.setVisibility(View.GONE);
					loadLayout.setVisibility(View.GONE);
					noneText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == pushButton) {
			((MainActivity) getActivity()).replaceFragment(new AlertesPushFragment());
		}
	}

	@Override
	public void onItemSelect(int index) {
		// The index maps straight into the stored list because displayAlerts built the adapter
		// from that same list.
		Alert a = AlertManager.getInstance().getAllEmailAlert(getActivity()).get(index);
		OffreResultatFragment newFragment = new OffreResultatFragment();
		Bundle args = new Bundle();
		args.putBoolean("isKeywordSearch", a.isKeyword());
		args.putSerializable("mailAlert", a);
		newFragment.setArguments(args);
		((MainActivity) getActivity()).pushFragment(newFragment);
	}

	private void loadAlertsInfos() {

		loadLayout.setVisibility(View.VISIBLE);
		mailList.setVisibility(View.GONE);

		OdsRequest requestCheck = new OdsRequest();
		requestCheck.setTarget("/gdf/checkMailAlert");
		requestCheck.setList(new ArrayList<String>());

		// One JSON search per alert, keyed by the same mail alert id that the check call sends, so
		// the counts can be matched back.
		OdsRequest requestNbOffers = new OdsRequest();
		requestNbOffers.setTarget("/gdf/getNbOffers");
		List<String> internalRequest = new ArrayList<String>();

		List<Alert> alertList = AlertManager.getInstance().getAllEmailAlert(getActivity());

		for(Alert alert : alertList) {

			requestCheck.getList().add(alert.getIdAlerteMail());

			if (alert.isKeyword()) {
				String langue = alert.getIdLang();
				String keyword = alert.getKeyword();
				// For a keyword alert the keyword is escaped by JSONObject.quote and the id goes
				// in unquoted. For id 7, keyword chef de projet and language fr this gives
				// {"id":7,"keywords":"chef de projet","langue":"fr"}.
				String req = "{\"id\":"+alert.getIdAlerteMail()+",\"keywords\":"+JSONObject.quote(keyword)+",\"langue\":\""+langue+"\"}";
				internalRequest.add(req);

			} else {

				// For a criteria alert, experience and education are set only when present, and
				// the other lists pass through as stored.
				ODSCritere odsCritere = new ODSCritere();
				odsCritere.setLangue(alert.getIdLang());
				odsCritere.setType_contrat(alert.getContratIds());
				if (alert.getExperienceIds() != null) odsCritere.setExperience(alert.getExperienceIds());
				if (alert.getFormationIds() != null) odsCritere.setNiveau_etude(alert.getFormationIds());
				odsCritere.setDomaine_activite(alert.getDomaineIds());
				odsCritere.setLocalisation(alert.getZoneGeoIds());

				String req = "{\"id\":"+alert.getIdAlerteMail()+",\"criteres\":"+odsCritere.getJsonString()+"}";
				internalRequest.add(req);
			}
		}

		// The flags 1 and 2 given to the two calls are how the callbacks tell the answers apart.
		requestNbOffers.setList(internalRequest);

		// send both requests
		currentTask = OdsManager.getInstance().send(getActivity(), new OdsCall(this, requestCheck, 1), new OdsCall(this, requestNbOffers, 2));

	}

	@Override
	public void onRequestSuccess(OdsResponse response, int flag) {

		if(flag == 1){

			// Created even for an unreadable reply, so that a non-null map marks the flag 1 answer
			// as received.
			activeAlerts = new HashMap<String, String>();
			// Les alertes absentes ne sont supprimées que si la réponse a été lue entière
			boolean reponseLue = response != null && response.getData() != null && response.getData() instanceof JSONArray;

			if(reponseLue) {
				JSONArray jsonList = (JSONArray) response.getData() ;
				for (int i = 0; i < jsonList.length(); i++) {
					try{

						JSONObject obj = (JSONObject) jsonList.get(i);
						int id = obj.getInt("idAlerte");
						int active = obj.getInt("active");
						activeAlerts.put(id+"", active+"");

					}catch(JSONException e){
						GdfLog.e(e.getMessage());
						// One bad entry marks the whole reply as unread, so the pruning below is
						// not saved.
						reponseLue = false;
					}
				}
			}

			List<Alert> alertList = AlertManager.getInstance().getAllEmailAlert(getActivity());
			List<Alert> newAlertList = new ArrayList<Alert>();
			// Keeps only alerts whose id came back with active 1. With stored alerts 12, 15 and 20
			// and the reply [{idAlerte:12,active:1},{idAlerte:15,active:0}], only 12 is kept: 15
			// is inactive and 20 is absent.
			for(Alert alert : alertList) {
				String active = activeAlerts.get(alert.getIdAlerteMail());
				if (active != null && "1".equals(active))
					newAlertList.add(alert);
			}
			// Saved only when the reply was read in full; otherwise the stored alerts stay as they
			// were.
			if(reponseLue)
				AlertManager.getInstance().saveEmailAlert(getActivity(), newAlertList);
		}

		if(flag == 2){

			nbOffreAlerts = new HashMap<String, String>();

			// Entries that fail to parse are logged and skipped, and their alerts get no count.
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


		// Whichever answer comes second, whether success or error, shows the list; the first one
		// returns without displaying anything.
		if (activeAlerts != null && nbOffreAlerts != null) {
			displayAlerts();
		}
	}

	@Override
	public void onRequestError(OdsError error, OdsResponse response, int flag) {

		// An error still yields an empty map so the other answer can go on to display, and no
		// stored alert is pruned on this path.
		if(flag == 1){
			activeAlerts = new HashMap<String, String>();
		}

		if(flag == 2){
			nbOffreAlerts = new HashMap<String, String>();
		}

		if (activeAlerts != null && nbOffreAlerts != null) {
			displayAlerts();
		}
	}

}
