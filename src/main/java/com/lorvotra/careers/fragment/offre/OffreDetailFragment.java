/*
 * Pages through offer details held by the OffreManager singleton, one page per offer, starting at
 * the "position" argument. When the manager can load more, an extra trailing page is added.
 * Selecting that page fetches the next batch by keyword or by criteria, following the
 * "isKeywordSearch" argument. Once loaded, the pager is refreshed. Each offer shown is recorded as
 * already seen. On a failed request, an error message is shown and the pager steps back off the
 * empty page.
 */
package com.lorvotra.careers.fragment.offre;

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
import com.lorvotra.careers.bean.Offre;
import com.lorvotra.careers.singleton.OffreManager;
import com.lorvotra.careers.utils.GdfLog;

public class OffreDetailFragment extends Fragment implements ViewPager.OnPageChangeListener, OffreManager.OffreManagerListener{
	
	/**
	 * This starts as the "position" argument and follows onPageSelected. The error handler reads
	 * it to decide whether to step back.
	 */
	private int currentPage;
	
	private boolean isKeywordSearch;
	
	private ViewPager viewpager;
	
	private OffreManager manager;

	private PagerAdapter pagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			currentPage = getArguments().getInt("position");
			isKeywordSearch = getArguments().getBoolean("isKeywordSearch");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		((MainActivity) getActivity()).setPageTitle(getResources().getText(R.string.offre_detail_titre).toString());
		((MainActivity) getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_offre_detail, container, false);
		
		viewpager = (ViewPager)v.findViewById(R.id.viewpager);
		manager = OffreManager.getInstance();
		
		pagerAdapter = new PageOffreAdapter(getChildFragmentManager());
		viewpager.setAdapter(pagerAdapter);
		// The current item is set before the listener is registered, so the first page never
		// reaches onPageSelected. That is why it is marked as seen here.
		viewpager.setCurrentItem(currentPage);
		viewpager.setOnPageChangeListener(OffreDetailFragment.this);
			
		pagerAdapter.notifyDataSetChanged();
		
		Offre current = OffreManager.getInstance().getOffreAtIndexWithoutButton(currentPage);
		if (current != null) {
			if (!OffreManager.getInstance().isInAlreadySeenOffers(getActivity(), current.getId(), current.getReference())) {
				OffreManager.getInstance().addAlreadySeenOffers(getActivity(), current.getId(), current.getReference());
			}
		}
		
		GdfLog.d("current page " + currentPage);
		
		return v;
	}

	@Override
	public void onStop() {
		manager.cancelRequest();
		super.onStop();
	}

	/**
	 * Perform the get next request 
	 */
	private void doNextRequest() {
		if (isKeywordSearch) {
			manager.doNextKeywordsRequest(getActivity(), OffreDetailFragment.this);
		} else {
			manager.doNextCritereRequest(getActivity(), OffreDetailFragment.this);
		}
	}
	
	/**
	 * Adapter for OffreDetailPageFragment
	 */
	public static class PageOffreAdapter extends FragmentStatePagerAdapter {

		private OffreManager manager = OffreManager.getInstance();

		public PageOffreAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public Fragment getItem(int position) {
			return OffreDetailPageFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// For example, 20 offers with more loadable gives 21 pages, the extra one at index 20.
			// Without more to load it gives 20 pages.
			return manager.canLoadMoreInCurrentPage() ? manager.getListeSize() + 1: manager.getListeSize();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		/* Mark current offer as seen if it was not */
		Offre current = OffreManager.getInstance().getOffreAtIndexWithoutButton(currentPage);
		if (current != null) {
			if (!OffreManager.getInstance().isInAlreadySeenOffers(getActivity(), current.getId(), current.getReference())) {
				OffreManager.getInstance().addAlreadySeenOffers(getActivity(), current.getId(), current.getReference());
			}
		} else {
			doNextRequest();
		}
	}

	/**
	 * Update the pager for new offers available
	 */
	@Override
	public void onOffreRequestLoaded() {
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Handle error
	 */
	@Override
	public void onOffreRequestError(final boolean networkError) {
		// Views are only touched on the UI thread. If the current page still has no offer, the
		// pager moves back one page, for example from index 20 to 19.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (networkError) {
					((MainActivity) getActivity()).showMessage(getResources().getString(R.string.error_reseau));
				} else {
					((MainActivity) getActivity()).showMessage(getResources().getString(R.string.error_intern));
				}
				
				/* If an error occur, and no new offer, go back one step */
				Offre current = OffreManager.getInstance().getOffreAtIndexWithoutButton(currentPage);
				if (current == null) {
					viewpager.setCurrentItem(currentPage - 1);
				}
			}
		});
	}
}
