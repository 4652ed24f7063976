/*
 * Keeps one lazily created client, obtained through inst(), that sends one line and reads one line
 * back for each call to send. A missing or closed socket is reopened before sending, and a null
 * reply closes and clears the socket so the next send reconnects.
 */
package net.dalbenia.breakdown.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import net.dalbenia.breakdown.Main;

public class SocketClient {
    public static SocketClient socketClient;

    Socket socket;
    private BufferedReader in;
    private PrintWriter out;

    public String send(String send) {
        // isConnected stays true once a socket has connected, even after close, so isClosed must
        // be checked as well.
        if (socket == null || !socket.isConnected() || socket.isClosed()) {
            try {
                Main.log("Socket closed...");
                connectToServer();
            } catch (Exception e) {
                System.out.println("Connection failed!");
                e.printStackTrace();
                // Callers treat null as a connection error.
                return null;
            }
        }
        String response = null;
        try {
            // PrintWriter does not throw on write errors, so a failed write only shows up when
            // readLine fails or returns null.
            out.println(send);
            response = in.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Clearing the socket makes the next send take the reconnect path above.
        if (response == null) {
            try {
                socket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            socket = null;
        }

        return response;
    }

    public void connectToServer() throws IOException {
        System.out.println("Connecting to server...");
        // The system property breakdown.host points the app at another server, such as a stand-in.
        String serverAddress = System.getProperty("breakdown.host", "play-server.example");

        socket = new Socket(serverAddress, 21617);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // Autoflush makes each println reach the server before readLine waits for the reply.
        out = new PrintWriter(socket.getOutputStream(), true);

        System.out.println("Connected!");
    }

    public static SocketClient inst() {
        if (socketClient == null) socketClient = new SocketClient();
        return socketClient;
    }
}
