/*
 * Shows one of six portrait pages chosen by an integer position. The position goes from
 * newInstance through the argument bundle into onCreate, and onCreateView uses it to pick the
 * image, title, description and Flurry event. The image is decoded from a drawable and cut by
 * getResizedBitmap to a centred band whose height depends on whether the device counts as a
 * tablet. The video button opens a link for the current position. The previous and next arrows
 * move a ViewPager, supplied through setViewpager, to the neighbouring position.
 */
package com.lorvotra.careers.fragment.gdf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.lorvotra.careers.activity.MainActivity;

public class GDFPortraitDetailFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Index of the portrait shown, from 0 to 5. It is set from the "position" argument and read by
	 * both onCreateView and onClick.
	 */
	private int position;
	
	private ImageView image_view;
	
	private TextView portraitTitre;
	private TextView portraitDesc;
	
	private LinearLayout videoButton;
	private LinearLayout flech_suiv;
	private LinearLayout flech_prec;
	/**
	 * Null until setViewpager is called, and while it is null the arrow clicks do nothing.
	 */
	private ViewPager viewpager;
	
	/**
	 * The position is kept in the arguments bundle, so a fragment re-created by the framework
	 * still finds it in onCreate.
	 */
	public static GDFPortraitDetailFragment newInstance(int position) {
		GDFPortraitDetailFragment f = new GDFPortraitDetailFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, position keeps its default of 0 and the first portrait is shown.
		if (getArguments() != null){
			position = getArguments().getInt("position");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.fragment_gdf_portrait_detail, container, false);
		
		image_view = (ImageView)v.findViewById(R.id.image_view);
		
		portraitTitre = (TextView)v.findViewById(R.id.portraitTitre);
		
		portraitDesc = (TextView)v.findViewById(R.id.portraitDesc);		
		
		videoButton = (LinearLayout)v.findViewById(R.id.videoButton);
		videoButton.setOnClickListener(this);
		
		flech_prec = (LinearLayout)v.findViewById(R.id.flech_prec);
		flech_prec.setOnClickListener(this);
		
		// The first page has no predecessor, so its back arrow is hidden. INVISIBLE keeps the
		// arrow's space in the layout.
		if (position == 0)
			flech_prec.setVisibility(View.INVISIBLE);
		else
			flech_prec.setVisibility(View.VISIBLE);
		
		flech_suiv = (LinearLayout)v.findViewById(R.id.flech_suiv);
		flech_suiv.setOnClickListener(this);

		// Position 5 is the last of the six portraits, so its forward arrow is hidden.
		if (position == 5)
			flech_suiv.setVisibility(View.INVISIBLE);
		else
			flech_suiv.setVisibility(View.VISIBLE);
		
		// Each case logs a page event and fills the three views from resources numbered position +
		// 1. For example, position 2 uses portrait_3, gdf_portraits_titre_3 and gdf_portraits_3. A
		// position outside 0 to 5 matches no case, logs nothing and leaves the layout's defaults.
		switch (position)
		{
			case 0:
				FlurryAgent.logEvent("/gdf_suez/portraits/antoine");
				
				image_view.setImageBitmap(getResizedBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.portrait_1)));
				
				portraitTitre.setText(getResources().getString(R.string.gdf_portraits_titre_1));
				
				portraitDesc.setText(getResources().getString(R.string.gdf_portraits_1));
			break;
			case 1:
				FlurryAgent.logEvent("/gdf_suez/portraits/julie");
				
				image_view.setImageBitmap(getResizedBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.portrait_2)));
				
				portraitTitre.setText(getResources().getString(R.string.gdf_portraits_titre_2));
				
				portraitDesc.setText(getResources().getString(R.string.gdf_portraits_2));
			break;
			case 2:
				FlurryAgent.logEvent("/gdf_suez/portraits/nina");
				
				image_view.setImageBitmap(getResizedBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.portrait_3)));
				
				portraitTitre.setText(getResources().getString(R.string.gdf_portraits_titre_3));
				
				portraitDesc.setText(getResources().getString(R.string.gdf_portraits_3));
			break;
			case 3:
				FlurryAgent.logEvent("/gdf_suez/portraits/claire");
				
				image_view.setImageBitmap(getResizedBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.portrait_4)));
				
				portraitTitre.setText(getResources().getString(R.string.gdf_portraits_titre_4));
				
				portraitDesc.setText(getResources().getString(R.string.gdf_portraits_4));
			break;
			case 4:
				FlurryAgent.logEvent("/gdf_suez/portraits/marc");
				
				image_view.setImageBitmap(getResizedBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.portrait_5)));
				
				portraitTitre.setText(getResources().getString(R.string.gdf_portraits_titre_5));
				
				portraitDesc.setText(getResources().getString(R.string.gdf_portraits_5));
			break;
			case 5:
				FlurryAgent.logEvent("/gdf_suez/portraits/paul");
				
				image_view.setImageBitmap(getResizedBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.portrait_6)));
				
				portraitTitre.setText(getResources().getString(R.string.gdf_portraits_titre_6));
				
				portraitDesc.setText(getResources().getString(R.string.gdf_portraits_6));
			break;
		}
		
		return v;
	}

	@Override
	public void onClick(View v) {
		// The fragment listens to all three views, so the clicked view is matched by identity
		// against the fields stored in onCreateView.
		if (v == videoButton)
		{
			// Uses the same numbering as onCreateView, where the link resource ends in position +
			// 1. startActivity throws ActivityNotFoundException if no installed app handles the
			// parsed URI.
			switch (position) {
				case 0: 
					FlurryAgent.logEvent("/gdf_suez/portraits/antoine/btn_voir_video");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.gdf_portraits_video_1))));
					break;
				case 1: 
					FlurryAgent.logEvent("/gdf_suez/portraits/julie/btn_voir_video");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.gdf_portraits_video_2))));
					break;
				case 2: 
					FlurryAgent.logEvent("/gdf_suez/portraits/nina/btn_voir_video");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.gdf_portraits_video_3))));
					break;
				case 3: 
					FlurryAgent.logEvent("/gdf_suez/portraits/claire/btn_voir_video");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.gdf_portraits_video_4))));
					break;
				case 4: 
					FlurryAgent.logEvent("/gdf_suez/portraits/marc/btn_voir_video");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.gdf_portraits_video_5))));
					break;
				case 5: 
					FlurryAgent.logEvent("/gdf_suez/portraits/paul/btn_voir_video");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.gdf_portraits_video_6))));
					break;
			}
		}
		else if (v == flech_suiv)
		{
			// Assumes the pager's item indices equal this fragment's position, so position + 1 is
			// the next portrait.
			if (viewpager != null)
				viewpager.setCurrentItem(position + 1);
		}
		else if (v == flech_prec)
		{
			if (viewpager != null)
				viewpager.setCurrentItem(position - 1);
		}
	}
	
	public ViewPager getViewpager() {
		return viewpager;
	}

	public void setViewpager(ViewPager viewpager) {
		this.viewpager = viewpager;
	}
	
	// Crops a vertically centred band of the bitmap; the band is thinner on tablets
	public Bitmap getResizedBitmap(Bitmap bm) {
		
		// The band is 113/320 of the width on phones and 100/320 on tablets, using integer
		// division. For a 640×900 bitmap, a phone gets a band 226 high starting at (900 − 226) / 2
		// = 337, and a tablet gets one 200 high starting at 350. The bitmap must be at least as
		// tall as the band, or createBitmap rejects the negative offset.
		int height = bm.getWidth() * 113 / 320;
		
		if (MainActivity.isTabletDevice(this.getActivity()))
			height = bm.getWidth() * 100 / 320;
		
	    return Bitmap.createBitmap(bm, 0, (bm.getHeight() - height) / 2, bm.getWidth(), height);
	}
}
