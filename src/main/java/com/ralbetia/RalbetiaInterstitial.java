/*
 * Fetches one interstitial ad URL, keeps it in static fields and shows it later. load sends the
 * source, platform, format, an optional action, the SDK version, the common parameters and the
 * caller's options to the ad server. If the reply's status is "available", it stores the URL, sets
 * a ten-minute expiry, marks the ad available and reports the status to the listener. isAvailable
 * combines the flag with the expiry. show opens the ad activity with the stored source and URL.
 * reset clears the cached ad. show has a URL only after a successful load.
 */
package com.ralbetia;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final class RalbetiaInterstitial {
    public interface Listener {
        void onFinished(Ralbetia.Status status);
    }

    private static String sourceId;
    static String adUrl;
    static Date expiry;
    /**
     * Stays null until a load finishes or reset runs; expiry is set only together with a true
     * value here, so isAvailable never unboxes a null.
     */
    static Boolean available;

    public static void load(String sourceId, String action, final Map<String, String> options, final Listener listener) {
        DeviceInfo.init();
        
        RalbetiaInterstitial.sourceId = sourceId;
        
        List<NameValuePair> listP = new ArrayList<NameValuePair>();
        listP.add(new BasicNameValuePair("src", sourceId));
        listP.add(new BasicNameValuePair("device_platform", DeviceInfo.getPlatform()));
        listP.add(new BasicNameValuePair("format", "interstitial"));
        if (action != null) {
            listP.add(new BasicNameValuePair("action", action));
        }
        listP.add(new BasicNameValuePair("sdk_version", "2.8"));
        RequestParams.addCommonParams(listP);
        
        // Options go into a list, so a key that repeats a built-in parameter is sent as a second
        // pair rather than replacing it.
        if (options != null) {
            String text = "Additiona user options: " + options;
            for (Map.Entry<String, String> entry : options.entrySet()) {
                listP.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        
        List<NameValuePair> extraH = new ArrayList<NameValuePair>();
        extraH.add(new BasicNameValuePair("sdk_version", "2.8"));

        final String log0 = "checkInterstitial: " + sourceId;
        // The listener, if given, gets exactly one status per request: OK, or NotAvailable on an
        // unavailable reply, a JSON error or a failed request.
        new RalbetiaRequest(log0).send(RalbetiaRequest.buildUrl("https://hs.ads.example/adpick" + "/media.json", listP), extraH, new RalbetiaRequest.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                try {
                    Ralbetia.Status status;
                    if (response.getString("status").equals("available")) {
                        status = Ralbetia.Status.OK;
                        adUrl = response.getString("url");
                        String text = "Interstitial URL: " + adUrl;
                        // the ad stays valid for ten minutes
                        expiry = new Date(new Date().getTime() + 10 * 60 * 1000);
                        available = true;
                    } else {
                        status = Ralbetia.Status.NotAvailable;
                        available = false;
                    }
                    if (listener != null) listener.onFinished(status);
                }
                catch (JSONException e) {
                    available = false;
                    if (listener != null) listener.onFinished(Ralbetia.Status.NotAvailable);
                }
            }
            
            public void onFailure(int statusCode) {
                String text = "Unable to process " + log0;
                if (listener != null) listener.onFinished(Ralbetia.Status.NotAvailable);
                available = false;
            }
        });
    }

    public static void show(final Activity activity) {
        String text = "showInterstitialAd: " + adUrl;
        // Checks only the stored source and URL, not the expiry or flag that isAvailable uses.
        if (sourceId != null && adUrl != null) {
            RalbetiaActivity.launch(activity, sourceId, true, adUrl);
        } else {
            Ralbetia.notifyStatus(Ralbetia.Status.NotAvailable);
        }
    }
    
    public static Boolean isAvailable() {
        if (expiry != null) {
            // A later unavailable reply clears the flag but keeps the old expiry, so both checks
            // are needed.
            return (new Date().before(expiry) && available) ? true : false;
        }
        return false;
    }
    
    /**
     * Leaves sourceId set, so show still needs a new load to get a URL.
     */
    public static void reset() {
        expiry = null;
        available = false;
        adUrl = null;
    }

}
