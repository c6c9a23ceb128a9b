package com.teldatec.pushnotifs;

/**
 * Receives the outcome of register. onRegisterSuccess can fire synchronously inside register when
 * a token is already stored.
 */
public interface TeldatecPushRegisterListener {

	/**
	 * Cette méthode est appelée lorsque le token a bien été récupéré.
	 * 
	 * @param regId
	 *            le token récupéré
	 * 
	 * @see #onRegisterFailure(String)
	 */
	void onRegisterSuccess(String regId);

	/**
	 * Cette méthode est appelée lorsque l'opération d'enregistrement a échoué.
	 * 
	 * @param message
	 *            : le message décrivant l'échec
	 * @see #onRegisterSuccess(String)
	 */
	void onRegisterFailure(String message);

}
