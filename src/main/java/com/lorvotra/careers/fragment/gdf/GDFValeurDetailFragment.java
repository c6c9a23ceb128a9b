/*
 * Hosts a four-page ViewPager of value pages that opens on the page given by the "position"
 * argument. The pager is kept in a static field so the static adapter can hand it to each page it
 * creates, which lets the page arrows move the pager. The field is cleared when the view is
 * destroyed. currentPage follows page selections, so a view rebuilt on the same instance reopens
 * on the last page shown.
 */
package com.lorvotra.careers.fragment.gdf;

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

public class GDFValeurDetailFragment extends Fragment implements ViewPager.OnPageChangeListener {
	
	private int currentPage;
	private PagerAdapter pagerAdapter;
	private static ViewPager viewpager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null){
			currentPage = getArguments().getInt("position");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		((MainActivity)this.getActivity()).setPageTitle(getResources().getText(R.string.gdf_nos_valeurs_titre).toString());
		((MainActivity)this.getActivity()).setCurrentFragment(this);
		
		View v = inflater.inflate(R.layout.fragment_gdf_valeurs_detail, container, false);
		// This is assigned before the adapter is set, because getItem reads this static field when
		// the pager creates its pages.
		viewpager = (ViewPager)v.findViewById(R.id.viewpager);
		pagerAdapter = new PageValeurAdapter(getChildFragmentManager());
		viewpager.setAdapter(pagerAdapter);
		viewpager.setCurrentItem(currentPage);
		viewpager.setOnPageChangeListener(this);
		// Because getItemPosition returns POSITION_NONE, this call makes the pager drop and
		// re-create any existing pages. Each page is then built by getItem with the current pager
		// reference.
		pagerAdapter.notifyDataSetChanged();
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this, pages created by getItem receive a null pager and their arrow clicks are
		// ignored.
		viewpager = null;
	}
	
	public static class PageValeurAdapter extends FragmentStatePagerAdapter {

		private static final int NB_PAGE = 4;

		public PageValeurAdapter(FragmentManager fm) {
			super(fm);
		}

		// Pages are always recreated when the data set changes
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			GDFValeurPageFragment f = GDFValeurPageFragment.newInstance(position);
			f.setViewpager(viewpager);			
			return f;
		}

		@Override
		public int getCount() {
			return NB_PAGE;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}
}
