/*
 * Callbacks fired when the menu button's opening or closing animation ends.
 */
package com.lorvotra.careers.ui.listener;

public interface OffreMenuButtonListener {
	void onOpenAnimationEnd();
	void onCloseAnimationEnd();
}
