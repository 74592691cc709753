import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Stand-in for the notice server, the one outside program the client talks to. It listens on a
 * port of this machine, takes one client's handshake, answers with a new session id, then sends
 * one message for each line typed on its input:
 *
 *   put KEY TEXT...   shows the notice TEXT under KEY
 *   remove KEY        removes the notice KEY
 *   clear             removes all notices
 *   ping              a keep-alive, which the client takes silently
 *
 * put, remove and clear go to every window, or to one when the line starts with @WINDOW.
 * Messages are built and framed with the client's own Message and Application.encodeHeader.
 * Run it as: java -cp target/classes stubs/NoticeServer.java PORT
 */
public class NoticeServer {
    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
        System.out.println("waiting for the client on port " + server.getLocalPort());
        Socket socket = server.accept();
        InputStream input = socket.getInputStream();
        OutputStream output = socket.getOutputStream();
        Message factory = new Message();

        // The handshake is read with the client's own frame reader.
        Method readFrame = SocketClient.class.getDeclaredMethod("readFrame", InputStream.class);
        readFrame.setAccessible(true);
        Message handshake = factory.decode((byte[]) readFrame.invoke(null, input));
        System.out.println("handshake: " + handshake);

        Message session = factory.newMessage("session");
        session.put(Strings.get(145), Boolean.TRUE);
        session.put(Strings.get(161), Long.toString(System.currentTimeMillis() % 100000));
        send(output, factory, session);

        BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = lines.readLine()) != null; ) {
            Message message = parse(factory, line.trim());
            if (message == null) {
                System.out.println("type: [@WINDOW] put KEY TEXT | [@WINDOW] remove KEY | [@WINDOW] clear | ping");
            } else {
                send(output, factory, message);
            }
        }
        socket.close();
        server.close();
    }

    private static Message parse(Message factory, String line) {
        String window = null;
        if (line.startsWith("@")) {
            int space = line.indexOf(' ');
            if (space < 0) {
                return null;
            }
            window = line.substring(1, space);
            line = line.substring(space + 1).trim();
        }
        StringTokenizer words = new StringTokenizer(line, " ");
        String command = words.hasMoreTokens() ? words.nextToken() : "";
        Message message;
        if (command.equals("ping") && window == null) {
            message = factory.newMessage("keep-alive");
            message.put(Strings.get(126), Boolean.TRUE);
            return message;
        } else if (command.equals("put") && words.hasMoreTokens()) {
            message = factory.newMessage(Strings.get(3266));
            message.put(Strings.get(2853), words.nextToken());
            message.put(Strings.get(324), words.hasMoreTokens() ? words.nextToken("").trim() : "");
        } else if (command.equals("remove") && words.hasMoreTokens()) {
            message = factory.newMessage(Strings.get(3342));
            message.put(Strings.get(2853), words.nextToken());
        } else if (command.equals("clear")) {
            message = factory.newMessage(Strings.get(3367));
        } else {
            return null;
        }
        if (window != null) {
            message.put(Strings.get(252), window);
        }
        return message;
    }

    private static void send(OutputStream output, Message factory, Message message) throws Exception {
        byte[] body = factory.encode(message);
        output.write(Application.encodeHeader(body.length));
        output.write(body);
        output.flush();
        System.out.println("sent " + body.length + " bytes: " + message);
    }
}
