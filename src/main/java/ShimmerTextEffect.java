/*
 * Draws a light sweep across a line of text. During the first five seconds of every ten, a band of
 * one-pixel columns moves over the clip, and the text is redrawn around each column in graded
 * grey. drawPlain and drawShadow draw nothing and return true, and the effect never reports
 * completion.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class ShimmerTextEffect implements TextEffect {
    Application owner;

    public ShimmerTextEffect(Application owner) {
        this.owner = owner;
    }

    public boolean isComplete() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean drawShimmer(Graphics g, String shadowColor, String text, int baseline, int x, int lineHeight, Rectangle clip, int start, int frame) {
        Color orig = g.getColor();
        Font origFont = g.getFont();
        Shape origClip = g.getClip();
        int freq = 5000;
        // phase runs from 0 to 4999 over each five-second period.
        int phase = (int) (System.currentTimeMillis() % freq);
        // Shimmer only during the first half of every ten-second cycle.
        if ((int) (System.currentTimeMillis() % (freq * 2)) > phase) {
            return true;
        }
        FontMetrics fm = g.getFontMetrics();
        Rectangle band = new Rectangle(clip);
        band.y = baseline - fm.getHeight();
        band.height = fm.getHeight() * 3;
        // The band starts 2 * width - 2 left of the clip and sweeps right over five seconds; width
        // 100 at phase 2500 gives 2.
        band.x = 4 * clip.width * phase / freq - 2 * clip.width + 2;
        band.width = 1;
        g.setColor(new Color(255, 255, 255, (int) Math.min(255d, 255d / clip.width)));
        int n = (int) (clip.width * 0.5d);
        // 2n columns are drawn. Fraction is 1 at both edges and 0 in the middle, so the grey, which
        // is also its alpha, rises from 0 to 255 and falls again. A width under 2 gives n = 0 and
        // draws nothing.
        for (int index = -n; index < n; index++) {
            double fraction = Math.abs((double) index / n);
            // Each pass moves the one-pixel clip column right, so the four offset copies of the
            // text form an outline lit only inside the band.
            band.x++;
            g.setClip(band);
            int rgb = Math.min(255, Math.abs(255 - (int) (255 * fraction)));
            Color shade = new Color(rgb, rgb, rgb, rgb);
            g.setColor(shade);
            g.drawString(text, x + 1, frame);
            g.drawString(text, x - 1, frame);
            g.drawString(text, x, frame + 1);
            g.drawString(text, x, frame - 1);
        }
        // Restores the color, font and clip so callers see the Graphics unchanged.
        g.setClip(origClip);
        g.setFont(origFont);
        g.setColor(orig);
        return true;
    }

    public boolean drawPlain(Graphics g, String shadowColor, String text, int baseline, int x, Rectangle clip) {
        return true;
    }

    public boolean drawShadow(Graphics g, String shadowColor, String text, int baseline, int x, Rectangle clip) {
        return true;
    }
}
