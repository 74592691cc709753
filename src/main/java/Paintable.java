import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

/**
 * Paints into the given bounds of a graphics context.
 */
public interface Paintable
{
    void paintInto(final Graphics g, final Rectangle bounds, final ImageObserver observer);
}
