/*
 * Shows article details in a ViewPager whose pages come from the shared ArticleManager. An
 * optional "idDetailActu" argument goes into a static field read by the nested adapter. When it is
 * set, the pager has a single page for that article. Otherwise there is one page per loaded
 * article, plus one more while the manager reports a next request. The starting page comes from
 * ARTICLE_ID, and registering with the manager makes requestSuccess refresh the pages.
 */
package com.lorvotra.careers.fragment.actu;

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
import com.lorvotra.careers.adapter.listener.ListArticleListener;
import com.lorvotra.careers.bean.Article;
import com.lorvotra.careers.singleton.ArticleManager;
import com.lorvotra.careers.utils.GdfLog;

import java.util.List;

public class DetailActualiteALaUneFragment extends Fragment implements ViewPager.OnPageChangeListener, ListArticleListener {

	private ViewPager viewpager;
	private PagerAdapter pagerAdapter;

	/**
	 * Static so the static nested adapter can read it, which means all instances share it.
	 * onCreateView resets it to -1 before reading the arguments.
	 */
	private static int idDetailActu;

	private ArticleManager articleManager;

	private int currentPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity)getActivity()).setPageTitle(getResources().getText(R.string.gdf_actualites_alaune).toString());
		((MainActivity)getActivity()).setCurrentFragment(this);

		View v = inflater.inflate(R.layout.fragment_detail_actualite_alaune, container, false);

		viewpager = (ViewPager)v.findViewById(R.id.viewpager);

		Bundle bundle = getArguments();

		idDetailActu = -1;
		if(bundle != null) {
			if(bundle.containsKey("idDetailActu")){
				idDetailActu = bundle.getInt("idDetailActu");
			}
		}

		articleManager = ArticleManager.getInstance();
		// Registers this fragment with the shared manager so that finished loads reach
		// requestSuccess here.
		articleManager.init(getActivity(), this);

		pagerAdapter = new PageArticleAdapter(getChildFragmentManager());
		viewpager.setAdapter(pagerAdapter);

		currentPage = bundle.getInt(ArticleManager.ARTICLE_ID);
		viewpager.setCurrentItem(currentPage);

		viewpager.setOnPageChangeListener(this);
		pagerAdapter.notifyDataSetChanged();

		GdfLog.d("current page "+currentPage);

		return v;
	}

	public static class PageArticleAdapter extends FragmentStatePagerAdapter {

		private ArticleManager manager = ArticleManager.getInstance();

		public PageArticleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {            
			// POSITION_NONE makes the pager rebuild every page on each notifyDataSetChanged, so a
			// change in count after a load is shown.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {

			return idDetailActu != -1 ? DetailActualiteFragment.newInstanceByIdActuality(idDetailActu) : DetailActualiteFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// For example, 20 loaded articles with a next request pending gives 21 pages. With an
			// id set the count is always 1.
			return (idDetailActu == -1 ? (manager.getListArticleCount() + (manager.isNextRequest()?1:0)):1);
		}
	}

	//interface Pagination / Loader

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int currentPage) {
		// Keeps the index of the page now shown, starting from the value read from ARTICLE_ID.
		this.currentPage = currentPage;
	}

	@Override
	public void requestSuccess(List<Article> list) {
		pagerAdapter.notifyDataSetChanged();			
	}

	@Override
	public void onClickArticle(int idArticle) {}

	@Override
	public void onArticleRequestError(boolean networkError) {}

	@Override
	public void onLoadNext() {}
}
