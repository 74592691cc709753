import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

/**
 * A container that components can be shown in, on top of its own content.
 */
public interface Layer
{
    Container getContainer();
    
    void addComponents(final Component[] components);
    
    void removeComponents(final Component[] components);
    
    Dimension getLayerSize();
}
