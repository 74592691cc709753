import java.awt.Color;
import java.awt.Graphics2D;

public
class TextRenderer {
	/**
	 * Draws the text at baseline y, left of x (align 0), centred on it (1) or right of it (2). The
	 * shadow goes first, one pixel down and right.
	 */
	public static
	void render(TextContext context, String text, int x, int y, int align, int size, boolean bold, boolean italic, Color color, Color shadow) {
		Graphics2D g = context.graphics;
		g.setFont(FontFactory.create(bold, italic, size));
		int width = g.getFontMetrics().stringWidth(text);
		if (align == 1) x -= width / 2;
		else if (align == 2) x -= width;
		if (shadow != null) {
			g.setColor(shadow);
			g.drawString(text, x + 1, y + 1);
		}
		g.setColor(color);
		g.drawString(text, x, y);
	}
}
