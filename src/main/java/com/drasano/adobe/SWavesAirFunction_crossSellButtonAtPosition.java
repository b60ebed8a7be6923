/*
 * Maps an integer from ActionScript to a corner name and stores it in SWavesAirContext; no button
 * is moved here, the stored name is read by whatever places the button later.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.drasano.SWaves;

public class SWavesAirFunction_crossSellButtonAtPosition implements FREFunction {
	public static final String KEY = "crossSellButtonAtPosition";

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		SWavesAirContext context = (SWavesAirContext)ctx;
		String tag = context.getIdentifier();
		int position = 0;

		try {
			position = args[0].getAsInt();

			// 0 topLeft, 1 topRight, 2 bottomLeft, 3 bottomRight; any other number, e.g. 7, leaves
			// the earlier position unchanged, as does a conversion failure, which is logged.
			if (position == 0) {
				SWavesAirContext.setXSellButtonPosition("topLeft");
			} else if (position == 1) {
				SWavesAirContext.setXSellButtonPosition("topRight");
			} else if (position == 2) {
				SWavesAirContext.setXSellButtonPosition("bottomLeft");
			} else if (position == 3) {
				SWavesAirContext.setXSellButtonPosition("bottomRight");
			}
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
