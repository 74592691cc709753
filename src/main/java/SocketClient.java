/*
 * Runs a TCP client on its own thread. start() launches run(), which calls connect() on the first
 * port and sends a handshake carrying the session id. It then loops reading length-prefixed
 * frames, decoding each one and either handling it internally or passing it to the listener, and
 * sleeps intervalMillis between reads. send() frames and writes messages from any caller while the
 * running flag is set. disconnect() clears that flag, closes the socket and notifies the listener,
 * which ends the read loop.
 */
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;

/**
 * Maintains a TCP client connection to a server and reads length-prefixed messages from it.
 */
public class SocketClient implements Runnable {

    // Thread that handles communication over this connection.
    private Thread           thread;
    /**
     * Volatile because the reader thread checks it while other threads call send and disconnect.
     */
    private volatile boolean running;

    // Statistics and configuration
    private long             intervalMillis = 60;
    /**
     * Both are reset at connect, and send updates lastSent on every call.
     */
    private long             lastTime;
    private long             lastSent;
    private long             connectTime;
    /**
     * While set, send encodes the message but skips the write and still returns true.
     */
    private boolean          paused;

    // Connection information
    private Socket           socket;
    private InputStream      input;
    private OutputStream     output;
    private int              localPort;
    private String           localAddress;

    // Collaborators supplied by the caller
    private final Message messageFactory;
    private final String     host;
    /**
     * Only the first port is used by connect.
     */
    private final int[]      ports;
    private final Listener   listener;

    public SocketClient(Message messageFactory,
                        String host, int[] ports, Listener listener) {
        this.messageFactory = messageFactory;
        this.host = host;
        this.ports = ports;
        this.listener = listener;
    }

    public void setInterval(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Open TCP connection with the server on the first port provided.
     *
     * @return true if TCP connection with the server was opened
     */
    public synchronized boolean connect() {
        // Codes: -1 not tried, 0 connected, 1 no route, 2 refused, 3 any other I/O or security
        // failure.
        int result = -1;

        if (!running) {
            connectTime = lastSent = lastTime = 0;
            paused = false;
            localPort = 0;
            try {
                socket = new Socket(host, ports[0]);
                input = socket.getInputStream();
                this.output = socket.getOutputStream();
                localPort = socket.getLocalPort();
                localAddress = socket.getLocalAddress().getHostAddress();
                result = 0;
            } catch (NoRouteToHostException e) { result = 1;
                Application.log(Strings.get(31540) + e);
            } catch (ConnectException e) { result = 2;
                Application.log(Strings.get(31555) + e);
            } catch (IOException e) { result = 3;
                e.printStackTrace();
                Application.log(Strings.get(31573) + e);
            } catch (SecurityException e) {
                e.printStackTrace();
                 result = 3;
                 Application.log(Strings.get(31586) + e);
            }
            if (result==0) {
                lastTime = lastSent = System.currentTimeMillis();
                running = true;
            }
        }
        // A call while already running leaves -1, which becomes 0, so the handshake is sent again
        // on the open socket.
        if(result<0){
            if(running){
                result = 0;
            }
            else
            {
                result = 3;
            }
        }
        switch (result) {
            case 0: {
                sendHandshake();
                break;
            }
            case 1:
            case 2:
            case 3: {
                // The listener then hears both onDisconnected, from disconnect, and
                // onConnectFailed.
                disconnect();
                listener.onConnectFailed();
            }
        }
        return result==0;
    }

    private final void sendHandshake() {
        final Message message = messageFactory.newMessage(Strings.get(22479));
        // The session id must parse as a long, or NumberFormatException leaves this method.
        message.putLong(Strings.get(22501), Long.parseLong(messageFactory.getSessionId()));
        send(message);
    }

    /**
     * Sends a message to the server.
     *
     * @param request the message to send
     * @return false if not connected or the write failed, otherwise true
     */
    public boolean send(Message request) {
        if (!running) {
            return false;
        }
        try {
            lastSent = System.currentTimeMillis();
            final byte[] requestBytes = messageFactory.encode(request);
            final byte[] header = Application.encodeHeader(requestBytes.length);
            // Header and body are joined so that one write call sends the whole frame.
            byte[] both = new byte[header.length + requestBytes.length];
            System.arraycopy(header, 0, both, 0, header.length);
            System.arraycopy(requestBytes, 0, both, header.length, requestBytes.length);
            if (!paused) {
                output.write(both);
            }
            return true;
        } catch (IOException e) {
            Application.log(Strings.get(193) + e);
            disconnect();
            return false;
        }
    }

    /**
     * Sever the socket connection.
     */
    public void disconnect() {
        running = false;
        // A failed close is ignored, including when connect never created a socket.
        try { socket.close();
        } catch (Exception e) { }
        try {
            listener.onDisconnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For example, first byte 0xA3 announces two length bytes: 3 + 1 = 4 from the low bits, plus a
     * next byte of 2 shifted left 5, gives 68. A non-negative first byte alone gives a length of 1
     * to 128.
     */
    private static byte[] readFrame(InputStream input) throws IOException {
        int length = 0;
        final int first = input.read();
        if (first < 0) {
            throw new EOFException();
        }
        final byte b = (byte) first;
        // A negative first byte holds the low five bits of the length and the count of extra length bytes.
        if (b<0) {
            final int more = ((b & 0x60) >>> 5) + 1;
            length = (b & 0x1F) + 1;
            for (int i = 1; i < more; i++) {
                final int next = input.read();
                if (next < 0) {
                    throw new EOFException();
                }
                // The addition binds before the shift, so the extra bytes shift by 5, 13 and 21
                // bits.
                length += next << ((i - 1) << 3) + 5;
            }
        } else {
            length = b + 1;
        }
        byte[] result = new byte[0];
        if (length > 0) {
            // Read the body in chunks so memory grows only with the data actually received.
            final int chunk = Math.min(length, 8192);
            final ByteArrayOutputStream body = new ByteArrayOutputStream(chunk);
            final byte[] buffer = new byte[chunk];
            int remaining = length;
            while (remaining > 0) {
                // A read may return fewer bytes than asked, so the loop continues until the whole
                // length has arrived; end of stream mid-frame throws.
                final int n = input.read(buffer, 0, Math.min(buffer.length, remaining));
                if (n < 0) {
                    throw new EOFException();
                }
                body.write(buffer, 0, n);
                remaining -= n;
            }
            result = body.toByteArray();
        }
        return result;
    }

    /**
     * Reads messages from the socket connection, and notifies the listener.
     */
    public void run() {
        if (connect()) {
            while (running) {
                // Any failure, including end of stream, a decode error or an interrupted sleep,
                // disconnects, which clears running and ends the loop.
                try {
                    final Message message = messageFactory.decode(readFrame(input));
                    if (!handleMessage(message)) {
                        listener.onMessage(message);
                    }
                    if (intervalMillis > 0) {
                        Thread.sleep(intervalMillis);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    disconnect();
                }
            }
        }
    }

    private final boolean handleMessage(Message message) {
        // Two flags are consumed here: the first with no action, the second by storing the
        // message's session id. Both notify onMessageHandled and return true, so run skips
        // onMessage.
        if (message.hasFlag(Strings.get(126))) {
            // do nothing
        } else if (message.hasFlag(Strings.get(145))) {
            messageFactory.setSessionId(message.getString(Strings.get(161)));
            System.out.println(Strings.get(175) + messageFactory.getSessionId());
        } else {
            return false;
        }
        listener.onMessageHandled();
        return true;
    }

    /**
     * Reports the running flag, which is set by a successful connect and cleared by disconnect.
     */
    public boolean isConnected() {
        return running;
    }
}
