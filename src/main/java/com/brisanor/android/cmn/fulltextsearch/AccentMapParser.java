package com.brisanor.android.cmn.fulltextsearch;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the map of accented letters to their base letters that the text search uses.
 */
public class AccentMapParser {

    /** The JSON object in that asset, or null when the app has none or it does not parse. */
    public static JSONObject parseToJsonObject(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole asset is collected before decoding. A multi-byte UTF-8 letter split across
            // two reads still decodes correctly.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
