/*
 * Fonts, colours and a text component that shows runs of styled text. create builds a Dialog font
 * from bold and italic flags, parseColor hands off to Application.parseColor, and fillBackground
 * fills a vertical gradient at one alpha and then restores the earlier paint. The component
 * gathers runs through appendText, each paired with a 12-point font. paint draws the background
 * painter first, then the runs left to right, going back to the inset at each '\n'. beginUpdate
 * stops painting until endUpdate, and prepare takes the style text as the foreground colour.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.Vector;

/**
 * Font and colour helpers, and the text panel that shows notices: a lightweight component that
 * paints its background painter, then its text runs, starting a new line at each line break.
 */
public class FontFactory extends Component
{
    private static final int TEXT_SIZE = 12;
    private static final int INSET = 4;
    
    String style;
    private Paintable backgroundPainter;
    private AppWindow anchor;
    private Layer hostLayer;
    private boolean updating;
    final Vector runs;
    
    public static Font create(final boolean bold, final boolean italic, final int size) {
        return new Font(Font.DIALOG, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), size);
    }
    
    public static Color parseColor(final String string) {
        return Application.parseColor(string);
    }
    
    /**
     * Fills the rectangle from the top colour down to the bottom colour; alpha 0 is transparent and
     * 255 opaque.
     */
    public static void fillBackground(final Graphics g, final Color top, final Color bottom, final int x, final int y, final int w, final int h, final int alpha) {
        final Graphics2D g2d = (Graphics2D)g;
        final Paint paint = g2d.getPaint();
        // The colours' own alpha is dropped and both ends use the given alpha, so only the RGB
        // changes from top to bottom.
        g2d.setPaint(new GradientPaint(x, y, new Color(top.getRed(), top.getGreen(), top.getBlue(), alpha), x, y + h, new Color(bottom.getRed(), bottom.getGreen(), bottom.getBlue(), alpha)));
        g2d.fillRect(x, y, w, h);
        // Putting the old paint back leaves g as the caller had it; otherwise the gradient would
        // carry into later drawing on the same graphics.
        g2d.setPaint(paint);
    }
    
    /**
     * Only the run list is set up; none of the arguments are kept.
     */
    public FontFactory(final Application workspace, final int maxWidth, final int level, final boolean wrap, final boolean transparent, final boolean editable, final TextEffect effect) {
        this.runs = new Vector();
    }
    
    public void setBackgroundPainter(final Paintable backgroundPainter) {
        this.backgroundPainter = backgroundPainter;
    }
    
    public Paintable getBackgroundPainter() {
        return this.backgroundPainter;
    }
    
    public void setAnchor(final AppWindow anchor) {
        this.anchor = anchor;
    }
    
    public void setHostLayer(final Layer hostLayer) {
        this.hostLayer = hostLayer;
    }
    
    public void setId(final String id) {
        this.setName(id);
    }
    
    /**
     * The style is the text colour.
     */
    public void prepare() {
        // When style is null or not a hex colour, parseColor gives null, and paint then falls back
        // to black.
        this.setForeground(parseColor(this.style));
    }
    
    public void beginUpdate() {
        this.updating = true;
    }
    
    public void endUpdate() {
        this.updating = false;
    }
    
    public void clearText() {
        this.runs.removeAllElements();
    }
    
    public void appendText(final String text, final boolean bold, final boolean italic) {
        this.runs.addElement(new Object[] { text, create(bold, italic, TEXT_SIZE) });
    }
    
    public void paint(final Graphics g) {
        // While an update is open nothing is drawn, so a half-built run list never shows;
        // endUpdate itself asks for no repaint.
        if (this.updating) {
            return;
        }
        if (this.backgroundPainter != null) {
            this.backgroundPainter.paintInto(g, this.getBounds(), this);
        }
        final Color color = this.getForeground();
        g.setColor(color == null ? Color.black : color);
        int x = INSET;
        int y = INSET;
        for (int i = 0; i < this.runs.size(); ++i) {
            final Object[] run = (Object[])this.runs.elementAt(i);
            final String text = (String)run[0];
            g.setFont((Font)run[1]);
            final FontMetrics fm = g.getFontMetrics();
            int start = 0;
            // Each '\n' ends a line: the text before it is drawn, x goes back to INSET and y moves
            // down one line height, so "a\nb" draws "a" at y = 4 + ascent and "b" at y = 4 +
            // height + ascent.
            for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
                g.drawString(text.substring(start, end), x, y + fm.getAscent());
                x = INSET;
                y += fm.getHeight();
            }
            g.drawString(text.substring(start), x, y + fm.getAscent());
            // x moves past the run's last line so the next run carries on along the same line; y
            // only ever grows by the height of the run being drawn.
            x += fm.stringWidth(text.substring(start));
        }
    }
}
