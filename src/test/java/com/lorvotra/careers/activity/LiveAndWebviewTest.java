package com.lorvotra.careers.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvera.careers.MenuActivity;
import com.lorvotra.careers.R;
import com.lorvotra.careers.WithStandIn;
import com.lorvotra.careers.bean.LiveVideo;
import com.lorvotra.careers.bean.NotificationPush;
import com.lorvotra.careers.fragment.live.DetailArchiveLiveFragment;
import com.lorvotra.careers.singleton.LiveVideoManager;
import com.lorvotra.careers.singleton.RemoteActionController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LiveAndWebviewTest extends WithStandIn {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void menuLiveEntryShowsTheLivePageWhoseButtonOpensJobExperience() throws Exception {
		Activity home = launch(new Intent(app, HomeActivity.class));
		home.findViewById(R.id.liveLayout).performClick();
		// Robolectric only records intents the home screen starts, so the next one is launched by
		// hand.
		Activity live = launch(shadowOf(home).getNextStartedActivity());
		waitUntil(() -> true);
		assertEquals(app.getString(R.string.live_titre), ((TextView) live.findViewById(R.id.pageTitle)).getText().toString());

		live.findViewById(R.id.goToVideoButton).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
	}

	/** Écran que rien n'ouvre encore : la page d'une vidéo archivée, affichée directement. */
	@Test
	public void archivedVideoWithAWideImageIsShown() throws Exception {
		// The cast to MainActivity gives access to pushFragment.
		MainActivity live = (MainActivity) launch(new Intent(app, LiveActivity.class));
		List<LiveVideo> videos = new ArrayList<LiveVideo>();
		videos.add(new LiveVideo(new JSONObject().put("title", "Le live du forum").put("image", ActualiteTest.wideImage())));
		// The fragment at index 0 reads this list, and the finally block resets it to null so
		// other tests do not see it.
		LiveVideoManager.getInstance().setListVideo(videos);
		try {
			Fragment video = DetailArchiveLiveFragment.newInstance(0);
			live.pushFragment(video);
			waitUntil(() -> video.getView() != null);
			// The wide image must measure 320 by ActualiteTest.imageWidth.
			assertEquals(320, ActualiteTest.imageWidth(video.getView(), R.id.videoImg));
		} finally {
			LiveVideoManager.getInstance().setListVideo(null);
		}
	}

	@Test
	public void webviewLinkShowsTheDecodedAddress() throws Exception {
		Activity home = launch(new Intent(app, HomeActivity.class));
		RemoteActionController.executePushNotification(
				new NotificationPush("t", "m", "gdfc://webview?url=https%3A%2F%2Fcareers.example%2Fa%3Fb%3D1", null), home);
		Activity page = launch(shadowOf(home).getNextStartedActivity());
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals("https://careers.example/a?b=1", shadowOf(web).getLastLoadedUrl());
		assertEquals(true, web.getSettings().getJavaScriptEnabled());
	}
}
