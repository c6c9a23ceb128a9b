/*
 * Landing page for the portraits section. When its view is built, it sets the activity's title,
 * registers itself as the activity's current fragment and logs a landing event to Flurry. Its
 * single button opens an external link, read from a string resource, in whatever app handles
 * ACTION_VIEW. As a pager listener, it records the selected page in currentPage.
 */
package com.lorvotra.careers.fragment.gdf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;

public class GDFPortraitFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	private LinearLayout redirectBtn;
	
	@SuppressWarnings("unused")
	private int currentPage;
	
	@SuppressWarnings("unused")
	private ViewPager viewpager;
	
	/**
	 * The activity is cast to MainActivity, so this fragment must be attached to that activity or
	 * the cast throws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((MainActivity)this.getActivity()).setPageTitle(getResources().getText(R.string.gdf_portraits_titre).toString());
		((MainActivity)this.getActivity()).setCurrentFragment(this);
		
		FlurryAgent.logEvent("/gdf_suez/les_profils_les_plus_recherches/landing");
		
		View v = inflater.inflate(R.layout.fragment_gdf_portrait, container, false);
		
		redirectBtn = (LinearLayout)v.findViewById(R.id.redirectBtn);
		redirectBtn.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == redirectBtn)
		{
			FlurryAgent.logEvent("/gdf_suez/les_profils_les_plus_recherches/landing");
			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.gdf_redirect_link)));
			startActivity(browserIntent);
		}
	}
}
