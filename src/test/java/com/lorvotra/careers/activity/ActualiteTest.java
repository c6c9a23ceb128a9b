/*
 * Tests the news screen, ActualiteActivity, against the server's articles and events. Covered: the
 * three section buttons, the headlines list that loads more at its end, and article pages in a
 * ViewPager with their image, link and numbering. Also covered: sharing to each network, the eMag
 * web view and the Let's connect infographic. Helpers open the screen with extras, read texts of
 * the pager's current page and build image data. Tests that replace the static News.articles list
 * restore it in finally, since later tests read the same list.
 */
package com.lorvotra.careers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.WithStandIn;
import com.lorvotra.careers.singleton.InitParamsManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import standin.News;

public class ActualiteTest extends WithStandIn {

	private static final Context app = RuntimeEnvironment.getApplication();

	/** Ouvre les actualités comme le fait RemoteActionController : la rubrique et ses paramètres en extras. */
	static Activity news(Object... extras) throws Exception {
		Intent intent = new Intent(app, ActualiteActivity.class);
		// Extras come as key, value pairs, so news("rubric", 1, "idDetailActu", "2003") puts
		// rubric = 1 and idDetailActu = "2003". An odd count throws
		// ArrayIndexOutOfBoundsException, and a key that is not a String throws
		// ClassCastException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
		}
		return launch(intent);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		// Searches from the decor view so that ids anywhere in the window are found.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String title(Activity activity) {
		return text(activity, R.id.pageTitle);
	}

	/** La page affichée par le ViewPager des articles ou des événements, null avant qu'il en ait. */
	static View page(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// No pager yet, or a pager with no child, means no page is shown.
		if (pager == null || pager.getChildCount() == 0) {
			return null;
		}
		// Asks the adapter for the fragment at the current position and returns its view.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/** Un texte de la page affichée, vide avant qu'elle soit là. */
	static String pageText(Activity activity, int id) {
		View page = page(activity);
		return page == null ? "" : text(page, id);
	}

	/** Le libellé d'un bouton. */
	static String label(Activity activity, int id) {
		// Each section button is a ViewGroup whose first child holds its label.
		return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(0)).getText().toString();
	}

	static Intent started(Activity activity) {
		// getNextStartedActivity removes what it returns, so each call reads the next start; tests
		// call it once per click.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Une image plus large que le cadre des pages (320 × 90), en base64 comme l'envoie le serveur. */
	static String wideImage() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 320 × 90 ARGB bitmap compressed to PNG; NO_WRAP keeps the base64 text on one line.
		Bitmap.createBitmap(320, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
	}

	/** Copie des éléments du stand-in où l'un a une image large et un autre une image illisible. */
	static List<JSONObject> withImages(List<JSONObject> items, String wideId, String unreadableId) throws Exception {
		// comme sur un téléphone, une image illisible ne donne pas de bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		List<JSONObject> copy = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			// Copies each item by reparsing its JSON text, so the server's list is left as it is.
			JSONObject one = new JSONObject(item.toString());
			if (one.getString("id").equals(wideId)) {
				one.put("image", wideImage());
			} else if (one.getString("id").equals(unreadableId)) {
				// Items whose id matches neither argument keep their own image.
				one.put("image", "cGFzIHVuZSBpbWFnZQ==");
			}
			copy.add(one);
		}
		return copy;
	}

	static int imageWidth(View view, int id) {
		// Intrinsic width of the drawable, which tests compare with the 320 px of wideImage.
		return ((ImageView) view.findViewById(id)).getDrawable().getIntrinsicWidth();
	}

	@Test
	public void menuNewsEntryShowsTheThreeSections() throws Exception {
		Activity home = launch(new Intent(app, HomeActivity.class));
		// The menu entry starts the news screen, which next() then launches.
		home.findViewById(R.id.actuLayout).performClick();
		Activity news = next();

		assertTrue(news instanceof ActualiteActivity);
		assertEquals("Actualités", title(news));
		assertEquals("À LA UNE", label(news, R.id.aLaUneButton));
		assertEquals("AGENDA", label(news, R.id.agendaButton));
		assertEquals("EMAG", label(news, R.id.eMagButton));
	}

	@Test
	@Config(qualifiers = "fr")
	public void headlinesListLoadsAtItsEndAndOpensArticles() throws Exception {
		Activity news = news();
		news.findViewById(R.id.aLaUneButton).performClick();
		waitUntil(() -> news.findViewById(R.id.alauneListView) != null);
		ListView list = (ListView) news.findViewById(R.id.alauneListView);
		// The first page gives 11 entries: when the next page is empty the count falls to 10, so
		// ten are articles and one is an extra entry at the end.
		waitUntil(() -> list.getCount() == 11);
		assertEquals("À la une", title(news));
		assertEquals("Forum de l'alternance : 300 postes ouverts", text(list.getChildAt(0), R.id.titreItem));
		assertEquals("24/11/2025", text(list.getChildAt(0), R.id.dateItem));

		// Selecting position 10, the extra end entry, makes the list load the next page; 13 is
		// then every article with no extra entry, matching the "1 / 13" below.
		list.setSelection(10);
		waitUntil(() -> list.getCount() == 13);
		list.setSelection(12);
		waitUntil(() -> list.getLastVisiblePosition() == 12);
		// getChildAt counts from the first visible row, so position 12 is child 12 minus the first
		// visible position.
		assertEquals("Bienvenue à la promotion 2025", text(list.getChildAt(12 - list.getFirstVisiblePosition()), R.id.titreItem));

		list.setSelection(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		list.getChildAt(0).performClick();
		waitUntil(() -> page(news) != null);
		View page = page(news);
		// Page numbers count all 13 articles, not only the rows first loaded.
		assertEquals("1 / 13", text(page, R.id.numberCurrentArticle));
		assertEquals("Forum de l'alternance : 300 postes ouverts", text(page, R.id.titreArticle));
		assertTrue(text(page, R.id.textArticle).startsWith("Le groupe recrute 300 alternants"));
		assertNotNull(((ImageView) page.findViewById(R.id.imgViewArticle)).getDrawable());
		assertEquals("Lire la suite", text(page, R.id.textUrl));
		page.findViewById(R.id.textUrl).performClick();
		// Lire la suite starts a view of the article's web address.
		assertEquals("https://careers.example/fr/actu/1001", started(news).getDataString());

		((ViewPager) news.findViewById(R.id.viewpager)).setCurrentItem(1);
		waitUntil(() -> pageText(news, R.id.numberCurrentArticle).equals("2 / 13"));
		assertEquals("Nos ingénieurs sur le chantier du parc éolien en mer", text(page(news), R.id.titreArticle));
		// The second article shows a YouTube button.
		assertEquals(View.VISIBLE, page(news).findViewById(R.id.gotoYoutubeButton).getVisibility());
	}

	@Test
	public void noArticleGivesTheNoNewsMessage() throws Exception {
		List<JSONObject> all = News.articles;
		// The empty list holds for every request made while the test runs and is restored in
		// finally.
		News.articles = new ArrayList<JSONObject>();
		try {
			// rubric 1 opens the headlines directly, without a click.
			Activity news = news("rubric", 1);
			waitUntil(() -> text(news, R.id.loadText).equals("Aucune actualité pour le moment."));
			// With no articles the list is hidden and only the message remains.
			assertEquals(View.GONE, news.findViewById(R.id.alauneListView).getVisibility());
		} finally {
			News.articles = all;
		}
	}

	@Test
	@Config(qualifiers = "fr")
	public void wideOrUnreadableImagesAreShownInTheListAndTheArticle() throws Exception {
		List<JSONObject> all = News.articles;
		// Article 1001 gets the wide image and 1002 the unreadable one.
		News.articles = withImages(all, "1001", "1002");
		try {
			Activity news = news("rubric", 1);
			ListView list = (ListView) news.findViewById(R.id.alauneListView);
			waitUntil(() -> list.getCount() == 11);
			assertEquals(320, imageWidth(list.getChildAt(0), R.id.imgViewItem));
			// An unreadable image still leaves a drawable on its row.
			assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.imgViewItem)).getDrawable());

			list.getChildAt(0).performClick();
			waitUntil(() -> page(news) != null);
			assertEquals(320, imageWidth(page(news), R.id.imgViewArticle));
			((ViewPager) news.findViewById(R.id.viewpager)).setCurrentItem(1);
			assertEquals("Nos ingénieurs sur le chantier du parc éolien en mer", text(page(news), R.id.titreArticle));
			assertNotNull(((ImageView) page(news).findViewById(R.id.imgViewArticle)).getDrawable());
		} finally {
			News.articles = all;
		}
	}

	@Test
	@Config(qualifiers = "fr")
	public void anEmptyNextPageKeepsTheArticlesShown() throws Exception {
		List<JSONObject> all = News.articles;
		try {
			Activity news = news("rubric", 1);
			ListView list = (ListView) news.findViewById(R.id.alauneListView);
			waitUntil(() -> list.getCount() == 11);
			// Emptied after the first page has loaded, so only the next page's request comes back
			// with nothing.
			News.articles = new ArrayList<JSONObject>();
			list.setSelection(10);
			// The extra end entry goes, the ten loaded articles stay, and the list is still shown.
			waitUntil(() -> list.getCount() == 10);
			assertEquals(View.VISIBLE, list.getVisibility());
		} finally {
			News.articles = all;
		}
	}

	@Test
	public void articleByIdOrItsErrorMessage() throws Exception {
		// An article requested by id opens alone as page "1 / 1"; without the fr qualifier its
		// English title is shown.
		Activity news = news("rubric", 1, "idDetailActu", "2003");
		waitUntil(() -> pageText(news, R.id.titreArticle).length() > 0);
		assertEquals("Working abroad with the group", text(page(news), R.id.titreArticle));
		assertEquals("1 / 1", text(page(news), R.id.numberCurrentArticle));

		// An unknown id shows the message and hides the article layout.
		Activity unknown = news("rubric", 1, "idDetailActu", "999");
		waitUntil(() -> pageText(unknown, R.id.loadText).equals("Cette actualité n'est plus disponible."));
		assertEquals(View.GONE, page(unknown).findViewById(R.id.layoutArticle).getVisibility());
	}

	/** Partage la page par les cinq boutons et vérifie ce que reçoit chaque réseau. */
	static void shareByEveryNetwork(Activity activity, String what, String url, String link) throws Exception {
		// Cleared so that the toast checked at the end is the one from Viadeo.
		ShadowToast.reset();
		View page = page(activity);
		page.findViewById(R.id.socialButton).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.socialView).getVisibility());
		String subject = "À découvrir : " + what;

		page.findViewById(R.id.shareMailButton).performClick();
		// The mail intent arrives wrapped in a chooser, under EXTRA_INTENT.
		Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(what));
		page.findViewById(R.id.facebookButton).performClick();
		// Facebook gets the encoded url as both u and quote, and the subject as t.
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url) + "&t=" + Uri.encode(subject) + "&quote=" + Uri.encode(url),
				started(activity).getDataString());
		page.findViewById(R.id.twitterButton).performClick();
		// Twitter and LinkedIn get the subject and link as one encoded text, joined by a space.
		assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode(subject + " " + link), started(activity).getDataString());
		page.findViewById(R.id.linkedinButton).performClick();
		assertEquals("https://www.linkedin.com/feed/?shareActive=true&text=" + Uri.encode(subject + " " + link), started(activity).getDataString());
		page.findViewById(R.id.viadeoButton).performClick();
		// For Viadeo only its toast is awaited; no started activity is checked.
		waitUntil(() -> "Partagé sur Viadeo".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@Config(qualifiers = "fr")
	public void articleAndEventAreSharedLikeOffers() throws Exception {
		Activity article = news("rubric", 1, "idDetailActu", "1004");
		waitUntil(() -> pageText(article, R.id.titreArticle).length() > 0);
		shareByEveryNetwork(article, "Le programme jeunes diplômés ouvre ses candidatures", "https://careers.example/fr/actu/1004",
				"https://careers.example/fr/actu/1004");

		// rubric 2 with idAgenda opens one event, which is shared the same way.
		Activity event = news("rubric", 2, "idAgenda", "310001");
		waitUntil(() -> pageText(event, R.id.titreArticle).length() > 0);
		shareByEveryNetwork(event, "Salon de l'étudiant à Lyon", "https://careers.example/fr/agenda/310001", "https://careers.example/fr/agenda/310001");
	}

	@Test
	public void eMagOpensTheAddressOfTheLanguageOrSaysThereIsNone() throws Exception {
		// The init parameters are downloaded first, since the eMag addresses come from them.
		InitParamsManager.getInstance().downloadInitParams(app);
		waitUntil(() -> !InitParamsManager.getInstance().isDownloading());
		Activity news = news();
		news.findViewById(R.id.eMagButton).performClick();
		waitUntil(() -> news.findViewById(R.id.webView) != null);
		WebView emag = (WebView) news.findViewById(R.id.webView);
		// Under the default US locale the English address is loaded.
		assertEquals("https://emag.example/careers/mobile_en.html", shadowOf(emag).getLastLoadedUrl());
		assertTrue(emag.getSettings().getJavaScriptEnabled());
		assertEquals("eMag", title(news));

		Locale.setDefault(Locale.FRANCE);
		try {
			// Blanking the French address under a French locale must give the alert instead of a
			// web view; the US default is restored in finally for later tests.
			InitParamsManager.getInstance().getInitParams(app).seteMagUrlFR("");
			Activity none = news();
			none.findViewById(R.id.eMagButton).performClick();
			assertEquals("Aucun eMag n'est disponible pour le moment.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void letsConnectShowsTheInfographicOfTheLanguageAndOpensEachBadge() throws Exception {
		for (String lang : new String[] { "en", "fr" }) {
			// Qualifiers change inside the test, so each language gets its own screen and asset
			// page.
			RuntimeEnvironment.setQualifiers(lang);
			Activity news = news("rubric", 4);
			assertEquals("Let's connect", title(news));
			WebView web = (WebView) news.findViewById(R.id.webViewInfographie);
			String page = "infographie/html/" + lang + "-infographie.html";
			assertEquals("file:///android_asset/" + page, shadowOf(web).getLastLoadedUrl());

			String html;
			try (InputStream in = app.getAssets().open(page)) {
				html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			Set<String> opened = new HashSet<String>();
			for (Matcher badge = Pattern.compile("href=\"(coty://[^\"]+)\"").matcher(html); badge.find();) {
				assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, badge.group(1)));
				Intent browser = started(news);
				assertEquals(Intent.ACTION_VIEW, browser.getAction());
				opened.add(browser.getDataString());
			}
			// The badges open 11 distinct addresses.
			assertEquals(11, opened.size());
			assertTrue(opened.contains("https://www.linkedin.com/company/lorvotra"));
		}
	}

	@Test
	@Config(qualifiers = "fr")
	public void swipingPastTheLoadedArticlesLoadsTheNextTen() throws Exception {
		Activity news = news("rubric", 1);
		ListView list = (ListView) news.findViewById(R.id.alauneListView);
		waitUntil(() -> list.getCount() == 11);
		list.getChildAt(0).performClick();
		waitUntil(() -> page(news) != null);
		ViewPager pager = (ViewPager) news.findViewById(R.id.viewpager);
		// The pager starts with 11 items, the same count as the list.
		assertEquals(11, pager.getAdapter().getCount());

		pager.setCurrentItem(9);
		assertEquals("Hackathon énergie : les lauréats", text(page(news), R.id.titreArticle));
		// Moving onto item 10 loads the next page; that item then shows as article 11 of 13, with
		// 13 items in all.
		pager.setCurrentItem(10);
		waitUntil(() -> pageText(news, R.id.numberCurrentArticle).equals("11 / 13"));
		assertEquals("Handicap et emploi : nos engagements", text(page(news), R.id.titreArticle));
		assertEquals(13, pager.getAdapter().getCount());
	}
}
