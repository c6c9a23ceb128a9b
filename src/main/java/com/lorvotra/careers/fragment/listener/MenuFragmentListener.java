package com.lorvotra.careers.fragment.listener;

/**
 * Callbacks for the menu entries; onOffreClick's flag tells keyword search apart from other offer
 * searches.
 */
public interface MenuFragmentListener {
	/**
	 * Menu - Home
	 */
	public void onHomeClick();
	/**
	 * Menu - Offre
	 */
	public void onOffreClick(boolean isKeyword);
	/**
	 * Menu - Actualite
	 */
	public void onActuClick();
	/**
	 * Menu - Alerte email
	 */
	public void onAlerteClick();
	/**
	 * Menu - Information
	 */
	public void onInfoClick();

	public void onGdfClick();
	/**
	 * Menu - Favoris
	 */
	public void onFavorisClick();

	public void onLastSearchClick();
    public void onLiveClick();
}
