// Stand-in for the Adobe AIR native extension API (com.adobe.fre, host program of the AIR bridge).
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
	public FREWrongThreadException(String message) {
		super(message);
	}
}
