/*
 * Base for error listeners that turns a Volley error into text for a toast or the log: subclasses
 * implement onErrorResponse and call getError.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;

public abstract class SytarioErrorListener implements Response.ErrorListener {

    /**
     * The server's "detail" message, or the error's own message when the answer has none.
     */
    public String getError(VolleyError error) {
        // Errors that got no answer, such as a timeout or no connection, have no networkResponse
        // and go straight to the error's own message.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                // A body {"detail":"Not found."} returns Not found.; a non-JSON body, a JSON array
                // or an object as detail throws a RuntimeException that is caught below.
                JsonElement detail = JsonParser.parseString(
                        new String(error.networkResponse.data, Charset.forName("UTF-8")))
                        .getAsJsonObject().get("detail");
                if (detail != null) {
                    return detail.getAsString();
                }
            } catch (RuntimeException e) {
                // not a JSON object: fall back to the error's own message
            }
        }
        return error.getMessage();
    }
}
