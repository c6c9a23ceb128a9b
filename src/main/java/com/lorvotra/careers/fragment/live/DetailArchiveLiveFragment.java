/*
 * Shows one live video page with its title, text and a cropped, rounded image. newInstance stores
 * the page position under LiveVideoManager.VIDEO_ID. onCreateView reads that value back and looks
 * the video up in the shared LiveVideoManager, so the manager must already hold the list set by
 * ArchiveLiveFragment's adapter. displayArticle decodes the video's Base64 image or falls back to
 * a bundled default picture, then crops the result with getResizedBitmap and wraps it in
 * RoundCornersBitmap.
 */
package com.lorvotra.careers.fragment.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.bean.LiveVideo;
import com.lorvotra.careers.singleton.LiveVideoManager;
import com.lorvotra.careers.ui.DynamicImageView;
import com.lorvotra.careers.ui.HelveticaTextView;
import com.lorvotra.careers.utils.GdfLog;
import com.lorvotra.careers.utils.RoundCornersBitmap;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.RequestResult;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DetailArchiveLiveFragment extends Fragment implements View.OnClickListener {
	private int idVideo;
	private LinearLayout layoutLiveVideo;
	private DynamicImageView videoImg;
	private HelveticaTextView videoTitle,videoText;
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentRequestTask;
	private RelativeLayout goToVideoButton;

	public static DetailArchiveLiveFragment newInstance(int position) {
		DetailArchiveLiveFragment f = new DetailArchiveLiveFragment();
		Bundle args = new Bundle();
		args.putInt(LiveVideoManager.VIDEO_ID, position);
		f.setArguments(args);
		return f;
	}

	public DetailArchiveLiveFragment() {}
	/**
	 * Init Main View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).setPageTitle(getResources().getText(
				R.string.live_titre).toString());
		((MainActivity) getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.item_live, container, false);
		layoutLiveVideo = (LinearLayout) v.findViewById(R.id.layoutLiveVideo);
		videoImg = (DynamicImageView) v.findViewById(R.id.videoImg);
		videoTitle = (HelveticaTextView) v.findViewById(R.id.videoTitle);
		videoText = (HelveticaTextView) v.findViewById(R.id.videoText);
		goToVideoButton = (RelativeLayout) v.findViewById(R.id.goToVideoButton);
		Bundle bundle = getArguments();
		// -1 marks that no id was given; without the argument nothing is displayed and the layout
		// keeps its initial state.
		idVideo = -1;
		if (bundle != null && bundle.containsKey(LiveVideoManager.VIDEO_ID)) {
			idVideo = bundle.getInt(LiveVideoManager.VIDEO_ID);
			displayArticle(LiveVideoManager.getInstance().getVideoById(idVideo));
		}
		goToVideoButton.setOnClickListener(this);
		return v;
	}

	private void displayArticle(LiveVideo video) {
		layoutLiveVideo.setVisibility(View.VISIBLE);
		videoTitle.setText(video.getTitle());
		videoText.setText(video.getText());
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("nom_video", video.getTitle());
		// A null or empty image string goes straight to the default drawable.
		if (video.getImage() != null && video.getImage().length() != 0) {
			byte[] decodedString = Base64.decode(video.getImage(),
					Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
					decodedString.length);
			// Falls back to the default drawable when the decoded bytes are not a readable image.
			if (bitmap == null) bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_defaut_actu);
			videoImg.setImageDrawable(new RoundCornersBitmap(
					getResizedBitmap(bitmap), getActivity()));
		} else {
			videoImg.setImageDrawable(new RoundCornersBitmap(
					getResizedBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.img_defaut_actu)),
					getActivity()));
		}

	}

	@Override
	public void onClick(View v) {
		if(v==goToVideoButton)
		{
			// The button logs a Flurry event and then shows a long toast.
			FlurryAgent.logEvent("/jobxp/landing/btn_live", null);
			Toast.makeText(getActivity(), "video", Toast.LENGTH_LONG).show();
		}
	}

	private void openUrl(String url) {
		// A failure to start the view intent, such as no app being able to handle it, is caught
		// and logged together with the URL.
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
			GdfLog.e("openUrl : " + e.getMessage() + " url = " + url);
		}
	}

	/**
	 * Returns true only when the string is non-empty, parses as a URL and converts to a URI; null,
	 * empty or malformed input gives false.
	 */
	private boolean isValidURL(String pUrl) {
		boolean ret = false;
		if (pUrl != null && pUrl.length() != 0) {
			URL u = null;

			try {
				u = new URL(pUrl);
			} catch (MalformedURLException e) {
				return ret;
			}

			try {
				u.toURI();
				ret = true;
			} catch (URISyntaxException e) {
			}
		}

		return ret;
	}

	private void displayNoVideo() {
		String messageErreur = getActivity().getResources().getString(
				R.string.erreur_pushnotif_no_actuality);
		displayMessagesErreur(messageErreur);
	}

	/**
	 * Hides the whole video layout and clears the image; this method does not display the message
	 * it receives.
	 */
	private void displayMessagesErreur(String message) {
		layoutLiveVideo.setVisibility(View.GONE);
		videoImg.setImageBitmap(null);
	}

	public Bitmap getResizedBitmap(Bitmap bm) {
		// The target height keeps a 1405:815 width-to-height ratio on phones and 1381:505 on
		// tablets. Example: a 1405x1000 image on a phone gives a height of 815 and a top of
		// (1000-815)/2 = 92, so 92 rows are cut from the top and the same from the bottom.
		int height = (bm.getWidth() * 815) / 1405;
		if (MainActivity.isTabletDevice(getActivity())) {
			height = (bm.getWidth() * 505) / 1381;
		}
		// The clamp means an image shorter than the target keeps its full height, and top then
		// becomes 0.
		height = Math.min(height, bm.getHeight());
		int top = (bm.getHeight() - height) / 2;
		// Crop vertically around the center
		return Bitmap.createBitmap(bm, 0, top, bm.getWidth(), height);
	}
}
