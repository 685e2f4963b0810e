/*
 * Turns an error body into user text: the nested detail message wins, the top-level message is the
 * fallback, and anything else yields a localized generic error.
 */
package com.solranor.sophia.errors;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prima.AngloMedio.R;

/**
 * Reads the message out of a WCF fault body, {"ExceptionDetail":{...,"Message":"..."},
 * "Message":"..."}; a body it cannot read gives the unknown-error text.
 */
public class ErrorMessageParser {

    public static String parse(String body, Context context) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            JsonObject detail = json.getAsJsonObject("ExceptionDetail");
            // A detail Message that is present but JSON null falls through to the outer one.
            if (detail != null && detail.has("Message") && !detail.get("Message").isJsonNull()) {
                return detail.get("Message").getAsString();
            }
            // If the outer Message is missing, get returns null and the resulting
            // NullPointerException lands in the catch below.
            return json.get("Message").getAsString();
        } catch (Exception e) {
            return context.getString(R.string.RetornoLoginErroDesconhecido);
        }
    }
}
