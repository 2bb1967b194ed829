/*
 * Stand-in for the deployment server (DS), the server that manages the agents, which is not
 * rebuilt: a TCP server on loopback that accepts the agent's connections, keeps count of them,
 * and can drop them. Each event is printed.
 */
package ds;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class DeploymentServer implements Closeable {
    private final ServerSocket serverSocket;
    private final List<Socket> open = new ArrayList<Socket>();
    private int accepted;

    public DeploymentServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        start(new Runnable() {
            public void run() {
                acceptConnections();
            }
        });
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Waits until this many connections have been accepted in all.
     */
    public synchronized boolean awaitAccepted(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (accepted < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return accepted >= count;
    }

    /**
     * Waits until this many connections are open.
     */
    public synchronized boolean awaitOpen(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (open.size() != count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return open.size() == count;
    }

    public synchronized int getAccepted() {
        return accepted;
    }

    public synchronized void dropConnections() throws IOException {
        for (Socket socket : new ArrayList<Socket>(open)) {
            System.out.println("[DS] dropping " + socket.getRemoteSocketAddress());
            socket.close();
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        dropConnections();
    }

    private void acceptConnections() {
        try {
            while (true) {
                final Socket socket = serverSocket.accept();
                synchronized (this) {
                    open.add(socket);
                    accepted++;
                    notifyAll();
                }
                System.out.println("[DS] agent connected from " + socket.getRemoteSocketAddress());
                start(new Runnable() {
                    public void run() {
                        holdConnection(socket);
                    }
                });
            }
        } catch (IOException closed) {
            System.out.println("[DS] stopped");
        }
    }

    private void holdConnection(Socket socket) {
        try {
            while (socket.getInputStream().read() >= 0) {
                continue;
            }
        } catch (IOException closed) {
            // dropped by this server
        }
        synchronized (this) {
            open.remove(socket);
            notifyAll();
        }
        System.out.println("[DS] connection closed: " + socket.getRemoteSocketAddress());
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "ds-stand-in");
        thread.setDaemon(true);
        thread.start();
    }
}
