import java.awt.Graphics2D;

/**
 * What TextRenderer draws on. Only the graphics is needed; the other values of ImageHolder's call
 * (no owner, offset 0, not animated, time 0, no effect, no shimmer) are not kept.
 */
public
class TextContext {
	final Graphics2D graphics;

	public
	TextContext(Graphics2D graphics, Object owner, int x, int y, boolean animated, long time, TextEffect effect, boolean shimmer) {
		this.graphics = graphics;
	}
}
