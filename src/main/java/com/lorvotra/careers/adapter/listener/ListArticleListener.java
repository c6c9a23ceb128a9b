/*
 * Callbacks for article lists: parsed results, fetching more, a tapped position, and request
 * errors with a flag.
 */
package com.lorvotra.careers.adapter.listener;

import com.lorvotra.careers.bean.Article;

import java.util.List;

public interface ListArticleListener {
	
	public void requestSuccess(List<Article> list);
	public void onLoadNext();
	public void onClickArticle(int position);
	public void onArticleRequestError(boolean networkError);
}
