/*
 * Tests SocketClient against a local ServerSocket, and the frame header that
 * Application.encodeHeader writes and SocketClient.readFrame reads. The app subclass records each
 * message and disconnect it is told of, then passes messages on as usual, and the window named
 * "main" registers itself with that app. readFrame reaches the private static reader by
 * reflection, and send writes one framed, serialized message. The first test runs through
 * handshake, session, keep-alive, a notice and disconnect; the second reads headers back for short
 * and long lengths.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class ConnectionTest {
    final Message factory = new Message();
    final Vector received = new Vector();
    final Vector events = new Vector();
    final Application app = new Application() {
        public void onMessage(Message message) {
            received.addElement(message);
            super.onMessage(message);
        }

        public void onDisconnected() {
            events.addElement("disconnected");
        }
    };
    /**
     * The window has to exist before any notice arrives, because the first test waits on the
     * values held by its overlay.
     */
    final AppWindow window = new AppWindow(app, "main");
    ServerSocket server;

    @After
    public void close() throws Exception {
        if (server != null) server.close();
    }

    static byte[] readFrame(InputStream input) throws Exception {
        Method readFrame = SocketClient.class.getDeclaredMethod("readFrame", InputStream.class);
        readFrame.setAccessible(true);
        return (byte[]) readFrame.invoke(null, input);
    }

    static void send(OutputStream output, Message message) throws Exception {
        byte[] body = new Message().encode(message);
        output.write(Application.encodeHeader(body.length));
        output.write(body);
    }

    @Test
    public void handshakeSessionKeepAliveNoticeAndDisconnect() throws Exception {
        server = new ServerSocket(0);
        SocketClient client = new SocketClient(factory, "localhost", new int[] { server.getLocalPort() }, app);
        // Before start there is no connection, so send must report false.
        assertFalse(client.send(factory.newMessage("early")));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out goes to a buffer so the logged session line can be checked; the finally block
        // puts it back even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            client.start();
            Socket socket = server.accept();
            Message handshake = factory.decode(readFrame(socket.getInputStream()));
            assertTrue(handshake.isType(Strings.get(22479)));
            assertEquals(new Long(0), handshake.get(Strings.get(22501)));
            assertTrue(client.isConnected());

            Message session = factory.newMessage("session");
            session.put(Strings.get(145), Boolean.TRUE);
            session.put(Strings.get(161), "4711");
            send(socket.getOutputStream(), session);
            Message keepAlive = factory.newMessage("keep-alive");
            keepAlive.put(Strings.get(126), Boolean.TRUE);
            send(socket.getOutputStream(), keepAlive);
            send(socket.getOutputStream(), NoticeOverlayTest.message(NoticeOverlayTest.PUT, null, "k", "hello"));

            NoticeOverlayTest.waitFor(() -> window.noticeOverlay.values.contains("hello"));
            assertEquals("4711", factory.getSessionId());
            assertTrue(printed.toString().contains(Strings.get(175) + "4711"));
            // Three messages were sent but only the notice reaches onMessage, which shows the
            // session and keep-alive messages are handled inside the client.
            assertEquals(1, received.size());

            socket.close();
            NoticeOverlayTest.waitFor(() -> events.contains("disconnected"));
            assertFalse(client.isConnected());
            assertFalse(client.send(factory.newMessage("late")));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void theFrameHeaderIsReadBackForShortAndLongFrames() throws Exception {
        int[] lengths = { 1, 128, 129, 4096, 100000 };
        // Sizes follow from length - 1: 0 and 127 fit one byte; 128 and 4095 fit in 5 + 8 bits, so
        // one extra byte; 99999 passes 8191, so two extra bytes and three in all.
        int[] headerSizes = { 1, 1, 2, 2, 3 };
        for (int i = 0; i < lengths.length; i++) {
            byte[] header = Application.encodeHeader(lengths[i]);
            assertEquals(headerSizes[i], header.length);
            // A spare byte after the body, and a 7 in its last place, show that readFrame takes
            // exactly length bytes and stops there.
            byte[] frame = new byte[header.length + lengths[i] + 1];
            System.arraycopy(header, 0, frame, 0, header.length);
            frame[header.length + lengths[i] - 1] = 7;
            byte[] body = readFrame(new ByteArrayInputStream(frame));
            assertEquals(lengths[i], body.length);
            assertEquals(7, body[lengths[i] - 1]);
        }
    }
}
