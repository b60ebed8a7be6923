/*
 * Passes the tutorial name in the first argument to SWaves tutorial-completion tracking and
 * returns null.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.drasano.SWaves;

public class SWavesAirFunction_trackTutorialCompletion implements FREFunction {
	public static final String KEY = "trackTutorialCompletion";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SWavesAirContext ctx = (SWavesAirContext) context;
		String tag = ctx.getIdentifier();

		// If reading the argument fails, the exception is logged under the context identifier and
		// no completion is tracked.
		try {
			String tutorialName = args[0].getAsString();
			SWaves.sharedAPI().trackTutorialCompletion(tutorialName);
		} catch (IllegalStateException e) {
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
