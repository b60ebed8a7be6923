// Stand-in for the Adobe AIR native extension API (com.adobe.fre, host program of the AIR bridge):
// the entry class the AIR runtime instantiates.
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String contextType);

	void dispose();

	void initialize();
}
