/*
 * Keeps the running Application in a static field, which is null until onCreate runs, and builds
 * one Volley queue on first use whose HurlStack rewrites URLs.
 */
package com.blogspot.velrelin.myopinion.utils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {

    private static final String POLL_SERVER = "https://polls.example";
    private static MyApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /** The app's one queue; with the system property polls.url set, the poll server's requests go there. */
    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(url -> {
                String base = System.getProperty("polls.url");
                return base != null && url.startsWith(POLL_SERVER) ? base + url.substring(POLL_SERVER.length()) : url;
            }));
        }
        requestQueue.add(request);
    }
}
