/*
 * Entry point the AIR runtime creates for this extension; createContext builds one
 * SWavesAirContext on its first call and returns that same object on every later call, whatever
 * ctxType is passed.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.drasano.SWaves;

public class SWavesAirExtension implements FREExtension {
	private static final String EXT_NAME = SWavesAirExtension.class.getName();
	private SWavesAirContext context;
	private String tag = SWavesAirExtension.class.getName();

	public SWavesAirExtension() {
		super();
	}

	@Override
	public FREContext createContext(String ctxType) {

		SWaves.log(tag, "Instantiate >> " + EXT_NAME);

		if (context == null) {
			context = new SWavesAirContext(EXT_NAME);
		}
		return context;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
