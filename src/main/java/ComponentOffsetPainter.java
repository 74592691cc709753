import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

/**
 * Uses a BorderedImage to paint components relative to their initial positions.
 */
public class ComponentOffsetPainter implements Paintable {
    private BorderedImage painter;

    private final Rectangle baseBounds;
    private final Component component;
    private final Rectangle componentBounds;

    /**
     * Constructs a ComponentOffsetPainter that follows the bounds of the given component.
     *
     * @param painter the painter to use for the component dimensions
     * @param baseBounds the bounds to paint at while the component has its initial bounds, or null
     * @param component the component whose dimensions to paint
     */
    public ComponentOffsetPainter(BorderedImage painter, Rectangle baseBounds, Component component) {
        this.painter = painter;
        this.baseBounds = baseBounds;
        this.component = component;

        // Bounds taken at construction are the reference for measuring later moves and resizes.
        this.componentBounds = component == null ? null : component.getBounds();
    }

    public void paintInto(Graphics g, Rectangle paintBounds, ImageObserver observer) {
        int x, y;
        int width, height;

        // Without both a base and a component, paints at the component's current bounds, or at
        // paintBounds if there is no component.
        if (baseBounds == null || component == null) {
            if (component != null) {
                paintBounds = component.getBounds();
            }

            x = paintBounds.x;
            y = paintBounds.y;
            width = paintBounds.width;
            height = paintBounds.height;
        } else {
            Rectangle componentBounds = component.getBounds();
            // Example: base x 10, paint x 0, initial x 100, current x 130 gives 40. Width: base
            // 50, initial 80, current 100 gives 70.
            x = baseBounds.x - paintBounds.x - this.componentBounds.x + componentBounds.x;
            y = baseBounds.y - paintBounds.y - this.componentBounds.y + componentBounds.y;
            width = baseBounds.width - this.componentBounds.width + componentBounds.width;
            height = baseBounds.height - this.componentBounds.height + componentBounds.height;
        }
        painter.paint(g, x, y, width, height, observer, component);
    }

    public void setPainter(String name, int flags) {
        BorderedImage myPainter = BorderedImage.get(name, flags);
        // Unknown names leave the current painter in place.
        if (myPainter != null) {
            this.painter = myPainter;
        }
    }

}
