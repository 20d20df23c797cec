/*
 * Base of every API request: subclasses pass a method, a URL built by url(), a Gson target type
 * and form fields built by params(). Volley calls getHeaders and getParams while performing the
 * request, parses the body in parseNetworkResponse and hands the result to deliverResponse, which
 * calls the listener. Malformed JSON becomes a ParseError for the error listener instead.
 */
package com.sytario.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sytario.autorization.AuthorizationManager;
import com.sytario.network.RequestManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A call to the catalogue API: the URL is taken relative to the api_base_url setting, POST
 * parameters go as a form, a logged-in user's token goes in the Authorization header, and the
 * answer is parsed with Gson into the given type. Void delivers null.
 */
public class SytarioRequest<T> extends Request<T> {
    /**
     * One Gson serves all requests; Gson instances are thread-safe, and parsing runs on Volley's
     * network threads.
     */
    private static final Gson GSON = new Gson();

    private final Type type;
    /**
     * null for GET requests; Volley then sends no body, since getBody only encodes a non-empty
     * map.
     */
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public SytarioRequest(int method, String url, Type type, Map<String, String> params,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.type = type;
        this.params = params;
        this.listener = listener;
    }

    /**
     * @param path relative to the api_base_url setting, e.g. "channels/4/"
     */
    protected static String url(String path) {
        return RequestManager.getInstance().getApiBaseUrl() + path;
    }

    /**
     * Names and values alternate: params("text", "hi", "parent", "0") gives {text=hi, parent=0}; a
     * repeated name keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    protected static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // Read each time Volley builds the headers, so a token saved after the request was created
        // is still sent; with no user logged in, the request goes without Authorization.
        String token = AuthorizationManager.getInstance().getAuthorizationToken();
        if (token != null) {
            headers.put("Authorization", "Token " + token);
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Void skips parsing, so an empty or non-JSON body still succeeds.
            T result = type == Void.class ? null
                    : GSON.<T>fromJson(new String(response.data, "UTF-8"), type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonParseException e) {
            // Gson throws JsonSyntaxException, a JsonParseException, on malformed JSON or a field
            // of the wrong type; the ParseError goes to the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on the main thread, and only for requests that were not cancelled.
        listener.onResponse(response);
    }
}
