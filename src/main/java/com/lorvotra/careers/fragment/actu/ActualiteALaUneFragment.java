/*
 * Pages through the "à la une" articles using the shared ArticleManager singleton. onCreateView
 * clears the manager's list, registers this fragment as its listener, shows the loading panel and
 * starts the first request. Each success hides the panel and drops the adapter's trailing row. It
 * then appends the new page and shows a no-news text if nothing is left. onLoadNext asks for
 * further pages, and a tapped row opens the detail pager at that position. Errors are handled on
 * the UI thread, either as a message or in the loading panel.
 */
package com.lorvotra.careers.fragment.actu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.ListArticlesAdapter;
import com.lorvotra.careers.adapter.listener.ListArticleListener;
import com.lorvotra.careers.bean.Article;
import com.lorvotra.careers.singleton.ArticleManager;

import java.util.List;

public class ActualiteALaUneFragment extends Fragment implements ListArticleListener {

	TextView loadText;
	ProgressBar loadProgress;
	LinearLayout loadLayout;
	ListView alauneListView;

	ListArticlesAdapter adapter;

	ArticleManager articleManager;
	/**
	 * Reset to false on creation and on each success. onLoadNext only starts a request while it is
	 * false.
	 */
	boolean isLoader;

	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.logEvent("/actualite/a_la_une");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.gdf_actualites_alaune).toString());
		((MainActivity)getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_actualite_alaune, container, false);

		loadLayout = (LinearLayout)v.findViewById(R.id.loadLayout);
		alauneListView = (ListView)v.findViewById(R.id.alauneListView);
		loadText = (TextView)v.findViewById(R.id.loadText);
		loadProgress = (ProgressBar)v.findViewById(R.id.loadProgress);

		articleManager = ArticleManager.getInstance();
		// Clearing before init means each new list view starts from an empty manager. Because the
		// manager is shared, this also resets what the detail pager counts.
		articleManager.clearList();
		articleManager.init(getActivity(), this);
		isLoader = false;

		alauneListView.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);

		// The request is started before the adapter exists. Rows arrive later through
		// requestSuccess.
		articleManager.doRequest();

		adapter = new ListArticlesAdapter(getActivity(), R.id.alauneListView);
		adapter.setListener(this);
		alauneListView.setAdapter(adapter);
		
		return v;
	}

	@Override
	public void requestSuccess(List<Article> list) {

		loadLayout.setVisibility(View.GONE);
		alauneListView.setVisibility(View.VISIBLE);
		isLoader = false;

		// The trailing row is removed on every success, treating it as the loading placeholder.
		// For example, 20 articles plus the placeholder is 21 rows; a page of 10 then gives 20 +
		// 10 = 30.
		if(adapter.getCount()>0) {
			adapter.remove(adapter.getItem(adapter.getCount()-1));			
		}

		if(list!=null) {
			for (int i = 0; i < list.size(); i++) {
				adapter.add(list.get(i));
			}
		}
		adapter.notifyDataSetChanged();	

		// An empty adapter after the merge reuses the loading panel. The spinner is hidden and the
		// no-news text is shown.
		if(adapter.getCount()==0){
			loadLayout.setVisibility(View.VISIBLE);
			alauneListView.setVisibility(View.GONE);
			loadProgress.setVisibility(View.GONE);
			loadText.setText(getActivity().getResources().getString(R.string.erreur_no_news));
		}
	}

	@Override
	public void onLoadNext() {
		if(!isLoader) {
			articleManager.doRequest();
		}
	}

	@Override
	public void onClickArticle(int idArticle) {
		// Only positions inside the adapter open a detail. The position goes under ARTICLE_ID and
		// becomes the pager's starting page.
		if(idArticle<adapter.getCount()) {
			DetailActualiteALaUneFragment newFragment = new DetailActualiteALaUneFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(ArticleManager.ARTICLE_ID, idArticle);
			newFragment.setArguments(bundle);
			((MainActivity)getActivity()).pushFragment(newFragment);
		}
	}

	@Override
	public void onArticleRequestError(final boolean networkError) {
		// Views are only touched inside runOnUiThread, so this callback may safely arrive from
		// another thread.
		getActivity().runOnUiThread(new Runnable(){
			public void run(){
				String messageErreur = null;
				
				if(networkError) {
					messageErreur = getResources().getString(R.string.error_reseau);
				}
				else {
					messageErreur = getResources().getString(R.string.error_intern);
				}

				// If rows are shown and the last one is the loader, the error appears as a message
				// and the loader row is removed. If the last row is a real article, nothing
				// changes.
				if(adapter!=null && adapter.getCount()>0) {
					Article article = adapter.getItem(adapter.getCount()-1);
					if(article.isLoader()){
						if(networkError) {
							((MainActivity)getActivity()).showMessage(messageErreur);
						}
						else {
							((MainActivity)getActivity()).showMessage(messageErreur);
						}
						
						adapter.remove(adapter.getItem(adapter.getCount()-1));
						adapter.notifyDataSetChanged();
					}
				}
				else {
					// With no rows at all, the error text replaces the list in the loading panel,
					// without the spinner.
					loadLayout.setVisibility(View.VISIBLE);
					alauneListView.setVisibility(View.GONE);
					loadProgress.setVisibility(View.GONE);
					loadText.setText(messageErreur);
				}
			}});
	}
}
