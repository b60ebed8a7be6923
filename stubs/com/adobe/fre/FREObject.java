// Stand-in for the Adobe AIR native extension API (com.adobe.fre, host program of the AIR bridge):
// an ActionScript value handed to a native function. It holds a String, an int or a double.
package com.adobe.fre;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	/**
	 * Declares no FREWrongThreadException, which AIR's version can throw.
	 */
	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(Integer.valueOf(value));
	}

	public static FREObject newObject(double value) {
		return new FREObject(Double.valueOf(value));
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof Integer)) throw new FRETypeMismatchException("not an int: " + value);
		return ((Integer) value).intValue();
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof Number)) throw new FRETypeMismatchException("not a Number: " + value);
		return ((Number) value).doubleValue();
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof String)) throw new FRETypeMismatchException("not a String: " + value);
		return (String) value;
	}
}
