/*
 * A white AWT canvas that hands every paint to a Paintable along with its bounds, marking the
 * paint incomplete in a PaintGuard until it finishes.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class PaintCanvas extends Canvas
{
    private Paintable painter;
    private final PaintGuard paintGuard;
    
    public PaintCanvas(final Paintable painter, final PaintGuard paintGuard) {
        this.paintGuard = paintGuard;
        this.setPainter(painter);
        this.setBackground(Color.white);
    }
    
    private final void setPainter(final Paintable painter) {
        this.painter = painter;
    }
    
    /**
     * AWT's default update clears the area to the background first; calling paint directly skips
     * that clear, so the painter must cover the whole area.
     */
    @Override
	public void update(final Graphics g) {
        this.paint(g);
    }
    
    @Override
	public void paint(final Graphics g) {
        // The guard reads false while painting. If painter.paintInto throws, it stays false.
        this.paintGuard.setPaintComplete(this, false);
        this.painter.paintInto(g, this.getBounds(), this);
        this.paintGuard.setPaintComplete(this, true);
    }
}
