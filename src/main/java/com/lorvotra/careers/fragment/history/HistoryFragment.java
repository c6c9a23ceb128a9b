/*
 * Shows the saved search history and lets the user rerun a search. onCreateView reads the history
 * list from HistoryManager. It then either shows that list through a ListHistoryAdapter that calls
 * back into this fragment, or shows an empty-state text instead. When a row is picked,
 * onItemSelect loads that entry into the shared CritereSingleton criteria and pushes a results
 * fragment that is flagged as coming from history.
 */
package com.lorvotra.careers.fragment.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.ColorInterface;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.ListHistoryAdapter;
import com.lorvotra.careers.bean.SearchHistory;
import com.lorvotra.careers.fragment.offre.OffreResultatFragment;
import com.lorvotra.careers.singleton.CritereSingleton;
import com.lorvotra.careers.singleton.HistoryManager;
import com.lorvotra.careers.ui.HelveticaTextView;

public class HistoryFragment extends Fragment implements ListHistoryAdapter.ListHistoryListener {
	
    private HelveticaTextView noneText;
    private ListView historyList;

	public HistoryFragment() {
	}
		
	/**
	 * Init Main View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.history_titre).toString());
		((MainActivity) getActivity()).setCurrentFragment(this);
		
		View v = inflater.inflate(R.layout.fragment_history, container, false);
		
        noneText = (HelveticaTextView) v.findViewById(R.id.noneText);
        historyList = (ListView) v.findViewById(R.id.historyList);

        // Only one of the two views is visible at a time. With an empty history no adapter is set,
        // so onItemSelect can only fire when entries exist.
        if(HistoryManager.getInstance().getHistory(getActivity()).size()>0){
            noneText.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
            historyList.setAdapter(new ListHistoryAdapter(getActivity(), this));
        }
        else{
            noneText.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        }

		return v;
	}

    @Override
    public void onItemSelect(int index) {
        // The index comes from the adapter and is assumed to match a position in this same history
        // list.
        SearchHistory search = HistoryManager.getInstance().getHistory(getActivity()).get(index);
        CritereSingleton.getInstance().loadSearch(search);

        OffreResultatFragment newFragment = new OffreResultatFragment();
        Bundle args = new Bundle();
        // Both flags travel to the results screen as arguments, and fromHistory is always true on
        // this path.
        args.putBoolean("isKeywordSearch", search.isKeyword());
        args.putBoolean("fromHistory", true);

        newFragment.setArguments(args);
        ((MainActivity)getActivity()).pushFragment(newFragment);
    }

    @Override
    public void onResume() {
        // The header gradient is set only when the hosting activity implements ColorInterface;
        // other hosts leave it unchanged.
        if(getActivity() instanceof ColorInterface){
            ((ColorInterface)getActivity()).setColor(R.drawable.gradient_last_research_orange);
        }
        super.onResume();
    }
}
