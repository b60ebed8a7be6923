// Stand-in for the Adobe AIR native extension API (com.adobe.fre, host program of the AIR bridge).
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
	public FREInvalidObjectException(String message) {
		super(message);
	}
}
