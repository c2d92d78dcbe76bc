// Stand-in for the player SDK's local DRM server: it listens on a free loopback port.
package com.bokecc.sdk.mobile.drm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class DRMServer {

    private ServerSocket socket;

    public void setRequestRetryCount(int count) {
    }

    public void start() throws IOException {
        if (socket == null || socket.isClosed()) {
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void resetLocalPlay() {
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
