/*
 * Reports gameplay and account events to a remote REST endpoint by building a GET URL and sending
 * it without waiting for the result. Each static method formats a query string from the Config
 * endpoint, version and app id, the event name, event-specific fields, a seconds timestamp and the
 * caller's gudid, then appends fbuid when one is supplied. Methods share no state and can be
 * called in any order, since each creates its own AsyncHttpClient. Callers get nothing back; only
 * tutorialComplete looks at the response.
 */
package com.drasano.emojipophk;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class RestAPIHelper {

	public static void access(String sGUDID, String sFBUID) {
    	// Integer division truncates milliseconds to whole seconds, for example 1234567 ms becomes
    	// ts=1234.
    	long tms = System.currentTimeMillis() / 1000;
    	// Arguments are inserted by %s exactly as given, with no encoding, so callers must pass
    	// values already fit for a query string; a null gudid is written as the text "null".
    	String url = String.format("%s?v=%d&appid=%s&t=android&event=access&ts=%s&gudid=%s", Config.SWAVES_REST_API_URL,
    			Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, tms, sGUDID);
    	// A null Facebook id leaves out the fbuid parameter entirely instead of sending "null".
    	if (null != sFBUID) {
    		url += String.format("&fbuid=%s", sFBUID);
    	}
		// The loopj client sends the request in the background, so this method returns before the
		// server answers; the empty onSuccess discards the reply.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}
		});
	}
	
	public static void completedQuestion(String sGUDID, int iQuestion, String sFBUID) {
    	long tms = System.currentTimeMillis() / 1000;
    	// The doubled %% turns into a single %, so the event is sent as Completed%20Question, the
    	// URL form of a space.
    	String url = String.format("%s?v=%d&appid=%s&t=android&event=Completed%%20Question&question=%d&ts=%s&gudid=%s", Config.SWAVES_REST_API_URL,
    			Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, iQuestion, tms, sGUDID);
    	if (null != sFBUID) {
    		url += String.format("&fbuid=%s", sFBUID);
    	}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}
		});
	}

	public static void consume(String sGUDID, int iQuestion, String sItem,  String sFBUID) {
    	long tms = System.currentTimeMillis() / 1000;
    	// The format arguments must follow the placeholder order: item, then question, then ts,
    	// then gudid.
    	String url = String.format("%s?v=%d&appid=%s&t=android&event=Consume&item=%s&question=%d&ts=%s&gudid=%s", Config.SWAVES_REST_API_URL,
    			Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, sItem, iQuestion, tms, sGUDID);
    	if (null != sFBUID) {
    		url += String.format("&fbuid=%s", sFBUID);
    	}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}
		});
	}
	
	public static void fbConnect(String sGUDID, String sFBID) {
    	long tms = System.currentTimeMillis() / 1000;
    	// Unlike the other events, this one has no optional fbuid; the Facebook id is always sent,
    	// under the capitalised key Fbid.
    	String url = String.format("%s?v=%d&appid=%s&t=android&event=FB%%20Connected&Fbid=%s&ts=%s&gudid=%s", Config.SWAVES_REST_API_URL,
    			Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, sFBID, tms, sGUDID);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}
		});
	}
	
	public static void fbButtonClick(String sGUDID, String sPosition, String sFBUID) {
    	long tms = System.currentTimeMillis() / 1000;
    	String url = String.format("%s?v=%d&appid=%s&t=android&event=FbButtonClick&position=%s&ts=%s&gudid=%s", Config.SWAVES_REST_API_URL,
    			Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, sPosition, tms, sGUDID);
    	if (null != sFBUID) {
    		url += String.format("&fbuid=%s", sFBUID);
    	}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}
		});
	}
	
	public static void purchase(String sGUDID, String sItem, String sValue, String sCurrency, String sFBUID) {
    	long tms = System.currentTimeMillis() / 1000;
    	// The value and currency are passed as strings, so they appear in the URL exactly as the
    	// caller formatted them.
    	String url = String.format("%s?v=%d&appid=%s&t=android&event=purchase&item=%s&val=%s&currency=%s&ts=%s&gudid=%s", Config.SWAVES_REST_API_URL,
    			Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, sItem, sValue, sCurrency, tms, sGUDID);
    	if (null != sFBUID) {
    		url += String.format("&fbuid=%s", sFBUID);
    	}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}
		});
	}
	
	public static void visitShop(String sGUDID, String sFBUID) {
    	long tms = System.currentTimeMillis() / 1000;
    	String url = String.format("%s?v=%d&appid=%s&t=android&event=Visited%%20Purchase&ts=%s&gudid=%s", Config.SWAVES_REST_API_URL,
    			Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, tms, sGUDID);
    	if (null != sFBUID) {
    		url += String.format("&fbuid=%s", sFBUID);
    	}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}
		});
	}
	
	public static void tutorialComplete(String sGUDID, String sFBUID) {
		long tms = System.currentTimeMillis() / 1000;
    	String url = String.format("%s?v=%d&appid=%s&t=android&event=tutorial&tc=c&ts=%s&gudid=%s", Config.SWAVES_REST_API_URL,
    			Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, tms, sGUDID);
    	if (null != sFBUID) {
    		url += String.format("&fbuid=%s", sFBUID);
    	}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
	        	// This is the only event whose server response is logged, under the tag
	        	// tutorialComplete.
	        	Log.i("tutorialComplete", "response: " + response);
	        }
		});
	}
}
