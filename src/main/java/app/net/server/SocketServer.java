/*
 * Runs an accept loop on a daemon thread started by the constructor, over a server socket on a
 * system-chosen port. Each connection gets a one-second read timeout. Any stored input and output
 * streams are closed first. Then, if shouldHandle allows, the subclass creates a ConnectionHandler
 * whose parseRequest and respond run before the socket is closed. stop shares running and
 * serverSocket with the loop, and closing the socket makes the blocked accept throw and end it.
 * getServerUri joins the base URL and the port.
 */
package app.net.server;

import kotlin.LazyKt;

import android.net.Uri;

import app.SecureConstants;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public abstract class SocketServer {
    public boolean running;
    public ServerSocket serverSocket;
    public final Thread thread;
    private final Lazy config = LazyKt.lazy(ConfigProvider.INSTANCE);
    public InputStream input;
    public OutputStream output;

    public final SecureConstants getConfig() {
        Lazy lazy = config;
        KProperty property = PROPERTIES[0];
        return (SecureConstants) lazy.getValue();
    }

    public boolean shouldHandle() {
        return true;
    }

    /**
     * Receives the accepted socket and a copy of the constructor's params, so a handler cannot
     * alter the array the loop passes again for later connections.
     */
    public abstract ConnectionHandler createHandler(Socket socket, String ... extra);


    public SocketServer(String ... params) throws IOException {
        if (params == null) {
            Intrinsics.checkParameterIsNotNull(params, "params");
            throw null;
        }
        this.running = true;
        // Port 0 lets the system pick a free port, which getServerUri reads back through
        // getLocalPort.
        this.serverSocket = new ServerSocket(0);

        this.thread = new Thread(new Runnable() {
            public final void run() {
                // running is checked only between connections; accept blocks, so stop depends on
                // closing serverSocket to break out.
                while (SocketServer.this.running) {
                    try {
                        Socket accept = SocketServer.this.serverSocket.accept();
                        Intrinsics.checkExpressionValueIsNotNull(accept, "accept");
                        // Reads on the accepted socket throw SocketTimeoutException after 1000 ms
                        // instead of blocking indefinitely.
                        accept.setSoTimeout(1000);

                        // Streams left from a previous connection are closed before the new one is
                        // handled; input is also nulled, while closeOutput leaves output set.
                        if (SocketServer.this.input != null) {
                            try {
                                InputStream input = SocketServer.this.input;
                                if (input == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                                input.close();
                                SocketServer.this.input = null;
                            } catch (Exception ignored) {}
                        }

                        SocketServer.this.closeOutput();

                        if (SocketServer.this.shouldHandle()) {
                            ConnectionHandler handler = SocketServer.this.createHandler(accept, Arrays.copyOf(params, params.length));
                            handler.parseRequest(handler.socket);
                            handler.respond(handler.socket);

                            try {
                                handler.socket.close();
                            } catch (Throwable t) {
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from accept, createHandler, parseRequest or respond lands
                        // here and ends the loop, so the server accepts nothing more.
                        break;
                    }
                }
            }

        });

        // Priority 10 is Thread.MAX_PRIORITY; the daemon flag lets the process exit while the loop
        // waits in accept; params needs at least one element for the name.
        this.thread.setPriority(10);
        this.thread.setName(params[0]);
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public final void stop() {
        try {
            this.running = false;

            if (this.input != null) {
                try {
                    InputStream input = this.input;
                    if (input == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    input.close();
                    this.input = null;
                } catch (Exception ignored) {}
            }

            closeOutput();
            this.serverSocket.close();
        } catch (Exception ignored) {}
    }

    /**
     * Closes output when set and ignores errors, but does not null it, so a later call closes the
     * same stream again.
     */
    public final void closeOutput() {
        if(output != null) {
            try {
                if(output != null) {
                    OutputStream output = this.output;
                    if(output == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    output.close();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * The port is appended directly to baseUrl with no separator, so for port 41234 the result is
     * baseUrl immediately followed by 41234.
     */
    public final Uri getServerUri() {
        int port = this.serverSocket.getLocalPort();
        StringBuilder sb = new StringBuilder();
        sb.append(SecureConstants.companion.getInstance().baseUrl);
        sb.append(port);

        Uri parse = Uri.parse(sb.toString());
        Intrinsics.checkExpressionValueIsNotNull(parse, "Uri.parse(url)");
        return parse;
    }

    /**
     * Inner rather than static, so each handler is bound to a SocketServer; the loop calls
     * parseRequest then respond on the same socket, ignores the returned String and closes the
     * socket afterwards.
     */
    public abstract class ConnectionHandler {
        public long timestamp;
        public final Socket socket;

        public abstract String parseRequest(Socket sock);

        public abstract void respond(Socket sock);

        public ConnectionHandler(Socket socket) {
            if (socket == null) {
                Intrinsics.checkParameterIsNotNull(socket, "socket");
                throw null;
            }

            this.socket = socket;
        }
    }

    public static final KProperty[] PROPERTIES;

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl reference = new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(SocketServer.class),
                "secureConstants",
                "getSecureConstants()Lcom/zendarix/payalnik/api/SecureConstants;"
        );
        Reflection.property1(reference);
        properties[0] = reference;
        PROPERTIES = properties;
    }
}
