// Stand-in for the host's HttpUtil: finds a free local port.
package net.minecraft.util;

import java.io.IOException;
import java.net.ServerSocket;

public class HttpUtil {
    public static final int DEFAULT_PORT = 25564;

    public static int getAvailablePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            return DEFAULT_PORT;
        }
    }
    public static boolean isPortAvailable(int port) {
        if (port < 0 || port > 65535) return false;
        try (ServerSocket s = new ServerSocket(port)) { return s.getLocalPort() == port; } catch (IOException e) { return false; }
    }
    public static int m_13939_() { return getAvailablePort(); }
}
