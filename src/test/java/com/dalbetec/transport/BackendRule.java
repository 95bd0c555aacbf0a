package com.dalbetec.transport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalbetec.transport.models.singleton.CurrentTrip;

import org.junit.rules.ExternalResource;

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
        Constants.SOCKET_URL = server.url();
        CurrentTrip.getInstance().clear();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (the stand-in's answers arrive there). */
    public static void waitFor(Condition condition) {
        for (int i = 0; i < 400; i++) {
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
