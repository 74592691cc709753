import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

/**
 * A named view that shows notices over its content through its own overlay. It has no layout
 * manager, so a component added to the layer keeps the bounds it is given.
 */
public class NamedView extends Container implements Layer
{
    NoticeOverlay noticeOverlay;
    
    public NamedView(final Application workspace, final String name) {
        this(name);
        this.noticeOverlay = new NoticeOverlay(workspace, null, this);
    }
    
    /**
     * Makes no overlay, for a subclass that makes its own.
     */
    protected NamedView(final String name) {
        this.setName(name);
        this.setLayout(null);
    }
    
    public Container getContainer() {
        return this;
    }
    
    public void addComponents(final Component[] components) {
        // Index 0 is the top of the stacking order, above the view's content.
        for (int i = 0; i < components.length; ++i) {
            this.add(components[i], 0);
            components[i].setVisible(true);
        }
        this.repaint();
    }
    
    public void removeComponents(final Component[] components) {
        for (int i = 0; i < components.length; ++i) {
            this.remove(components[i]);
        }
        this.repaint();
    }
    
    public Dimension getLayerSize() {
        return this.getSize();
    }
}
