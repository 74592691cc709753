import java.awt.Component;

/**
 * Told by PaintCanvas whether a component's paint has completed: false before, true after.
 */
public interface PaintGuard
{
    void setPaintComplete(final Component component, final boolean complete);
}
