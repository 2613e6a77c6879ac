/*
 * Holds one process-wide SocketUtils whose optional Socket is shared by all callers. Both
 * getSocketInstance overloads return that same instance, and resetSocket closes and clears its
 * socket.
 */
package com.synotor.sdk;

import java.io.IOException;
import java.net.Socket;

class SocketUtils {

    private static SocketUtils utils=new SocketUtils();
    static SocketUtils getSocketInstance(final String host, final String port) {
		return utils;
    }

    static SocketUtils getSocketInstance() {
        return utils;
    }


    private Socket socket=null;

    private SocketUtils() {

    }

    Socket getSocket() {
        return socket;
    }

    /**
     * The field is cleared only after close succeeds. If close throws, the trace is printed and
     * the old reference stays.
     */
    void resetSocket() {
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setSocket(Socket socket) {
        this.socket = socket;
    }


}
