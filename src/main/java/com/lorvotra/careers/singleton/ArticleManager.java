/*
 * Loads articles page by page from the /gdf/getArticles service, NB_ARTICLE_PAR_PAGE at a time,
 * and keeps every loaded Article in one shared list. currentPage counts the pages received and
 * sets the next offset, and totalCount comes from the reply's headers. getArticleById serves
 * loaded articles. When asked for the first index past the loaded pages, it starts the next page
 * request and returns an empty Article. onRequestSuccess appends the page and hands the listener
 * the new batch, plus an empty Article when more articles remain.
 */
package com.lorvotra.careers.singleton;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.listener.ListArticleListener;
import com.lorvotra.careers.bean.Article;
import com.lorvotra.careers.utils.GdfLog;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsErrorType;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.teldatec.ods.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleManager implements OdsListener {

	public static String ARTICLE_ID = "article_id";

	private static final int NB_ARTICLE_PAR_PAGE = 10;
	private static ArticleManager _instance = null;
	private Context context;
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentRequestTask;

	/**
	 * Number of pages received since the last clearList; page n is requested at offset n * 10.
	 */
	private int currentPage = 0;
	private int totalCount;
	private int pageCount;
	/**
	 * Set while a page request is pending, so getArticleById does not start a duplicate request.
	 */
	private boolean isLoading;
	private ListArticleListener listener;

	private List<Article> listArticles;

	public static ArticleManager getInstance() {
		if (_instance == null) {
			_instance = new ArticleManager();
		}
		return _instance;
	}

	public void cancelReques() {
		if (currentRequestTask != null) {
			currentRequestTask.cancel(true);
		}
		currentRequestTask = null;
	}

	public void init(Context context, ListArticleListener listener) {
		this.listener = listener;
		this.context = context;
	}

	public void clearList() {
		// Restarts paging from offset 0 with an empty list; totalCount keeps its value until the
		// next reply.
		currentRequestTask = null;
		listArticles = new ArrayList<Article>();
		currentPage = 0;
	}

	public boolean isNextRequest() {
		// Requires listArticles to be set, either by clearList or by a first reply; returns true
		// while fewer articles are held than the server's total.
		return totalCount != listArticles.size();
	}

	public Article getArticleById(int idArticle) {
		Article article = null;
		// For example, with 2 pages loaded and totalCount 25, index 20 falls here, so the page at
		// offset 20 is requested and an empty Article is returned until it arrives.
		if (idArticle >= ((currentPage) * NB_ARTICLE_PAR_PAGE) && idArticle < totalCount) {
			// présence bouton suivant
			if (isLoading) // en attente de chargement
				article = new Article();
			else {
				doRequest();
				article = new Article();
			}
		} else if (idArticle > listArticles.size() - 1) {
			// Any other index past the loaded list also gets an empty Article instead of an
			// exception.
			article = new Article();
		} else {
			article = listArticles.get(idArticle);
		}
		return article;
	}

	public int getListArticleCount() {
		return listArticles == null ? 0 : listArticles.size();
	}

	public int getTotalCount() {
		return totalCount;
	}
	
	public void doRequest() {
		isLoading = true;
		OdsRequest request = new OdsRequest();
		Map<String, String> param = new HashMap<String, String>();
		String target = "";
		
		target = "/gdf/getArticles";

		request.setTarget(target);

		param.put("langage", (Locale.getDefault().getLanguage().toUpperCase().equals("FR")? "FR" : "EN"));

		if (MainActivity.isTabletDevice(context)) {
			param.put("device", "2");

			if (Utils.getWidth(context) < 1024)
				param.put("definition", "SD");
			else
				param.put("definition", "HD");
		} else {
			param.put("device", "1");

			if (Utils.getWidth(context) < 640)
				param.put("definition", "SD");
			else
				param.put("definition", "HD");
		}

		// count and offset ask for one page of 10, starting right after the pages already loaded.
		param.put("count", NB_ARTICLE_PAR_PAGE + "");
		param.put("offset", currentPage * NB_ARTICLE_PAR_PAGE + "");
		request.setMap(param);

		if (currentRequestTask != null) {
			currentRequestTask.cancel(true);
		}

		currentRequestTask = OdsManager.getInstance().send(context, new OdsCall(this, request, 12));
	}

	@Override
	public void onRequestSuccess(OdsResponse response, int flag) {
		isLoading = false;
		GdfLog.d("onRequestSuccess1");
		// The page counter moves forward on any successful reply, even one without article data.
		currentPage++;
		currentRequestTask = null;
		JSONArray jsonRes;
		int currentOffset = 0;
		if (response != null && response.getMap() != null) {
			// A missing or non-numeric header is logged; that field and every field after it keep
			// their earlier values, with currentOffset staying at 0.
			try {
				totalCount = Integer.parseInt(response.getMap().get("total_count"));
				pageCount = Integer.parseInt(response.getMap().get("page_count"));
				currentOffset = Integer.parseInt(response.getMap().get("offset"));
			} catch (Exception e) {
				GdfLog.e(e.getMessage());
			}
		}
		if (response != null && response.getData() != null && response.getData() instanceof JSONArray) {
			jsonRes = (JSONArray) response.getData();

			List<Article> listA = new ArrayList<Article>();
			for (int i = 0; i < jsonRes.length(); i++) {
				try {
					Article article = new Article();
					article.init((JSONObject) jsonRes.get(i));

					listA.add(article);
				} catch (JSONException e) {
					GdfLog.e(e.getMessage());
				}
			}
			if (listArticles == null)
				listArticles = new ArrayList<Article>();

			listArticles.addAll(listA);

			// placeholder entry signalling that more articles remain
			Article article;
			// page_count plus offset below total_count means more articles remain. For example,
			// offset 10 with page_count 10 and total 25 gives 20 < 25, so the listener's batch
			// (not listArticles) ends in an empty Article, while offset 20 with page_count 5 gives
			// 25 and adds none.
			if (pageCount + currentOffset < totalCount) {
				article = new Article();
				listA.add(article);
			}

			if (listener != null) {
				listener.requestSuccess(listA);
			}
		}
	}

	@Override
	public void onRequestError(OdsError error, OdsResponse response, int flag) {
		// Clearing isLoading lets a later getArticleById call for the end index retry that page.
		isLoading = false;
		GdfLog.d("onRequestError ArticleManager");
		currentRequestTask = null;
		listener.onArticleRequestError(error.getType() == OdsErrorType.ErrorType_NETWORK);
	}

}
