/*
 * Loads a list of live videos from the server and pages through them one per screen. onCreateView
 * wires the arrow buttons and loading views, initialises the shared LiveVideoManager and calls
 * doRequest, which sends one OdsRequest through OdsManager. The reply arrives in onRequestSuccess
 * or onRequestError. On success each JSON object becomes a LiveVideo, and the list goes to a
 * PageArticleAdapter, which also stores it in LiveVideoManager, before the adapter is installed on
 * the ViewPager. Each page is a DetailArchiveLiveFragment built from its position, and
 * onPageSelected and onClick keep the arrows in step with the current page.
 */
package com.lorvotra.careers.fragment.live;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.listener.ListVideoListener;
import com.lorvotra.careers.bean.LiveVideo;
import com.lorvotra.careers.singleton.LiveVideoManager;
import com.lorvotra.careers.ui.CustomSpeedScroller;
import com.lorvotra.careers.utils.GdfLog;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.ods.RequestResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveLiveFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, ListVideoListener, OdsListener {

	private ViewPager viewpager;
	/**
	 * Updated only in onPageSelected, so it stays 0 until the user changes page.
	 */
	private int currentPage;
	private ImageButton leftArrow;
	private ImageButton rightArrow;
	private CustomSpeedScroller mScroller;
	private LinearLayout loadLayout;
	private TextView loadText;
	private ProgressBar loadProgress;

	private static int idDetailVideo;
	private PagerAdapter pagerAdapter;
	/**
	 * Holds the last request sent, so that a new request or onDestroy can cancel it.
	 */
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentRequestTask;
	private LiveVideoManager videosManager;
	private List<LiveVideo> videos;

	public ArchiveLiveFragment() {
	}

	/**
	 * Init Main View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).setPageTitle(getResources().getText(
				R.string.live_titre).toString());
		((MainActivity) getActivity()).setCurrentFragment(this);

		View view = inflater.inflate(R.layout.fragment_live, container, false);
		// Get ViewPager from the layout XML
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		leftArrow = (ImageButton) view.findViewById(R.id.leftArrow);
		leftArrow.setOnClickListener(this);
		rightArrow = (ImageButton) view.findViewById(R.id.rightArrow);
		rightArrow.setOnClickListener(this);

		loadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
		loadText = (TextView) view.findViewById(R.id.loadText);
		loadProgress = (ProgressBar) view.findViewById(R.id.loadProgress);
		Bundle bundle = getArguments();
		// Defaults to 1 and is overwritten only when the arguments carry an idDetailVideo entry.
		idDetailVideo = 1;
		if (bundle != null && bundle.containsKey("idDetailVideo")) {
			idDetailVideo = bundle.getInt("idDetailVideo");
		}
		videosManager = LiveVideoManager.getInstance();
		// This fragment is passed as the ListVideoListener, so the manager can reach
		// requestSuccess and the other callbacks below.
		videosManager.init(getActivity(),this);
		GdfLog.d("current page " + currentPage);
		doRequest();
		FlurryAgent.logEvent("/jobxp/landing", null);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The arrows do nothing until onRequestSuccess has installed an adapter.
		if (viewpager != null && viewpager.getAdapter() != null) {
			int currentItem = viewpager.getCurrentItem();
			if (v == leftArrow) {
				if (currentItem > 0) {
					// Sets the static forcedScroll flag on CustomSpeedScroller before each
					// arrow-driven page change; swipes do not set it.
					CustomSpeedScroller.forcedScroll = true;
					viewpager.setCurrentItem(currentItem - 1, true);
				}
			} else if (v == rightArrow) {
				// Example: with 3 videos and the pager on page 2, the test 2 + 1 < 3 fails, so the
				// right arrow does nothing.
				if (currentItem + 1 < viewpager.getAdapter().getCount()) {
					CustomSpeedScroller.forcedScroll = true;
					viewpager.setCurrentItem(currentItem + 1, true);
				}
			}
		}
	}

	/**
	 * Pages are built from their index alone; the list is shared through LiveVideoManager so that
	 * each detail page can fetch its own video.
	 */
	public static class PageArticleAdapter extends FragmentStatePagerAdapter {

		private List<LiveVideo> videos;

		public PageArticleAdapter(FragmentManager fm, List<LiveVideo> _videos) {
			super(fm);
			videos = _videos;
			// Creating an adapter replaces the list held by LiveVideoManager, and the pages look
			// their videos up in that list later.
			LiveVideoManager.getInstance().setListVideo(videos);
		}

		@Override
		public Fragment getItem(int position) {
			// The position is passed as the video id, which the detail page then looks up with
			// getVideoById.
			return DetailArchiveLiveFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// There are zero pages when no list was given.
			int count = 0;
			if (videos != null) {
				count = videos.size();
			}
			return count;
		}
	}
	
	public void doRequest() {
		OdsRequest request = new OdsRequest();
		Map<String, String> param = new HashMap<String, String>();
		request.setTarget("/gdf/getVideos");
				
		
		// Any default-locale language other than French yields EN. For example "de" becomes "DE"
		// and maps to EN.
		String avaliableLanguage ="FR";
		String currentLanguage = Locale.getDefault().getLanguage().toUpperCase();
		if(currentLanguage.equals("FR")){
			avaliableLanguage = "FR";
		}
		else{			
			avaliableLanguage = "EN";
		}

		param.put("langage", avaliableLanguage);
		// Device and definition depend on the form factor and on the width from Utils.getWidth.
		// Tablets need at least 1024 for HD and phones need at least 640. Example: a phone
		// reporting 720 sends device 1 with HD, while a tablet reporting 800 sends device 2 with
		// SD.
		if(MainActivity.isTabletDevice(getActivity())){
			param.put("device", "2"); 
			if(Utils.getWidth(getActivity())<1024){
				param.put("definition", "SD");
			}
			else{
				param.put("definition", "HD");
			}
		}
		else{
			param.put("device", "1");
			if(Utils.getWidth(getActivity())<640){
				param.put("definition", "SD");				
			}
			else{
				param.put("definition", "HD");				
			}
		}		
		
		request.setMap(param);

		// Cancelling the previous task keeps at most one request from this fragment in flight.
		if (currentRequestTask != null) {
			currentRequestTask.cancel(true);
		}
		currentRequestTask = OdsManager.getInstance().send(getActivity(),
				new OdsCall[] { new OdsCall(this, request) });
	}

	@Override
	public void onRequestSuccess(OdsResponse response, int flag) {
		
		// The same message is shown for a missing or malformed reply and for a network error.
		String messageErreur = getResources().getString(R.string.erreur_pushnotif_no_actuality);
		// The loading layout is hidden before parsing starts; displayMessagesErreur brings it back
		// with the message if parsing throws.
		loadLayout.setVisibility(View.GONE);
		viewpager.setVisibility(View.VISIBLE);	
		
		if (response != null && response.getData() != null && response.getData() instanceof JSONArray) {
			JSONArray ja = (JSONArray) response.getData();
			if (ja != null) {
				try {
					videos = new ArrayList<LiveVideo>();
					
					int nbVideos =  ja.length();
					for (int i = 0; i < nbVideos; i++) {
						
						try {							
							// Entries that are not JSON objects are skipped, and a JSONException
							// on one entry is logged without dropping the other entries.
							if(ja.get(i) != null && ja.get(i) instanceof JSONObject){
								JSONObject object = (JSONObject) ja.get(i);
								videos.add(new LiveVideo(object));
							}
						} catch (JSONException e) {
							GdfLog.w(e.getMessage());
						}						
					}
					if (videos != null) {
						// The right arrow is revealed only when there is more than one video; the
						// left arrow is left to onPageSelected.
						if(videos.size()>1){
							rightArrow.setVisibility(View.VISIBLE);
						}
						pagerAdapter = new PageArticleAdapter(getChildFragmentManager(), videos);
						// The pager always starts on the first page.
						setupViewPager(pagerAdapter, 0, this);
					}
				} catch (Exception e) {
					displayMessagesErreur(messageErreur);
					GdfLog.e(e.getMessage());
				}
				
			} 
			else {
				displayMessagesErreur(messageErreur);
			}			
		}
		else {
			displayMessagesErreur(messageErreur);
		}		
	}
	
	/**
	 * Reuses the loading layout as an error panel: its text is replaced by the message and the
	 * spinner is hidden.
	 */
	private void displayMessagesErreur(String message) {
		viewpager.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);
		
		loadText.setText(message);
		loadProgress.setVisibility(View.GONE);
	}

	@Override
	public void onRequestError(OdsError error, OdsResponse response, int flag) {
				
		String messageErreur = getResources().getString(R.string.erreur_pushnotif_no_actuality);
		displayMessagesErreur(messageErreur);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any request still running when the fragment is destroyed.
		if (currentRequestTask != null) {
			currentRequestTask.cancel(true);
		}
	}

	private void setupViewPager(PagerAdapter adapter, int currentItem,
			ViewPager.OnPageChangeListener listener) {
		// Does nothing unless the pager, adapter and listener all exist and the start index is not
		// negative.
		if (viewpager != null && adapter != null && currentItem >= 0
				&& listener != null) {
			viewpager.setAdapter(adapter);
			viewpager.setCurrentItem(currentItem);
			viewpager.setOnPageChangeListener(listener);
			adapter.notifyDataSetChanged();

			try {
				// Replaces ViewPager's private mScroller field, by reflection, with a
				// CustomSpeedScroller that uses an accelerating interpolator. If the field cannot
				// be set, the stack trace is printed and the default scroller remains.
				Field mField = ViewPager.class.getDeclaredField("mScroller");
				mField.setAccessible(true);
				mScroller = new CustomSpeedScroller(viewpager.getContext(),
						new AccelerateInterpolator());
				mField.set(viewpager, mScroller);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		// Example: with 4 videos, page 0 hides the left arrow and page 3 hides the right one.
		// INVISIBLE keeps the buttons' layout space.
		leftArrow.setVisibility(currentPage == 0 ? View.INVISIBLE
				: View.VISIBLE);
		rightArrow
				.setVisibility(currentPage == viewpager.getAdapter().getCount() - 1 ? View.INVISIBLE
						: View.VISIBLE);
	}

	@Override
	public void onVideoRequestError(boolean isTimeout) {
		
	}

	@Override
	public void onLoadNext() {
		
	}

	@Override
	public void onClickVideo(int idVideo) {
		
	}

	@Override
	public void requestSuccess(List<LiveVideo> list) {
		// Relies on pagerAdapter having been created by onRequestSuccess before the manager
		// reports success.
		pagerAdapter.notifyDataSetChanged();
	}
}
