/*
 * Passes the first ActionScript argument, read as a string, to the shared SWaves API's
 * completedAction. A failed conversion skips the call; conversion errors and IllegalStateException
 * are logged under the context's identifier and swallowed, and null goes back to ActionScript.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.drasano.SWaves;

public class SWavesAirFunction_completedAction implements FREFunction {
	public static final String KEY = "completedAction";
	private String tag;

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		SWavesAirContext context = (SWavesAirContext)ctx;
		tag = context.getIdentifier();

		try {
			SWaves.sharedAPI().completedAction(args[0].getAsString());
		} catch(IllegalStateException e) {
			SWaves.log(tag, e);
		} catch (FRETypeMismatchException e) {
			SWaves.log(tag, e);
		} catch (FREInvalidObjectException e) {
			SWaves.log(tag, e);
		} catch (FREWrongThreadException e) {
			SWaves.log(tag, e);
		}

		return null;
	}
}
