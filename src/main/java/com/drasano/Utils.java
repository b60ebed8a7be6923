/*
 * Hashing and query helpers. md5 and sha1 return lowercase hex digests of a string's
 * default-charset bytes. buildQuery joins map entries into URL-encoded key=value pairs.
 * generateSignature wraps the parts with a key and hashes the result through md5, then through
 * sha1 of that hex text.
 */
package com.drasano;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class Utils {
    /** returns md5 hashed text */
    public static String md5(String text) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // getBytes() uses the platform default charset, so digests of non-ASCII text depend on
            // it.
            byte[] buffer = text.getBytes();
            md.update(buffer, 0, buffer.length);
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255. The loop left-pads to two
                // digits, e.g. 0x0A gives "a", then "0a", so the result is always 32 hex
                // characters.
                String encodedStr = Integer.toHexString(bytes[i] & 0xFF);
                while (encodedStr.length() < 2) {
                    encodedStr = "0" + encodedStr;
                }
                sb.append(encodedStr);
            }

            digest = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    /** returns sha1 hashed text */
    public static String sha1(String text) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            byte[] buffer = text.getBytes();
            md.update(buffer, 0, buffer.length);
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Same encoding as md5: two lowercase hex digits per byte, giving 40 characters
                // for SHA-1.
                String encodedStr = Integer.toHexString(bytes[i] & 0xFF);
                while (encodedStr.length() < 2) {
                    encodedStr = "0" + encodedStr;
                }
                sb.append(encodedStr);
            }

            digest = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    /** returns a query text right after a question mark */
    public static String buildQuery(HashMap<String, String> info) {
        // Returns null for a null map and "" for an empty one. Only values are URL-encoded, not
        // keys. Entries with null values are skipped, and pair order follows HashMap iteration,
        // which is unspecified. For example, {a="x y"} gives "a=x+y".
        String query = null;

        if (info != null) {
            try {
                query = "";
                for (int i = 0; i < info.keySet().size(); i++) {
                    String key = (String) info.keySet().toArray()[i];
                    if (info.get(key) != null) {
                        if (query.length() > 0) query += "&";
                        query += key + "=" + URLEncoder.encode(info.get(key), "UTF-8");
                    }
                }
            } catch (UnsupportedEncodingException ex) {
                // On this failure, the pairs built so far are returned.
                Log.v("SWaves API", "failed to build query");
            }
        }

        return query;
    }

    /** Signature generator: sha1(md5(key + parts + key)) */
    public static String generateSignature (String[] parts, String key) {
        // Returns null when parts is null or empty, or when key is null. Null elements are
        // skipped. For example, parts ["a", "b"] with key "k" hash "kabk", first with md5, then
        // with sha1 of the 32-character md5 hex.
        String hashedText = null;

        if (parts != null && parts.length > 0) {
            if (key != null) {
                StringBuilder tmp = new StringBuilder();
                tmp.append(key);
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i] != null) tmp.append(parts[i]);
                }
                tmp.append(key);

                String md5Text = md5(tmp.toString());
                hashedText = sha1(md5Text);
            }
        }

        return hashedText;
    }
}
