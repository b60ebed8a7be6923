/*
 * Offers to share the app through a messaging app that handles a custom link scheme. viralize
 * first checks that an activity resolves that scheme and that appId and gudId are set. It then
 * builds a URL-encoded query from the ids and the optional fields and shows a confirmation dialog.
 * Choosing OK opens BASE_URL plus the query with ACTION_VIEW. The context and query are kept in
 * fields and read when OK is tapped, so a later viralize call changes what an earlier, still open
 * dialog would open.
 */
package com.drasano;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Viral {

    /**
     * Saved for the OK handler, which runs after viralize has returned.
     */
    private Context ctx;

    private final String ENCODING = "UTF-8";
    private final String BASE_URL = "https://mobile.crosspromo.example/xsell/viral.php";
    private final String KakaoLinkScheme = "kakaolink://sendurl";

    /**
     * Rebuilt from scratch on each qualifying call and read only by the OK handler.
     */
    private String params;

    /**
     * Viralize app on KakaoTalk
     *
     * @param    context: context
     * @param    appId: Game's appId
     * @param    gudId: device GUD
     * @param    msg: custom message to users
     * @param    appPackageName: package name
     * @param    appVersion: version name
     */
    public void viralize(Context context, String appId, String gudId, String msg, String appPackageName, String appVersion) {

        // If no activity handles the scheme, or if either id is null, the method returns without
        // showing anything.
        if (checkIntent(context)) {

            if (appId != null && gudId != null) {
                ctx = context;

                try {
                    params = "";
                    // The two required ids always come first, then any non-null optional fields in
                    // fixed order. For example, appId "a b" and gudId "g" give
                    // "appid=a+b&gudid=g".
                    params += "appid=" + URLEncoder.encode(appId, ENCODING) + "&";
                    params += "gudid=" + URLEncoder.encode(gudId, ENCODING);

                    if (msg != null) params += "&msg=" + URLEncoder.encode(msg, ENCODING);
                    if (appPackageName != null) params += "&apppackage=" + URLEncoder.encode(appPackageName, ENCODING);
                    if (appVersion != null) params += "&appver=" + URLEncoder.encode(appVersion, ENCODING);

                } catch (UnsupportedEncodingException e) {
                    // The dialog is still shown, using whatever part of the query was built.
                    e.printStackTrace();
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("Sharing");
                dialog.setMessage("Share this app with your friend in Kakao?");
                // The URL is built when OK is tapped, so it uses the params field as it stands at
                // that moment.
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {

                        // Opens the link in whatever app handles https views.
                        String url = BASE_URL + "?" + params;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        ctx.startActivity(i);
                    }
                });

                // Cancel only closes the dialog; nothing is opened.
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.create().show();
            }
        }
    }

    /**
     * Decide whether Kakao Talk is installed or not.
     */
    private boolean checkIntent(Context context) {
        // Probes with ACTION_SEND on the scheme URI. MATCH_DEFAULT_ONLY limits matches to
        // activities that accept the default category, and the method returns true if at least one
        // matches.
        Uri uri = Uri.parse(KakaoLinkScheme);
        Intent tryIntent = new Intent(Intent.ACTION_SEND, uri);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(tryIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if(list != null && list.size() > 0){
            return true;
        } else {
            return false;
        }
    }

}
