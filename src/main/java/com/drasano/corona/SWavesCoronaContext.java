package com.drasano.corona;

import android.widget.FrameLayout;

import com.drasano.XSellButton;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Start of the Corona plug-in: Corona calls it when a script requires the module, with the module
 * name as argument 1, and it answers the module table of all Lua functions. It also holds the
 * cross-sell button state in statics shared by the Lua functions.
 */
public class SWavesCoronaContext implements JavaFunction
{
	private static final String TAG = SWavesCoronaContext.class.getName();
	/**
	 * These statics are shared by every Lua function, and they keep their values across calls.
	 */
	private static XSellButton xSellButton;
	private static String xSellButtonPosition = "bottomRight";
	/**
	 * Null until a Lua function sets it.
	 */
	private static FrameLayout.LayoutParams xSellButtonLayoutParams;

	@Override
	public int invoke(LuaState luaState)
	{
		// Corona passes the name the script required, and the functions are registered under that
		// name.
		String moduleName = luaState.toString(1);

		// Each entry is one Lua function. A function missing from this array cannot be reached
		// from Lua, even if its class exists.
		NamedJavaFunction[] functions = new NamedJavaFunction[] {
			new LuaFunction_completedAction(),
			new LuaFunction_crossSellButtonAtPosition(),
			new LuaFunction_displayVideoAds(),
			new LuaFunction_getOfferWallPoint(),
			new LuaFunction_hideBannerAdView(),
			new LuaFunction_hideCrossSellButton(),
			new LuaFunction_initializeAPI(),
			new LuaFunction_recordEvent(),
			new LuaFunction_recordEventWithProperties(),
			new LuaFunction_showBannerAd(),
			new LuaFunction_showBannerAdView(),
			new LuaFunction_showCrossSellButton(),
			new LuaFunction_showCrossSellOverlay(),
			new LuaFunction_showCrossSellView(),
			new LuaFunction_showOfferWall(),
			new LuaFunction_spendOfferWallPoint(),
			new LuaFunction_trackCoinBalance(),
		};
		// The script sees each function as a field of the table that require returns.
		luaState.register(moduleName, functions);

		// The module table is left on the stack as the result.
		return 1;
	}

	/**
	 * Used as the log tag by the Lua functions.
	 */
	public static String getIdentifier()
	{
		return TAG;
	}

	public static XSellButton getXSellButton()
	{
		return xSellButton;
	}

	public static void setXSellButton(XSellButton xs)
	{
		xSellButton = xs;
	}

	/**
	 * One of topLeft, topRight, bottomLeft or bottomRight; bottomRight until crossSellButtonAtPosition
	 * sets another.
	 */
	public static String getXSellButtonPosition()
	{
		return xSellButtonPosition;
	}

	public static void setXSellButtonPosition(String position)
	{
		xSellButtonPosition = position;
	}

	public static FrameLayout.LayoutParams getXSellButtonLayoutParams()
	{
		return xSellButtonLayoutParams;
	}

	public static void setXSellButtonLayoutParams(FrameLayout.LayoutParams params)
	{
		xSellButtonLayoutParams = params;
	}
}
