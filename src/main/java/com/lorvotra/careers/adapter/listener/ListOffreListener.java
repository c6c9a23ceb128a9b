/*
 * Callbacks ListOffreAdapter fires for loading more, paging, and a selected offer position.
 */
package com.lorvotra.careers.adapter.listener;

public interface ListOffreListener {
	
	public void onLoadNext();
	public void onLoadNextPage();
	public void onLoadPrevPage();
	public void onOffreSelected(int position);
}
