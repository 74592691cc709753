import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A drawing surface with a size and a level, shown in a window root by a ViewAdapter. Once
 * attached to a root, refresh goes to the root.
 */
public class Canvas2 implements Drawable {
    private int width;
    private int height;
    private int level;
    private boolean autoRepaint = true;
    private final Vector listeners = new Vector();
    private AppWindow.Root root;

    public Canvas2(Environment environment, int width, int height, int level) {
        this.width = width;
        this.height = height;
        this.level = level;
    }

    public void setAutoRepaint(boolean autoRepaint) {
        this.autoRepaint = autoRepaint;
    }

    public void addListener(ActionListener listener) {
        listeners.addElement(listener);
    }

    public void attachTo(AppWindow.Root root) {
        setRoot(root);
    }

    public void setRoot(AppWindow.Root root) {
        this.root = root;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        boolean changed = width != this.width || height != this.height;
        this.width = width;
        this.height = height;
        if (changed && autoRepaint) {
            refresh();
        }
    }

    public void paint(Graphics g) {
        // The canvas has nothing of its own to draw.
    }

    public void refresh() {
        if (root != null) {
            root.refresh();
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
