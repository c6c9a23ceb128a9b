/*
 * Lists the events of one month. The agenda_id argument picks the month from the AgendaManager
 * singleton, its events fill a ListAgendaMoisAdapter, and the page title is built from the month
 * and year. When an event_id argument is present, the detail is pushed at once through clickEvent,
 * which is also the adapter's tap callback and hands both indexes to
 * DetailActualiteAgendaFragment.
 */
package com.lorvotra.careers.fragment.agenda;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.ListAgendaMoisAdapter;
import com.lorvotra.careers.bean.EventsAgenda;
import com.lorvotra.careers.singleton.AgendaManager;

import java.util.List;

/**
 * *************************************************
 *
 * AgendaMoisFragment class
 */
public class AgendaMoisFragment extends Fragment implements ListAgendaMoisAdapter.ListEventsListener {
    ListAgendaMoisAdapter adapter;
    /**
     * List position of the month, used as the key for getAgendaById.
     */
    int idPosisionAgenda;
    ListView agendaListView;
    int idAgenda;



    /**
     * **********************************************
     * onCreateView method
     *
     * @param inflater           Args
     * @param container          Args
     * @param savedInstanceState Args
     * @return v
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) getActivity()).setCurrentFragment(this);

        View v = inflater.inflate(R.layout.fragment_actualite_agenda, container, false);
        agendaListView = (ListView) v.findViewById(R.id.agendaListView);


        adapter = new ListAgendaMoisAdapter(getActivity(), R.id.agendaListView);
        adapter.setListener(this);
        agendaListView.setAdapter(adapter);


        // On récupère l'id de l'agenda du mois choisis
        Bundle bundle = getArguments();
        // agenda_id is required here; the arguments are read without a null check.
        idPosisionAgenda = bundle.getInt("agenda_id");
        if (bundle.get("event_id") != null) {
            idAgenda = bundle.getInt("event_id");
            // event_id is removed after use, so coming back to this fragment from the detail does
            // not push the detail again.
            getArguments().remove("event_id");
            clickEvent(idAgenda);
        }

        String titre;
        // Builds "title month year", then upper-cases the first character and lower-cases the
        // rest, e.g. "AGENDA MARS 2024" becomes "Agenda mars 2024".
        titre = getResources().getText(R.string.gdf_actualites_agenda).toString() + " " + AgendaManager.getInstance().getAgendaById(idPosisionAgenda).getPeriodeDateMois() + " " + AgendaManager.getInstance().getAgendaById(idPosisionAgenda).getPeriodeDateAnnee();
        titre = titre.substring(0, 1).toUpperCase() + titre.substring(1).toLowerCase();
        ((MainActivity) getActivity()).setPageTitle(titre);
        // This list shows getEvents(), whereas the detail pager pages through getEventsActive().
        List<EventsAgenda> myListEvent = AgendaManager.getInstance().getAgendaById(idPosisionAgenda).getEvents();
        if (myListEvent != null) {
            for (int i = 0; i < myListEvent.size(); i++) {
                adapter.add(myListEvent.get(i));
            }
        }

        adapter.notifyDataSetChanged();

        return v;
    }


    @Override
    public void clickEvent(int idEvent) {
        // idEvent becomes the detail pager's starting page index, and idPosisionAgenda is passed
        // along so the detail looks up the same month.
        DetailActualiteAgendaFragment newFragment = new DetailActualiteAgendaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("event_id", idEvent);
        bundle.putInt("agenda_id", idPosisionAgenda);

        newFragment.setArguments(bundle);


        ((MainActivity) getActivity()).pushFragment(newFragment);

    }
}
