import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * A named window of the Application. Its content is a root that fills it, and its notices are shown
 * over the root by its own overlay, which follows its moves and resizes.
 */
public class AppWindow extends NamedView
{
    final Root root;
    final Root[] panes;
    boolean bottomDocked;
    
    public AppWindow(final Application workspace, final String name) {
        super(name);
        this.root = new Root();
        this.panes = new Root[] { this.root };
        this.add(this.root);
        workspace.windows.addElement(this);
        this.noticeOverlay = new NoticeOverlay(workspace, this);
        this.addComponentListener(this.noticeOverlay);
    }
    
    public boolean isBottomDocked() {
        return this.bottomDocked;
    }
    
    public Dimension getContentSize(final boolean unused) {
        final Insets insets = this.getInsets();
        return new Dimension(this.getWidth() - insets.left - insets.right, this.getHeight() - insets.top - insets.bottom);
    }
    
    /**
     * Only the root is laid out; components on the layer keep their bounds.
     */
    public void doLayout() {
        this.root.setBounds(0, 0, this.getWidth(), this.getHeight());
    }
    
    /**
     * The content of a window, and its first pane.
     */
    public static class Root extends Container implements Drawable
    {
        int level;
        String flaggedNotice;
        
        public Root() {
            this.setLayout(new BorderLayout());
        }
        
        public void refresh() {
            this.repaint();
        }
        
        public void setLevel(final int level) {
            this.level = level;
        }
        
        public void flagNotice(final String key) {
            this.flaggedNotice = key;
        }
    }
}
