/*
 * One page of the four-page values pager. The position from newInstance selects the illustration
 * and the Flurry event, and decides which navigation arrows are visible. Arrow clicks move the
 * ViewPager given through setViewpager one page back or forward, and without a pager the clicks do
 * nothing.
 */
package com.lorvotra.careers.fragment.gdf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;

public class GDFValeurPageFragment extends Fragment implements View.OnClickListener {
	
	private int position;
	
	/**
	 * Must equal the page count of GDFValeurDetailFragment's adapter, or the forward arrow is
	 * hidden on the wrong page.
	 */
	private static final int NB_PAGE = 4;
	
	private ImageView title_picto;
	private TextView title;
	
	private ImageView image_view;
	
	ViewPager viewpager;

	LinearLayout flech_suiv;
	LinearLayout flech_prec;

	public static GDFValeurPageFragment newInstance(int position) {
		GDFValeurPageFragment f = new GDFValeurPageFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}
	
	public void setViewpager(ViewPager viewpager) {
		this.viewpager = viewpager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null){
			position = getArguments().getInt("position");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_gdf_valeurs_page, container, false);
		
		flech_prec = (LinearLayout)v.findViewById(R.id.flech_prec);
		
		flech_suiv = (LinearLayout)v.findViewById(R.id.flech_suiv);
		
		image_view = (ImageView)v.findViewById(R.id.image_view);
		
		// A position outside 0 to 3 logs nothing and leaves the image as the layout defines it.
		switch (position)
		{
			case 0:
				FlurryAgent.logEvent("/gdf_suez/nos_valeurs/exigence");
				image_view.setImageDrawable(getResources().getDrawable(R.drawable.nos_valeurs_illu_exigence));
			break;
			
			case 1: 
				FlurryAgent.logEvent("/gdf_suez/nos_valeurs/engagement");
				image_view.setImageDrawable(getResources().getDrawable(R.drawable.nos_valeurs_illu_engagement));
			break;
			
			case 2: 
				FlurryAgent.logEvent("/gdf_suez/nos_valeurs/audace");
				image_view.setImageDrawable(getResources().getDrawable(R.drawable.nos_valeurs_illu_audace));
			break;
			
			case 3: 
				FlurryAgent.logEvent("/gdf_suez/nos_valeurs/cohesion");
				image_view.setImageDrawable(getResources().getDrawable(R.drawable.nos_valeurs_illu_cohesion));
			break;
		}
		
		flech_suiv.setOnClickListener(this);
		flech_prec.setOnClickListener(this);
		
		// With four pages, position 0 hides the back arrow, position 3 hides the forward arrow,
		// and positions 1 and 2 show both. INVISIBLE keeps the arrows' space, so the layout does
		// not shift between pages.
		if (position == 0)
		{
			flech_prec.setVisibility(View.INVISIBLE);
			flech_suiv.setVisibility(View.VISIBLE);
		}
		else if (position == NB_PAGE - 1)
		{
			flech_prec.setVisibility(View.VISIBLE);
			flech_suiv.setVisibility(View.INVISIBLE);
		}
		else
		{
			flech_prec.setVisibility(View.VISIBLE);
			flech_suiv.setVisibility(View.VISIBLE);
		}
		
		return v;
	}

	@Override
	public void onClick(View v) {
		
		if (v == flech_suiv)
		{
			// Moves one page relative to this page's own position, not the pager's current item.
			// Hiding the arrows at each end keeps the target inside 0 to NB_PAGE - 1.
			if (viewpager != null)
				viewpager.setCurrentItem(position + 1);
		}
		else if (v == flech_prec)
		{
			if (viewpager != null)
				viewpager.setCurrentItem(position - 1);
		}
	}
}
