/*
 * Shows the candidate's checklist. When the view is created, the list is loaded from
 * ChecklistManager into a ListCheckAdapter. Each time the fragment pauses, the adapter's current
 * list is written back through the same manager. onStart logs a Flurry event each time the page
 * starts.
 */
package com.lorvotra.careers.fragment.gdf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.ListCheckAdapter;
import com.lorvotra.careers.singleton.ChecklistManager;

/**
 * Check list du candidat : les éléments cochés sont enregistrés en quittant la page.
 */
public class GDFCheckListFragment extends Fragment {

	private ListView listView;
	private ListCheckAdapter adapter;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("/gdf_suez/check_list");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.gdf_checklist_titre).toString());
		((MainActivity)getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_gdf_checklist, container, false);

		listView = (ListView)v.findViewById(R.id.checkList);
		adapter = new ListCheckAdapter(getActivity(), ChecklistManager.getInstance().getCheckList(getActivity()));
		listView.setAdapter(adapter);

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving in onPause stores the ticks whenever the page goes to the background or is
		// replaced, not only when it is destroyed. The adapter is only set in onCreateView, which
		// the lifecycle runs before any pause.
		ChecklistManager.getInstance().saveCheckList(getActivity(), adapter.getCheckList());
	}
}
