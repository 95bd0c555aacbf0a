/*
 * Initializes the shared ResponseHandler with the application at process start, before any
 * activity is created.
 */
package com.dalbetec.transport;

import android.app.Application;

import app.api.ResponseHandler;

public class TransportApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ResponseHandler.getInstance().init(this);
    }
}
