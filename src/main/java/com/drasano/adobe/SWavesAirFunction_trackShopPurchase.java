package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.drasano.SWaves;

/**
 * Records a shop purchase from an item name and a price.
 */
public class SWavesAirFunction_trackShopPurchase implements FREFunction {
	public static final String KEY = "trackShopPurchase";
	private String tag;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SWavesAirContext ctx = (SWavesAirContext) context;
		tag = ctx.getIdentifier();

		try {
			String itemName = args[0].getAsString();
			// The price arrives as a string, not a number; text that is not a valid float throws
			// NumberFormatException, which is logged like the others and nothing is tracked.
			float itemPrice = Float.parseFloat(args[1].getAsString());
			SWaves.sharedAPI().trackShopPurchase(itemName, itemPrice);
		} catch (IllegalStateException e) {
			SWaves.log(tag, e);
		} catch (FRETypeMismatchException e) {
			SWaves.log(tag, e);
		} catch (FREInvalidObjectException e) {
			SWaves.log(tag, e);
		} catch (FREWrongThreadException e) {
			SWaves.log(tag, e);
		} catch (NumberFormatException e) {
			SWaves.log(tag, e);
		}
		return null;
	}
}
