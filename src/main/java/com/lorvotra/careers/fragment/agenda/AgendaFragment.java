/*
 * Shows the agenda as a list of months. onCreateView initialises the shared AgendaManager with
 * this fragment as listener, starts its request and shows a loading layout in place of the list.
 * requestSuccess or onArticleRequestError then swaps that layout for the list or for a message.
 * Optional idMois and idAgenda arguments, set when arriving from a push alert, let requestSuccess
 * open a month or an event straight away. It does this through onClickMois, which pushes an
 * AgendaMoisFragment carrying the month's list position.
 */
package com.lorvotra.careers.fragment.agenda;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.ListAgendaAdapter;
import com.lorvotra.careers.adapter.listener.ListAgendaListener;
import com.lorvotra.careers.bean.Agenda;
import com.lorvotra.careers.bean.EventsAgenda;
import com.lorvotra.careers.singleton.AgendaManager;

import java.util.List;

/**
 * *************************************************
 *
 * AgendaFragment class
 */
public class AgendaFragment extends Fragment implements ListAgendaListener, ListAgendaAdapter.AgendaListener {

    AgendaManager agendaManager;
    ListAgendaAdapter adapter;
    LinearLayout loadLayout;
    ListView agendaListView;
    TextView loadText;
    ProgressBar loadProgress;
    /**
     * Target month in yyyyMM form taken from the arguments, or -1 when none was given.
     */
    private int idMois;
    /**
     * Event id to open directly; it is only matched when it has six digits, and is -1 when none
     * was given.
     */
    private int idAgenda;

    @Override
    public void onStart() {
        super.onStart();
        // Logs an analytics page event through FlurryAgent each time the fragment starts.
        FlurryAgent.logEvent("/actualite/agenda");
    }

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

        ((MainActivity) getActivity()).setPageTitle(getResources().getText(R.string.gdf_actualites_agenda).toString());

        ((MainActivity) getActivity()).setCurrentFragment(this);

        View v = inflater.inflate(R.layout.fragment_actualite_agenda, container, false);
        loadLayout = (LinearLayout) v.findViewById(R.id.loadLayout);
        agendaListView = (ListView) v.findViewById(R.id.agendaListView);
        loadText = (TextView) v.findViewById(R.id.loadText);
        loadProgress = (ProgressBar) v.findViewById(R.id.loadProgress);

        // On regarde si on vient des alertes push et on affiche le détail sur le events

        Bundle bundle = getArguments();
        // Each key is removed from the arguments once read, so when the view is recreated on
        // return from the back stack the same detail is not opened again.
        idMois = -1;
        if (bundle != null && bundle.containsKey("idMois")) {
            idMois = bundle.getInt("idMois", -1);
            getArguments().remove("idMois");
        }
        idAgenda = -1;
        if (bundle != null && bundle.containsKey("idAgenda")) {
            idAgenda = bundle.getInt("idAgenda", -1);
            getArguments().remove("idAgenda");
        }
        agendaManager = AgendaManager.getInstance();
        agendaManager.clearList();
        // The singleton is shared, so it is re-initialised here with this fragment as listener
        // before doRequest; results come back through requestSuccess or onArticleRequestError.
        agendaManager.init(this.getActivity(), this);
        // lancement du / des intent de recupperaction des article
        agendaListView.setVisibility(View.GONE);
        // The list stays hidden behind the loading layout until a result arrives.
        loadLayout.setVisibility(View.VISIBLE);
        agendaManager.doRequest();
        // The adapter starts empty and is only filled in requestSuccess.
        adapter = new ListAgendaAdapter(getActivity(), R.id.agendaListView);
        adapter.setListener(this);
        agendaListView.setAdapter(adapter);
        return v;
    }

    /**
     * **********************************************
     * requestSuccess method
     *
     * @param list args
     */
    public void requestSuccess(List<Agenda> list) {
        loadLayout.setVisibility(View.GONE);
        agendaListView.setVisibility(View.VISIBLE);
        int annee = 0;
        int mois = 0;
        // Splits idMois into year and month: 202403 becomes "202403", length 6, giving annee 2024
        // and mois 3. A value of -1, or any value that is not six digits long, leaves both at 0
        // and turns off the month match.
        if (idMois != -1 && ("" + idMois).length() == 6) {
            annee = Integer.parseInt(("" + idMois).substring(0, 4));
            mois = Integer.parseInt(("" + idMois).substring(4));
        }
        if (list != null) {

            for (int i = 0; i < list.size(); i++) {
                // Each month is added to the adapter in order, so index i here is also its adapter
                // position; a year and month match opens month i with no event (-1).
                adapter.add(list.get(i));

                if (annee != 0 && mois != 0) {
                    // The agenda's year is held as a string and parsed here, so a non-numeric year
                    // throws NumberFormatException.
                    if (annee == Integer.parseInt(list.get(i).getPeriodeDateAnnee())) {
                        if (mois == list.get(i).getMonth()) {
                            // On ouvre le detail
                            onClickMois(i, -1);
                        }
                    }
                }
                // For a six-digit idAgenda, each active event's string id is parsed and compared.
                // Each match calls onClickMois with the month index i and the event's index j
                // within getEventsActive.
                if (("" + idAgenda).length() == 6) {
                    if (idAgenda != -1) {
                        for (int j = 0; j < list.get(i).getEventsActive().size(); j++) {
                            if (idAgenda == Integer.parseInt(list.get(i).getEventsActive().get(j).getId())) {
                                // On ouvre le detail
                                onClickMois(i, j);
                            }
                        }
                    }
                }
            }
        }


        // With nothing in the adapter, including when the list is null, the loading layout is
        // reused to show the no-agenda message with its spinner hidden.
        if (adapter.getCount() == 0) {
            loadLayout.setVisibility(View.VISIBLE);
            agendaListView.setVisibility(View.GONE);
            loadProgress.setVisibility(View.GONE);
            loadText.setText(getActivity().getResources().getString(R.string.erreur_no_agenda));
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onArticleRequestError(final boolean networkError) {

        // The views are touched here, so the work is posted to the UI thread; the flag picks
        // between the network and the internal error message.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String messageErreur;
                if (networkError) {
                    messageErreur = getResources().getString(R.string.error_reseau);
                } else {
                    messageErreur = getResources().getString(R.string.error_intern);
                }

                // If nothing is listed yet, the message replaces the loading spinner; otherwise
                // the list stays visible and the message goes through MainActivity.showMessage.
                if (adapter == null || adapter.getCount() <= 0) {

                    loadLayout.setVisibility(View.VISIBLE);
                    agendaListView.setVisibility(View.GONE);
                    loadProgress.setVisibility(View.GONE);
                    loadText.setText(messageErreur);

                } else {

                    ((MainActivity) getActivity()).showMessage(messageErreur);
                }
            }
        });
    }

    /************************************************
     * ************* GESTION DU CLICK ****************
     * *********************************************
     */
    @Override
    public void onClickMois(int position, int idAgendaEventPosition) {
        // position is the month's index in the list received by requestSuccess, and
        // AgendaMoisFragment uses it as the key for getAgendaById. event_id is only set for a real
        // event index, so its absence means there is no event to open.
        AgendaMoisFragment newFragment = new AgendaMoisFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("agenda_id", position);
        if (idAgendaEventPosition != -1) {
            bundle.putInt("event_id", idAgendaEventPosition);
        }
        newFragment.setArguments(bundle);


        ((MainActivity) getActivity()).pushFragment(newFragment);
    }


}
