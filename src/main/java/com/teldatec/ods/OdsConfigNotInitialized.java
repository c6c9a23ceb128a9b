/*
 * Checked exception that OdsConfig getters throw when called before any loadProperties run has set
 * its properties.
 */
package com.teldatec.ods;

public class OdsConfigNotInitialized extends Exception {

	private static final long serialVersionUID = -3691324845797106969L;
	
	public OdsConfigNotInitialized(String str) {
		super(str);
	}
	
	public OdsConfigNotInitialized(String str, Throwable throwable) {
		super(str, throwable);
	}
	
	public OdsConfigNotInitialized(Throwable throwable) {
		super(throwable);
	}

}
