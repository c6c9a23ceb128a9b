/*
 * Checked exception that GdfConfig getters throw when loadProperties has never run; GdfLog catches
 * it and skips logging.
 */
package com.lorvotra.careers.utils;

public class GdfConfigNotInitialized extends Exception {

	private static final long serialVersionUID = -1838238132704090819L;
	
	public GdfConfigNotInitialized(String str) {
		super(str);
	}
	
	public GdfConfigNotInitialized(String str, Throwable throwable) {
		super(str, throwable);
	}
	
	public GdfConfigNotInitialized(Throwable throwable) {
		super(throwable);
	}

}
