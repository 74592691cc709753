/**
 * Told by SocketClient what happens on its connection.
 */
public interface Listener {
    void onConnectFailed();

    void onDisconnected();

    void onMessage(Message message);

    void onMessageHandled();
}
