/*
 * Callbacks for an agenda request: success with parsed entries, or an error with a flag.
 */
package com.lorvotra.careers.adapter.listener;

import com.lorvotra.careers.bean.Agenda;

import java.util.List;

public interface ListAgendaListener {
	
	public void requestSuccess(List<Agenda> list);
	public void onArticleRequestError(boolean networkError);
}
