package com.dalbetec.transport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalbetec.transport.models.responsemodels.UserDataResponse;
import com.dalbetec.transport.models.singleton.CurrentTrip;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResponseHandler;

import backend.BackendServer;
import utils.Constants;

/**
 * Runs the backend stand-in for a test and points the app at it.
 */
public class BackendRule extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start();
        Constants.BASE_URL = server.url();
        Constants.GOOGLE_BASE_URL = server.url() + "maps/";
        Constants.SOCKET_URL = server.socketUrl();
        CurrentTrip.getInstance().clear();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Logs the stand-in's user in through the app's own login call and ResponseHandler. */
    public void login(String phone, String password) throws Exception {
        JSONObject body = new JSONObject();
        body.put("email", phone);
        body.put("password", password);
        UserDataResponse response = ApiClient.getClient().create(ApiService.class)
                .login(ApiClient.makeJSONRequestBody(body)).execute().body();
        // Fails the test when applyUserDataResponse returns false for the answer.
        if (!ResponseHandler.getInstance().applyUserDataResponse(response, true, false)) fail("log in refused");
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (the stand-in's answers arrive there). */
    public static void waitFor(Condition condition) {
        // 1500 rounds with a 10 ms sleep each give about 15 seconds of waiting, plus looper work,
        // before the test fails.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the app");
    }
}
