/*
 * Pages through the active events of one month. The agenda_id and event_id arguments select the
 * month and the first page, and PageArticleAdapter builds one DetailActualiteFragment per event
 * from AgendaManager. The month index is held in the static idAgenda because the static nested
 * adapter reads it in getCount and getItem, so it is shared by every instance. Page changes update
 * idEvenement.
 */
package com.lorvotra.careers.fragment.agenda;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.listener.ListAgendaListener;
import com.lorvotra.careers.bean.Agenda;
import com.lorvotra.careers.singleton.AgendaManager;
import com.lorvotra.careers.utils.GdfLog;

import java.util.List;

/**
 * *************************************************
 * DetailActualiteAgendaFragment class
 */
public class DetailActualiteAgendaFragment extends Fragment implements ViewPager.OnPageChangeListener, ListAgendaListener {

    /**
     * Static so that PageArticleAdapter, a static nested class, can read it; a newer instance
     * overwrites the value that older adapters see.
     */
    static int idAgenda;
    private ViewPager viewpager;
    private PagerAdapter pagerAdapter;
    /**
     * Index of the page in view, in getEventsActive order.
     */
    int idEvenement;
    private AgendaManager agendaManager;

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

        View v = inflater.inflate(R.layout.fragment_detail_actualite_alaune, container, false);

        viewpager = (ViewPager) v.findViewById(R.id.viewpager);
        agendaManager = AgendaManager.getInstance();
        // Registers this fragment as the manager's listener; its requestSuccess and
        // onArticleRequestError do nothing.
        agendaManager.init(this.getActivity(), this);

        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pagerAdapter = new PageArticleAdapter(this.getChildFragmentManager());
        viewpager.setAdapter(pagerAdapter);


        Bundle bundle = getArguments();
        idEvenement = bundle.getInt("event_id");
        // idAgenda is assigned before setCurrentItem and notifyDataSetChanged, so the page count
        // they rely on comes from this month.
        idAgenda = bundle.getInt("agenda_id");
        viewpager.setCurrentItem(idEvenement);


        viewpager.setOnPageChangeListener(this);

        pagerAdapter.notifyDataSetChanged();

        String titre;
        // Same title rule as the month list: the first letter is upper case and the rest lower
        // case.
        titre = getResources().getText(R.string.gdf_actualites_agenda).toString() + " " + AgendaManager.getInstance().getAgendaById(idAgenda).getPeriodeDateMois() + " " + AgendaManager.getInstance().getAgendaById(idAgenda).getPeriodeDateAnnee();
        titre = titre.substring(0, 1).toUpperCase() + titre.substring(1).toLowerCase();
        ((MainActivity) getActivity()).setPageTitle(titre);

        GdfLog.d("current page " + idEvenement);
        return v;
    }

    public static class PageArticleAdapter extends FragmentStatePagerAdapter {

        private AgendaManager manager;

        public PageArticleAdapter(FragmentManager fm) {
            super(fm);
            this.manager = AgendaManager.getInstance();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page on
            // notifyDataSetChanged instead of keeping its cached fragments.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // position is the event's index within getEventsActive of month idAgenda.
            return DetailActualiteFragment.newInstance(idAgenda, position);
        }

        @Override
        public int getCount() {
            // One page per active event; an empty list gives no pages.
            return manager.getAgendaById(idAgenda).getEventsActive().size();
        }
    }

    /**
     * Vide
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Vide
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {


    }

    @Override
    public void onPageSelected(int position) {
        // Tracks the page the user has moved to; onCreateView resets it from the arguments.
        idEvenement = position;
    }

    @Override
    public void requestSuccess(List<Agenda> listA) {

    }

    @Override
    public void onArticleRequestError(boolean error) {
    }
}
