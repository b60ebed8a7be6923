// Stand-in for the Corona SDK's environment (host program of the Corona plug-in): gives plug-ins
// the activity Corona runs in, which is the CoronaActivity last created.
package com.ansca.corona;

public final class CoronaEnvironment {
	static CoronaActivity coronaActivity;

	private CoronaEnvironment() {
	}

	public static CoronaActivity getCoronaActivity() {
		return coronaActivity;
	}
}
