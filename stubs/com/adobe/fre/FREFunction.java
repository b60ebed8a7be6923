// Stand-in for the Adobe AIR native extension API (com.adobe.fre, host program of the AIR bridge):
// a native function that ActionScript calls by name.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext ctx, FREObject[] args);
}
