package com.lorvotra.careers.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.fragment.listener.MenuFragmentListener;
import com.lorvotra.careers.utils.GdfConfig;
import com.lorvotra.careers.utils.GdfConfigNotInitialized;
import com.lorvotra.careers.utils.Utils;
import com.lorvotra.teldatec.viadeo.TeldatecViadeo;
import com.viadeo.android.sdk.ViadeoRequestListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activité de base de tous les écrans : fond, en-tête (bouton menu et titre), menu, contenu et pile de fragments.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, MenuFragmentListener, ViadeoRequestListener {

	/**
	 * Fragment qui affiche un clavier : fermé à l'ouverture du menu.
	 */
	public static interface KeyboardFragment {
		public void hideKeyboard();
	}

	/** L'écran au premier plan. */
	public static MainActivity currentContext;

	/** Numéro de la rubrique affichée (1 accueil, 2 offres, 3 favoris, 4 dernières recherches, 5 actualités, 6 alertes, 7 groupe, 8 mentions, 9 page web, 10 interstitiel, 11 live). */
	protected static int _currentRubric;

	protected ViewGroup mainView;
	protected ImageView background;
	protected View headerView;
	protected View navigationView;
	protected View menuView;
	protected View menuButton;
	protected ViewGroup content;
	protected int menuDrawableID = R.drawable.menu;
	protected Fragment currentFragment;

	private TextView pageTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setupView, so code run from there already finds it.
		currentContext = this;
		setContentView(R.layout.activity_main);

		mainView = (ViewGroup) findViewById(R.id.mainView);
		background = (ImageView) findViewById(R.id.background);
		headerView = findViewById(R.id.headerView);
		navigationView = findViewById(R.id.navigationView);
		menuView = findViewById(R.id.menuView);
		menuButton = findViewById(R.id.menuButton);
		pageTitle = (TextView) findViewById(R.id.pageTitle);
		content = (ViewGroup) findViewById(R.id.content);
		menuButton.setOnClickListener(this);

		// After the views are looked up, since subclasses use them in setupView.
		setupView();
	}

	/**
	 * Mise en place de la page, complétée par chaque écran.
	 */
	protected void setupView() {
		Utils.setBackgroundDrawable(menuButton, getResources().getDrawable(menuDrawableID));
		// Tablets always show the menu. Phones hide it until the menu button is pressed.
		menuView.setVisibility(isTabletDevice(this) ? View.VISIBLE : View.GONE);
		setPageTitle("");
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The Flurry key comes from GdfConfig. If that is not initialised no session starts
			// and the error is only printed, while onEndSession in onStop still runs.
			FlurryAgent.onStartSession(this, GdfConfig.getInstance().getPropString(GdfConfig.FLURRY));
		} catch (GdfConfigNotInitialized e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again here because coming back to this screen through back does not run onCreate.
		currentContext = this;
	}

	@Override
	public void onBackPressed() {
		// On a phone, back with the menu open only closes the menu.
		if (!isTabletDevice(this) && menuView.getVisibility() == View.VISIBLE) {
			menuView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Tablette : grand écran, menu toujours affiché sur le côté.
	 */
	public static boolean isTabletDevice(Context context) {
		// Large and extra-large screens count as tablets. An undefined size (0) does not.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public void setPageTitle(String title) {
		pageTitle.setText(title);
	}

	/**
	 * Couleur de la rubrique, derrière la page.
	 */
	protected void setBackgroundDrawable(Drawable drawable) {
		background.setImageDrawable(drawable);
	}

	public ViewGroup getMainViews() {
		return mainView;
	}

	/**
	 * Fragment affiché dans la page (les pages d'un fragment ne comptent pas).
	 */
	public void setCurrentFragment(Fragment fragment) {
		// Child fragments are skipped, so currentFragment stays the page's own fragment.
		if (fragment.getParentFragment() == null) {
			currentFragment = fragment;
		}
	}

	/**
	 * Affiche un fragment, le précédent reste dans la pile (retour).
	 */
	public void pushFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		// Back then returns to the fragment being replaced.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Remplace le fragment affiché sans l'empiler.
	 */
	public void replaceFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}

	public void popFragment() {
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * Met le conteneur de fragments dans la page et y affiche le premier fragment de la rubrique
	 * (une activité recréée retrouve seule son fragment).
	 */
	protected void setupFragmentContainer(Fragment first) {
		// Inflated without a parent, so its layout params are set by hand to fill content.
		View contentView = getLayoutInflater().inflate(R.layout.activity, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		content.addView(contentView);
		// After recreation the fragment manager restores the shown fragment. Replacing it here
		// would bring back the rubric's first fragment instead.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, first).commit();
		}
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Affiche plusieurs messages à la suite.
	 */
	public static void showMessage(List<String> messages) {
		// Goes through currentContext, so an activity must have been created first. The toasts are
		// queued and shown one after another.
		for (String message : messages) {
			currentContext.showMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == menuButton) {
			// The keyboard is closed before the menu opens or closes.
			if (currentFragment instanceof KeyboardFragment) {
				((KeyboardFragment) currentFragment).hideKeyboard();
			}
			if (!isTabletDevice(this)) {
				menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Ouvre l'écran d'une rubrique.
	 * @param rubric le numéro de la rubrique
	 * @param force ouvrir même si la rubrique est déjà affichée
	 */
	public void goToActivity(int rubric, boolean force) {
		goToActivityWithParam(rubric, null, force);
	}

	/**
	 * Ouvre l'écran d'une rubrique avec des paramètres (extras de l'intent).
	 */
	public void goToActivityWithParam(int rubric, Map<String, Serializable> params, boolean force) {
		// The menu closes even when no screen is opened below.
		if (!isTabletDevice(this)) {
			menuView.setVisibility(View.GONE);
		}
		Class<?> activity = getRubricActivity(rubric);
		// Unknown numbers and 10 have no screen. Without force, the rubric already shown is not
		// reopened.
		if (activity == null || (!force && rubric == _currentRubric)) {
			return;
		}
		Intent intent = new Intent(this, activity);
		if (params != null) {
			for (Map.Entry<String, Serializable> param : params.entrySet()) {
				// Values are Serializable, so each goes through putExtra(String, Serializable).
				intent.putExtra(param.getKey(), param.getValue());
			}
		}
		startActivity(intent);
	}

	private Class<?> getRubricActivity(int rubric) {
		switch (rubric) {
			case 1:
				return HomeActivity.class;
			case 2:
				return OffreActivity.class;
			case 3:
				return FavorisActivity.class;
			case 4:
				return HistoryActivity.class;
			case 5:
				return ActualiteActivity.class;
			case 6:
				return AlertesActivity.class;
			case 7:
				return GDFActivity.class;
			case 8:
				return MentionActivity.class;
			case 9:
				return WebviewActivity.class;
			case 11:
				return LiveActivity.class;
			default:
				return null;
		}
	}

	@Override
	public void onHomeClick() {
		goToActivity(1, false);
	}

	/**
	 * @param lastOffers true pour les dernières offres (depuis l'accueil), false pour la recherche
	 */
	@Override
	public void onOffreClick(boolean lastOffers) {
		Map<String, Serializable> params = new HashMap<String, Serializable>();
		if (lastOffers) {
			params.put("goToResult", true);
		}
		// With lastOffers, force is true, so the offers screen opens on its results even when
		// already shown. A search opens only from another rubric.
		goToActivityWithParam(2, params, lastOffers);
	}

	@Override
	public void onActuClick() {
		goToActivity(5, false);
	}

	@Override
	public void onAlerteClick() {
		goToActivity(6, false);
	}

	@Override
	public void onInfoClick() {
		goToActivity(8, false);
	}

	@Override
	public void onGdfClick() {
		goToActivity(7, false);
	}

	@Override
	public void onFavorisClick() {
		goToActivity(3, false);
	}

	@Override
	public void onLastSearchClick() {
		goToActivity(4, false);
	}

	@Override
	public void onLiveClick() {
		goToActivity(11, false);
	}

	/**
	 * Partage sur Facebook (page de partage web).
	 */
	public void shareFacebook(String description, String name, String link) {
		shareFacebook(description, name, link, null);
	}

	public void shareFacebook(String description, String name, String link, String picture) {
		// Each value is encoded, so spaces, & or # in it cannot break the query string.
		String url = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link) + "&t=" + Uri.encode(name)
				+ "&quote=" + Uri.encode(description);
		if (picture != null) {
			url += "&picture=" + Uri.encode(picture);
		}
		openUrl(url);
	}

	public void shareTwitter(String text) {
		openUrl("https://twitter.com/intent/tweet?text=" + Uri.encode(text));
	}

	public void shareLinkedin(String text) {
		openUrl("https://www.linkedin.com/feed/?shareActive=true&text=" + Uri.encode(text));
	}

	public void shareViadeo(String title, String message, String url) {
		// This activity is both context and listener: the result comes back to
		// onViadeoRequestComplete or onViadeoRequestError.
		new TeldatecViadeo(this, this).sendMessage(title, message, url);
	}

	private void openUrl(String url) {
		// Throws ActivityNotFoundException when nothing on the device handles the URL.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void onViadeoRequestComplete(int requestCode, String response) {
		// The request code and response are not read, so every success shows the same message.
		showMessage(getString(R.string.share_viadeo_ok));
	}

	@Override
	public void onViadeoRequestError(int requestCode, String errorMessage) {
		showMessage(getString(R.string.share_viadeo_error));
	}
}
