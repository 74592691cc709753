import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * An effect drawn over a line of text.
 */
public interface TextEffect {
    boolean drawShimmer(Graphics g, String shadowColor, String text, int baseline, int x, int lineHeight, Rectangle clip, int start, int frame);
}
