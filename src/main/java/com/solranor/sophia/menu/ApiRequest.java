/*
 * Each ApiRequest collects headers and a callback, then execute or doGet wraps them in a Volley
 * StringRequest. That request goes to one queue shared by all instances, created on first use with
 * no cache. The callback must be set before the call, because start calls onStart straight away
 * and the listeners read the field when the response arrives.
 */
package com.solranor.sophia.menu;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP call through Volley: a form POST (values and names as parallel lists) or a GET, with
 * optional headers. The callback runs on the main thread: onStart when the request is queued,
 * then onSuccess or onError, then onComplete.
 */
public class ApiRequest {

    /**
     * Shared by every request and never stopped; getQueue builds it lazily.
     */
    private static RequestQueue queue;

    /**
     * Handed as-is to Volley for every request this object sends, so one ApiRequest's headers
     * apply to both its POST and its GET.
     */
    private final Map<String, String> headers = new HashMap<>();
    private ApiCallback callback;

    public ApiRequest(Context context) {
    }

    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** The chat service's token, sent as a bearer Authorization header. */
    public void setToken(String token) {
        // Overwrites any Authorization header set earlier with addHeader.
        headers.put("Authorization", "Bearer " + token);
    }

    /**
     * Form POST. values.get(i) is sent under names.get(i). longTimeout gives the request 30 s
     * instead of 15 s.
     */
    public void execute(String url, List<String> values, List<String> names, boolean longTimeout) {
        final Map<String, String> params = new HashMap<>();
        for (int i = 0; i < names.size(); i++) {
            // A null value becomes "" so the form still carries the name; e.g. names [a, b] with
            // values [x, null] post a=x and b=. values needs at least names.size() entries or get
            // throws, and a repeated name keeps only its last value.
            params.put(names.get(i), values.get(i) == null ? "" : values.get(i));
        }
        // The anonymous subclass supplies the form body and headers, which StringRequest otherwise
        // leaves empty.
        start(new StringRequest(Request.Method.POST, url, successListener(), errorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        }, longTimeout);
    }

    public void doGet(String url) {
        start(new StringRequest(Request.Method.GET, url, successListener(), errorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        }, false);
    }

    private void start(Request<String> request, boolean longTimeout) {
        Log.v(AppConfig.getLogTag(), request.getUrl());
        // Zero retries with a backoff multiplier of 1 means a single attempt, timing out after
        // 15000 ms, or 30000 ms for long calls.
        request.setRetryPolicy(new DefaultRetryPolicy(longTimeout ? 30000 : 15000, 0, 1f));
        // Responses are never stored, matching the NoCache queue.
        request.setShouldCache(false);
        // onStart fires before the request is queued, so a fast response can never arrive ahead of
        // it.
        if (callback != null) {
            callback.onStart();
        }
        getQueue().add(request);
    }

    private Response.Listener<String> successListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    // onComplete always follows onSuccess or onError, so cleanup such as
                    // dismissing a dialog belongs there.
                    callback.onSuccess(response);
                    callback.onComplete();
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // -999 is passed when Volley has no networkResponse, e.g. after a timeout or
                    // with no connection.
                    callback.onError(error.networkResponse != null ? error.networkResponse.statusCode : -999, error);
                    callback.onComplete();
                }
            }
        };
    }

    /**
     * Synchronized so that two first calls cannot each create and start their own queue.
     */
    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    /**
     * onStart and onComplete are optional hooks with empty bodies; only onSuccess and onError must
     * be implemented.
     */
    public abstract static class ApiCallback {
        public void onStart() {
        }

        public abstract void onSuccess(String response);

        public abstract void onError(int statusCode, VolleyError error);

        public void onComplete() {
        }
    }
}
