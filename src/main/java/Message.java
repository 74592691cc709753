import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A typed table of values sent to and from the server. The instance that SocketClient holds is
 * also the factory: it makes new messages, keeps the session id and turns messages into bytes and
 * back with Java serialization.
 */
public class Message extends Hashtable {
    private static final long serialVersionUID = 1L;

    private String type;
    // Only the factory's is used; "0" until the server gives one.
    private transient String sessionId = "0";

    public Message newMessage(String type) {
        Message message = new Message();
        message.type = type;
        return message;
    }

    public boolean isType(String type) {
        return type.equals(this.type);
    }

    public String getString(String key) {
        return (String) get(key);
    }

    public boolean has(Object key) {
        return containsKey(key);
    }

    public Message getMessage(Object key) {
        return (Message) get(key);
    }

    public Vector getVector(String key) {
        return (Vector) get(key);
    }

    public void putLong(String key, long value) {
        put(key, new Long(value));
    }

    public boolean hasFlag(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public byte[] encode(Message message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(message);
        out.close();
        return bytes.toByteArray();
    }

    public Message decode(byte[] bytes) throws IOException, ClassNotFoundException {
        return (Message) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }
}
