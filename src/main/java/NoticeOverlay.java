/*
 * Shows a stack of keyed text notices in a bordered panel near the right edge of a window layer.
 * The static apply sends messages of three types to the overlays of the chosen windows and of the
 * current named view, and processCommand maps those types to put, remove and clear. keys and
 * values are parallel vectors in insertion order. Every change rebuilds the panel text and height
 * in layout, then places the panel through computeBounds. Component and property events call
 * reposition, which moves the panel to the bottom once the anchor is bottom-docked.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

public class NoticeOverlay implements PropertyChangeListener, ComponentListener
{
    Application workspace;
    private Layer layer;
    AppWindow anchor;
    FontFactory panel;
    /**
     * values and keys stay index-aligned; put, remove and clear always change both together.
     */
    Vector values;
    Vector keys;
    /**
     * Starts true, and reposition is the only place that changes it, to false; within this class
     * it never returns to true.
     */
    boolean anchoredTop;
    Component[] components;
    
    public static void apply(final Application workspace, final Message message) {
        if (message.isType(Strings.get(3266)) || message.isType(Strings.get(3342)) || message.isType(Strings.get(3367))) {
            final String winName = message.getString(Strings.get(252));
            Vector winNames = null;
            // When the message carries a nested model under Strings.get(6958), the window-name
            // list from that model replaces the single target.
            final boolean iframe = message.has(Strings.get(6958));
            if (iframe) {
                final Message iframeModel = message.getMessage(Strings.get(6958));
                winNames = iframeModel.getVector(Strings.get(252));
            }
            // A missing or empty list falls back to winName, and a null winName reaches every
            // window.
            if (winNames == null || (winNames != null && winNames.isEmpty())) {
                final Vector wins = findWindows(workspace, winName);
                for (int i = 0; i < wins.size(); ++i) {
                    final AppWindow window = (AppWindow)wins.elementAt(i);
                    if (window != null) {
                        window.noticeOverlay.processCommand(message);
                    }
                }
            }
            else {
                // winName is added to the list as one more target.
                if (winName != null) {
                    winNames.add(winName);
                }
                for (int i = 0; i < winNames.size(); ++i) {
                    final AppWindow window = workspace.getWindow((String)winNames.elementAt(i));
                    if (window != null) {
                        window.noticeOverlay.processCommand(message);
                    }
                }
            }
            // The current view also gets the message when winName is null or matches that view's
            // name.
            if (workspace.currentView != null && workspace.currentView instanceof NamedView && (winName == null || ((NamedView)workspace.currentView).getName().equals(winName))) {
                ((NamedView)workspace.currentView).noticeOverlay.processCommand(message);
            }
        }
    }
    
    public static Vector findWindows(final Application workspace, final String window) {
        final Vector windows = new Vector();
        // null selects every window; a name that matches no window gives an empty vector.
        if (window == null) {
            final Enumeration all = workspace.getWindows();
            while (all.hasMoreElements()) {
                windows.addElement(all.nextElement());
            }
        }
        else {
            final AppWindow single;
            if ((single = workspace.getWindow(window)) != null) {
                windows.add(single);
            }
        }
        return windows;
    }
    
    public NoticeOverlay(final Application workspace, final AppWindow anchor) {
        this(workspace, anchor, anchor);
    }
    
    public NoticeOverlay(final Application workspace, final AppWindow anchor, final Layer layer) {
        this.values = new Vector();
        this.keys = new Vector();
        this.anchoredTop = true;
        this.workspace = workspace;
        this.setLayer(layer);
        this.anchor = anchor;
        (this.panel = new FontFactory(workspace, 1500, 10000, true, true, false, null)).style = workspace.config.noticeStyle.panelStyle;
        // The panel starts at the configured width and minimum height, with the configured border
        // painted behind it.
        this.panel.setBounds(0, 0, workspace.config.noticeStyle.width, workspace.config.noticeStyle.minHeight);
        final BorderedImage img = BorderedImage.get(workspace.config.noticeStyle.borderName);
        this.panel.setBackgroundPainter(new ComponentOffsetPainter(img, this.panel.getBounds(), this.panel));
        this.panel.setAnchor(anchor);
        this.panel.prepare();
        this.panel.setId(Strings.get(6953));
        this.panel.setHostLayer(anchor);
        this.components = new Component[] { this.panel };
    }
    
    public void show() {
        // The panel is added only if it is outside the layer's container or has been hidden, so
        // repeated puts do not add it twice.
        if (this.panel.getParent() != this.getLayer().getContainer() || !this.panel.isVisible()) {
            this.getLayer().addComponents(this.components);
        }
    }
    
    public void hide() {
        // clear empties keys before it calls hide, so this check stops the two methods from
        // calling each other again.
        if (this.keys.size() > 0) {
            this.clear();
        }
        this.getLayer().removeComponents(this.components);
    }
    
    private final void put(final String key, final String newValue) {
        int index;
        // A new key is appended and flagged on the anchor's first pane; an existing key keeps its
        // position and only its text changes.
        if ((index = this.keys.indexOf(key)) < 0) {
            this.keys.addElement(key);
            this.values.addElement(newValue);
            if (this.anchor != null) {
                this.anchor.panes[0].flagNotice(key);
            }
        }
        else {
            this.values.setElementAt(newValue, index);
        }
        this.layout();
        this.show();
    }
    
    private final void remove(final String key) {
        int i = 0;
        final Enumeration e = this.keys.elements();
        while (e.hasMoreElements()) {
            // Only the first matching key is removed; removing the last key hides the panel
            // instead of laying it out.
            if (e.nextElement().equals(key)) {
                this.keys.removeElementAt(i);
                this.values.removeElementAt(i);
                if (this.keys.isEmpty()) {
                    this.hide();
                }
                else {
                    this.layout();
                }
                return;
            }
            else {
                ++i;
            }
        }
    }
    
    private final void clear() {
        this.keys.clear();
        this.values.clear();
        this.hide();
    }
    
    private final void layout() {
        this.panel.beginUpdate();
        this.panel.clearText();
        ((ComponentOffsetPainter)this.panel.getBackgroundPainter()).setPainter(this.workspace.config.noticeStyle.borderName, -1);
        this.panel.appendText(this.workspace.config.noticeStyle.prefix, false, false);
        // Height is minHeight, plus lineHeight per value, plus separatorHeight between values; for
        // example, minHeight 20, lineHeight 14, separatorHeight 6 and three values give 20 + 42 +
        // 12 = 74.
        int h = this.workspace.config.noticeStyle.minHeight;
        final Enumeration e = this.values.elements();
        while (e.hasMoreElements()) {
            final Object v = e.nextElement();
            this.panel.appendText(String.valueOf(v), false, false);
            this.panel.appendText(this.workspace.config.noticeStyle.lineEnd, false, false);
            h += this.workspace.config.noticeStyle.lineHeight;
            if (e.hasMoreElements()) {
                h += this.workspace.config.noticeStyle.separatorHeight;
                this.panel.appendText(this.workspace.config.noticeStyle.separator, false, false);
                this.panel.appendText(this.workspace.config.noticeStyle.lineEnd, false, false);
            }
        }
        // The size is set before computeBounds, which reads the panel's current size to place it.
        this.panel.setSize(this.workspace.config.noticeStyle.width, h);
        this.panel.setBounds(this.computeBounds());
        this.panel.endUpdate();
        this.panel.repaint();
    }
    
    public void reposition() {
        // Once the anchor is bottom-docked, the panel moves to the bottom and stays there.
        if (this.anchor != null && this.anchor.isBottomDocked()) {
            this.anchoredTop = false;
        }
        this.panel.setBounds(this.computeBounds());
    }
    
    public Rectangle computeBounds() {
        // The anchor's content size is used only when the anchor is itself the layer; otherwise
        // the layer's size is used.
        final Dimension p = (this.anchor == null || this.anchor != this.getLayer()) ? this.getLayer().getLayerSize() : this.anchor.getContentSize(false);
        final Dimension s = this.panel.getSize();
        final NoticeStyle style = this.workspace.config.noticeStyle;
        int y;
        if (this.anchoredTop) {
            y = style.topMargin;
        }
        else {
            y = p.height - s.height - style.bottomMargin;
        }
        // Right-aligned; for example, layer width 800, rightMargin 10 and panel width 200 give x
        // 590.
        return new Rectangle(p.width - style.rightMargin - s.width, y, s.width, s.height);
    }
    
    private final void processCommand(final Message message) {
        // The three checks are independent, so a message matching more than one type runs each
        // action in this order.
        if (message.isType(Strings.get(3266))) {
            this.put(message.getString(Strings.get(2853)), message.getString(Strings.get(324)));
        }
        if (message.isType(Strings.get(3342))) {
            this.remove(message.getString(Strings.get(2853)));
        }
        if (message.isType(Strings.get(3367))) {
            this.clear();
        }
    }
    
    public void propertyChange(final PropertyChangeEvent evt) {
        final String propertyName = evt.getPropertyName();
        // Only a change whose new value is this overlay's layer and whose name equals
        // Strings.get(456) moves the panel.
        if (evt.getNewValue() == this.getLayer() && Strings.get(456).equals(propertyName)) {
            this.reposition();
        }
    }
    
    public void componentHidden(final ComponentEvent evt) {
    }
    
    public void componentMoved(final ComponentEvent evt) {
        this.reposition();
    }
    
    public void componentResized(final ComponentEvent evt) {
        this.reposition();
    }
    
    public void componentShown(final ComponentEvent evt) {
        this.reposition();
    }
    
    public void setLayer(final Layer layer) {
        this.layer = layer;
    }
    
    public Layer getLayer() {
        return this.layer;
    }
    
    public void scheduleRefresh(final long delayMillis) {
        this.workspace.scheduler.schedule(new RefreshTask(delayMillis));
    }
    
    private class RefreshTask extends ScheduledTask
    {
        final NoticeOverlay owner;

        public RefreshTask(final long delayMillis) {
            // delayMillis is multiplied by 1,000,000 and added to Application.now(); for example,
            // 250 adds 250,000,000.
            super(Application.now() + delayMillis * 1000000L, Strings.get(10330));
            this.owner = NoticeOverlay.this;
        }
        
        /**
         * Runs once through the workspace scheduler and only moves the panel; the text is left
         * unchanged.
         */
        public void execute() {
            this.owner.reposition();
        }
    }
}
