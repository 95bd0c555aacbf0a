package utils;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The app's one socket.io connection to the backend (Constants.SOCKET_URL), on which the driver's
 * position and the trip's changes arrive while a trip is followed.
 */
public class SocketHelper {
    /** the event that takes the user out of a trip's room */
    public static final String CHANNEL_LEAVE = "leave_trip";
    private static SocketHelper instance;
    private Socket socket;
    private String socketUrl;

    private SocketHelper() {
    }

    public static synchronized SocketHelper getInstance() {
        if (instance == null) {
            instance = new SocketHelper();
        }
        return instance;
    }

    /** Connects to Constants.SOCKET_URL; a socket to an earlier address is closed first. */
    public void socketConnect() {
        if (socket != null && !Constants.SOCKET_URL.equals(socketUrl)) {
            socket.close();
            socket = null;
        }
        if (socket == null) {
            try {
                socket = IO.socket(Constants.SOCKET_URL);
                socketUrl = Constants.SOCKET_URL;
            } catch (URISyntaxException e) {
                AppLogger.handleException(SocketHelper.class.getSimpleName(), e);
                return;
            }
        }
        if (!socket.connected()) {
            socket.connect();
        }
    }

    public boolean isConnected() {
        return socket != null && socket.connected();
    }

    public Socket getSocket() {
        return socket;
    }
}
