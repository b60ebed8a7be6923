/*
 * Static, mutable settings read by the rest of the game: app ids for the SWaves SDK and Facebook,
 * the parts of the server address, the names of server endpoints, outside links, and one REST URL
 * built from those parts.
 */
package com.drasano.emojipophk;

/**
 * The game's settings. ENDPOINT is host:port of the game's server; every server URL is built as
 * PROTOCOL://ENDPOINT/fb_LANG/<endpoint name>.
 */
public class Config {
	public static String SWAVES_APPID = "emojipophk-local";
	public static String SWAVES_SECRET = "emojipophk-local-secret";
	public static String FB_APPID = "fb-local-app";

	public static String PROTOCOL = "http";
	public static String ENDPOINT = "127.0.0.1:18480";
	public static String LANG = "hk";
	public static String CLIENT = "android";

	public static String XSELL_EP = "xsell.php";
	public static String XSELL_SIDE_MENU_EP = "xsell_side_menu.php";
	public static String XSELL_FINISH_EP = "xsell_finish.php";
	public static String QUIZ_UPDATE_EP = "quiz_update.php";
	public static String QUIZ_UPDATE_TEST_EP = "quiz_update_test.php";
	public static String FB_FEED_EP = "fb_feed.php";

	public static String LINK_HELP_CENTER = "https://www.facebook.com/help/";
	public static String LINK_FACEBOOK = "https://www.facebook.com/";
	public static String LINK_TWITTER = "https://twitter.com/";
	public static String FINISHED_ENDPOINT = "market://search?q=emoji";

	/**
	 * Built once when the class initializes, from the fields declared above it, which are already
	 * set because statics initialize in textual order. Changing PROTOCOL, ENDPOINT or LANG later
	 * does not change this value. With the values shown, its path is /fb_hk/rest.php.
	 */
	public static String SWAVES_REST_API_URL = PROTOCOL + "://" + ENDPOINT + "/fb_" + LANG + "/rest.php";
	public static int SWAVES_REST_API_VERSION = 1;
}
