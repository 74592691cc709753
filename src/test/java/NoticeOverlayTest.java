/*
 * Checks how NoticeOverlay turns put, remove and clear messages into a notice panel on windows and
 * views. message builds a message of the given type with optional window, key and text fields, and
 * apply runs NoticeOverlay.apply on the AWT event thread and waits, so state can be checked right
 * after it. Panel geometry is checked against the NoticeStyle from the application's config, on an
 * 800x600 main window. waitFor polls for changes that the overlay makes later on the event thread.
 */
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class NoticeOverlayTest {
    /**
     * Indices passed to Strings.get to name the three message types.
     */
    static final int PUT = 3266, REMOVE = 3342, CLEAR = 3367;

    final Application app = new Application();
    final NoticeStyle style = app.config.noticeStyle;
    final AppWindow main = window("main");

    AppWindow window(String name) {
        AppWindow window = new AppWindow(app, name);
        window.setSize(800, 600);
        return window;
    }

    static Message message(int type, String window, String key, String text) {
        Message message = new Message().newMessage(Strings.get(type));
        if (window != null) message.put(Strings.get(252), window);
        if (key != null) message.put(Strings.get(2853), key);
        if (text != null) message.put(Strings.get(324), text);
        return message;
    }

    void apply(int type, String key, String text) {
        // invokeLater serves as the executor, and join blocks until the event thread has run
        // apply.
        java.util.concurrent.CompletableFuture.runAsync(() -> NoticeOverlay.apply(app, message(type, null, key, text)),
                java.awt.EventQueue::invokeLater).join(); // as onMessage does
    }

    static String shown(NamedView view) {
        StringBuffer text = new StringBuffer();
        // Each run is an array whose first element is its text.
        for (Object run : view.noticeOverlay.panel.runs) text.append(((Object[]) run)[0]);
        return text.toString();
    }

    @Test
    public void putShowsNoticesAtTheTopRightWithPrefixAndSeparator() {
        apply(PUT, "k1", "one");
        FontFactory panel = main.noticeOverlay.panel;
        assertSame(panel, main.getComponent(0));
        // Right-aligned: x = 800 - rightMargin - width, y = topMargin, and the height is minHeight
        // plus one line.
        assertEquals(new Rectangle(800 - style.rightMargin - style.width, style.topMargin, style.width,
                style.minHeight + style.lineHeight), panel.getBounds());

        apply(PUT, "k2", "two");
        // Only the first notice carries the prefix, and the separator sits on its own line between
        // notices.
        assertEquals(style.prefix + "one" + style.lineEnd + style.separator + style.lineEnd + "two" + style.lineEnd,
                shown(main));
        // Two notices: minHeight, two line heights and one separator height.
        assertEquals(style.minHeight + 2 * style.lineHeight + style.separatorHeight, panel.getHeight());

        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
        panel.paint(image.getGraphics());
        int text = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) == Application.parseColor(style.panelStyle).getRGB()) text++;
        assertTrue(text > 20);
    }

    @Test
    public void aSecondPutWithTheSameKeyReplacesInPlaceAndFlagsOnce() {
        apply(PUT, "k1", "one");
        apply(PUT, "k2", "two");
        apply(PUT, "k1", "uno");
        // The replacement keeps k1's first position.
        assertEquals(Arrays.asList("uno", "two"), main.noticeOverlay.values);
        // The flag stays on k2, the last newly added key; the replacement for k1 does not move it.
        assertEquals("k2", main.panes[0].flaggedNotice);
    }

    @Test
    public void removeTakesOneNoticeAndTheLastHidesThePanel() {
        FontFactory panel = main.noticeOverlay.panel;
        apply(PUT, "k1", "one");
        apply(PUT, "k2", "two");
        apply(REMOVE, "k1", null);
        assertEquals(Arrays.asList("two"), main.noticeOverlay.values);
        // One notice left, so the height returns to minHeight plus one line.
        assertEquals(style.minHeight + style.lineHeight, panel.getHeight());
        apply(REMOVE, "k2", null);
        // Removing the last notice takes the panel out of its parent.
        assertNull(panel.getParent());

        apply(PUT, "k1", "one");
        apply(PUT, "k2", "two");
        apply(CLEAR, null, null);
        // Clear empties the keys and removes the panel too.
        assertTrue(main.noticeOverlay.keys.isEmpty());
        assertNull(panel.getParent());
    }

    @Test
    public void messagesReachTheWindowsTheyName() {
        AppWindow other = window("other");
        NamedView view = new NamedView(app, "view");
        view.setSize(400, 300);
        app.currentView = view;

        // Named windows only: "other" gets this notice and main does not.
        NoticeOverlay.apply(app, message(PUT, "other", "named", "x"));
        Message nested = message(PUT, "main", "listed", "x");
        Message model = new Message();
        model.put(Strings.get(252), new Vector(Arrays.asList("other", "none")));
        // A nested model under Strings.get(6958) lists more window names; "other" receives it
        // along with the directly named main, and "none" matches no window.
        nested.put(Strings.get(6958), model);
        NoticeOverlay.apply(app, nested);
        // With no window named, the notice goes to both windows and the current view.
        apply(PUT, "all", "x");

        assertEquals(Arrays.asList("listed", "all"), main.noticeOverlay.keys);
        assertEquals(Arrays.asList("named", "listed", "all"), other.noticeOverlay.keys);
        assertEquals(Arrays.asList("all"), view.noticeOverlay.keys);
        // The view's panel is placed from the view's own width of 400.
        assertEquals(new Rectangle(400 - style.rightMargin - style.width, style.topMargin, style.width,
                style.minHeight + style.lineHeight), view.noticeOverlay.panel.getBounds());
    }

    @Test
    public void thePanelFollowsResizesDockingAndScheduledRefreshes() throws Exception {
        FontFactory panel = main.noticeOverlay.panel;
        apply(PUT, "k1", "one");
        main.setSize(1000, 700);
        // After the resize the panel is moved to the new right edge.
        waitFor(() -> panel.getX() == 1000 - style.rightMargin - style.width);

        main.bottomDocked = true;
        main.noticeOverlay.reposition();
        // Docked at the bottom, the panel sits at y = 700 - its height - bottomMargin.
        assertEquals(700 - panel.getHeight() - style.bottomMargin, panel.getY());

        // Only the event thread moves the panel.
        java.awt.EventQueue.invokeAndWait(() -> {
            panel.setLocation(0, 0);
            main.noticeOverlay.scheduleRefresh(50);
            // scheduleRefresh does not move the panel at once; while the event thread is busy here
            // the panel stays at 0.
            assertEquals(0, panel.getX());
        });
        waitFor(() -> panel.getX() == 1000 - style.rightMargin - style.width);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 checks 10 ms apart, about two seconds, then one final check that fails the
        // test if still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }
}
