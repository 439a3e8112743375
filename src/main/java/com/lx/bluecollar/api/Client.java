package com.lx.bluecollar.api;

import android.app.Application;

/**
 * The name the Kotlin presenters reach the API client by; the one client is ApiManager.
 */
public class Client {

    public static ApiManager getInstance(Application context) {
        return ApiManager.getInstance(context);
    }
}
