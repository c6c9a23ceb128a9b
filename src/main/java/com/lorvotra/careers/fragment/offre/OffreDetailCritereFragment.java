/*
 * Shows one zone's list of criteria: region criteria when the "isFrance" argument is true,
 * otherwise the "autre" criteria, both read from OffreActivity. Each time the view is built, it
 * asks the ODS service how many offers match each criterion and hands the counts to the adapter.
 * Validate pops the fragment. Delete deselects every criterion. Back resets the activity's list
 * for this zone from CritereSingleton.
 */
package com.lorvotra.careers.fragment.offre;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.activity.OffreActivity;
import com.lorvotra.careers.adapter.ListCritereAdapter;
import com.lorvotra.careers.bean.Critere;
import com.lorvotra.careers.bean.ODSCritere;
import com.lorvotra.careers.singleton.CritereSingleton;
import com.lorvotra.careers.ui.PictoButton;
import com.lorvotra.careers.utils.GdfLog;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffreDetailCritereFragment extends Fragment implements View.OnClickListener, OffreActivity.BackPressedListener, ListCritereAdapter.ListCritereListener {

	protected LinearLayout validButton;
	
	protected PictoButton delButton;
	
	protected ListView critereList;
	
	protected ListCritereAdapter adapter;

	/**
	 * Read from the "isFrance" argument and false when there are no arguments. It picks the title,
	 * the activity list and which other zone list joins the count request.
	 */
	protected boolean isFrance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			isFrance = getArguments().getBoolean("isFrance");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity) getActivity()).setCurrentFragment(this);

		if (isFrance) {
			((MainActivity) getActivity()).setPageTitle(getResources().getText(R.string.offre_titre_region).toString());
			// The adapter is built only while the field is null. A view rebuilt on the same
			// fragment instance therefore keeps the existing adapter and its selection, and does
			// not reread the activity's list.
			if (adapter == null) {
				adapter = new ListCritereAdapter(((OffreActivity)getActivity()).getCurrentRegionCritere(), getActivity(), true, OffreDetailCritereFragment.this);
			}
		} else {
			((MainActivity) getActivity()).setPageTitle(getResources().getText(R.string.offre_titre_autre).toString());
			if (adapter == null) {
				adapter = new ListCritereAdapter(((OffreActivity)getActivity()).getCurrentAutreCritere(), getActivity(), true, OffreDetailCritereFragment.this);
			}
		}
		
		View v = inflater.inflate(R.layout.fragment_offre_critere_detail, container, false);
		validButton = (LinearLayout) v.findViewById(R.id.validButton);
		validButton.setOnClickListener(this);
		delButton = (PictoButton) v.findViewById(R.id.delButton);
		delButton.setOnClickListener(this);
		
		critereList = (ListView) v.findViewById(R.id.critereList);
		critereList.setAdapter(adapter);
		
		doNbOffersCritereRequest(getActivity(), adapter.getCritereList());

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == validButton) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else if (v == delButton){
			CritereSingleton.getInstance().deselectAllCriteria(adapter.getCritereList());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike validate, back replaces the activity's list for this zone with the result of
	 * cloneCriteria on the singleton's zone list.
	 */
	@Override
	public void onbackPressed() {
		 if (isFrance) {
			 ((OffreActivity)getActivity()).setCurrentRegionCritere(CritereSingleton.getInstance().cloneCriteria(CritereSingleton.getInstance().getZoneRegionList()));
		 } else {
			 ((OffreActivity)getActivity()).setCurrentAutreCritere(CritereSingleton.getInstance().cloneCriteria(CritereSingleton.getInstance().getZoneAutreList()));
		 }
	}

	
	/**
	 * Index 0 is treated as an "all" entry, so the list must not be empty or get(0) throws.
	 * Tapping "all" while it is unselected first deselects every criterion. Tapping any other row
	 * clears "all". In both cases manageSelection then applies the tap itself.
	 */
	public void onItemSelect(int position) {
		Critere all = adapter.getCritereList().get(0);
		if (position == 0) {
			if (!all.isSelected()) {
				CritereSingleton.getInstance().deselectAllCriteria(adapter.getCritereList());
			}
		} else {
			all.setSelected(false);
		}
		adapter.manageSelection(position);
	} 
	
	/**
	 * Perform nb offers request from a list of criteria
	 */
	public void doNbOffersCritereRequest(Context context, List<Critere> criteresTmp) {
		OdsRequest request = new OdsRequest();
		List<String> internalRequest = new ArrayList<String>();
		String req;

		int cpt = 0;
		// Each criterion yields one entry whose id is its index in criteresTmp, so ids in the
		// response map back to list positions.
		for (Critere c : criteresTmp) {
			request.setTarget("/gdf/getNbOffers");
			ODSCritere odsCritere = new ODSCritere();
			odsCritere.setLangue(CritereSingleton.getInstance().getSelectedLangueKeys());
			odsCritere.setType_contrat(CritereSingleton.getInstance().getSelectedContratKeys());
			odsCritere.setExperience(CritereSingleton.getInstance().getSelectedExperienceKeys());
			odsCritere.setNiveau_etude(CritereSingleton.getInstance().getSelectedFormationKeys());
			odsCritere.setDomaine_activite(CritereSingleton.getInstance().getSelectedDomaineKeys());
			String key;
			// The geo keys combine with the other zone's current criteria. In France mode that is
			// the "autre" list with an empty region list, otherwise the reverse.
			if (isFrance) {
				key = CritereSingleton.getInstance().getSelectedZoneGeoKeys(CritereSingleton.getInstance().getZoneGeoList(), new ArrayList<Critere>(), ((OffreActivity) getActivity()).getCurrentAutreCritere());
			} else {
				key = CritereSingleton.getInstance().getSelectedZoneGeoKeys(CritereSingleton.getInstance().getZoneGeoList(), ((OffreActivity) getActivity()).getCurrentRegionCritere(), new ArrayList<Critere>());
			}
			
			// For example, if the selected keys give "A" and c's key is "B", the localisation is
			// "A;B". With no selected keys it is just "B".
			if (key.length() > 0) {
				key = key + ";" + c.getKey();
			} else {
				key = c.getKey();
			}
			odsCritere.setLocalisation(key);

			req = "{\"id\":" + cpt + ",\"criteres\":" + odsCritere.getJsonString() + "}";
			GdfLog.d("doNbOffersCritereRequest : " + req);
			internalRequest.add(req);
			cpt++;
		}

		request.setList(internalRequest);

		OdsListener currListener = new OdsListener() {

			@Override
			public void onRequestSuccess(OdsResponse response, int command) {
				// Only array responses are read. An entry with id 3 and count 12 is stored as "3"
				// to "12". An entry that fails to parse is logged and skipped, and the other
				// entries are still stored.
				if (response != null && response.getData() != null && response.getData() instanceof JSONArray) {
					Map<String, String> nbOffersMap = new HashMap<String, String>();
					JSONArray jsonList = (JSONArray) response.getData();
					for (int i = 0; i < jsonList.length(); i++) {
						try {
							JSONObject obj = (JSONObject) jsonList.get(i);
							int id = obj.getInt("id");
							int count = obj.getInt("count");
							nbOffersMap.put(id + "", count + "");
						} catch (JSONException e) {
							GdfLog.e(e.getMessage());
						}
					}
					if (adapter != null) {
						adapter.setNbOffersMap(nbOffersMap);
					}
				}
			}

			@Override
			public void onRequestError(OdsError error, OdsResponse response, int command) {
			}
		};

		OdsManager.getInstance().send(context, new OdsCall(currListener, request, 12));
	}
}
