/*
 * Animates one colored dot that slides in from a screen side, falls onto a target pixel with a
 * sideways wobble, falls a second time, then rests. The constructor picks a random start height,
 * palette, speed and wobble. drawBouncing is called each frame with the elapsed milliseconds and
 * returns false when it is finished. drawDot paints the resting dot, and compareTo orders
 * particles by start height over speed.
 */
import java.awt.Color;
import java.awt.Graphics;

public class Particle implements Comparable {

    private static final Color SHADOW_COLOR = new Color(0, 0, 0, 51); // rgba(0, 0, 0, 0.2)
    /**
     * Five palettes: index 0 is the base hue, 1 is lighter and 2 is darker.
     */
    private static final Color[][] PALETTES = {
        {makeColor(255, 0, 0), makeColor(255, 148, 148), makeColor(178, 0, 0)},
        {makeColor(0, 170, 237), makeColor(148, 219, 247), makeColor(0, 118, 165)},
        {makeColor(255, 255, 0), makeColor(255, 255, 148), makeColor(178, 178, 0)},
        {makeColor(50, 220, 0), makeColor(169, 240, 148), makeColor(35, 154, 0)},
        {makeColor(145, 0, 255), makeColor(209, 148, 255), makeColor(100, 0, 178)}
    };

    private static final Color makeColor(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    /**
     * Start height in pixels above the target; it is the argument plus 0 to 2000, and it is
     * doubled at the first landing.
     */
    private int offset;
    private Color[] palette;
    private int speed;
    private double amplitude;
    private double wavelength;

    boolean hasBounced;
    /**
     * Elapsed time when the dot first reached its band, or -1; nothing is drawn until it is set.
     */
    int startTick = -1;

    private final int colorIndex;

    public Particle(int offset) {
        this.offset = (int) (offset + 2 * Math.random() * 1000);
        colorIndex = (int) (Math.random() * PALETTES.length);
        palette = PALETTES[colorIndex];
        speed = (int) (100 + Math.random() * 40);
        amplitude = Math.random() < 0.5 ? -1 : 1;
        amplitude *= 10 + Math.random() * 10;
        wavelength = (30 + Math.random() * 20);
    }

    public void drawDot(Graphics g, int x, int y, int width, int y0, int timeMilli,
                        int lineNumber) {
        // lineNumber must be 0, 1 or 2, as each palette holds three colors.
        int px = (width/2) + (x <<1);
        int py = y0 - (y <<1) - 2;
        if(lineNumber==0){
            g.setColor(palette[1]);
        }
        else if(lineNumber==1){
            g.setColor(palette[0]);
        }
        else
        {
            g.setColor(palette[lineNumber]);
        }

        g.fillRect(px , py , 2, 2);
    }

    public boolean drawBouncing(Graphics g, int x, int y, int width, int y0, int timeMilli,
                                int lineNumber) {

        // Distance still to travel; it stops at zero once the particle has landed.
        float rise = offset - timeMilli * speed / 1000F;
        // With offset 1000 and speed 125, rise is 500 at 4000 ms and zero from 8000 ms on.
        if (rise < 0) {
            rise = 0;
        }

        // Wobble this particle left and right based on the remaining distance.
        int diam = 2;
        final int wobble = (int)(amplitude * Math.sin(rise / wavelength));
        int px = (width/2) + (x << 1) + wobble;
        int py = y0 - (y << 1) - 2 - (int)rise;

        // Colors for shiny effect:
        boolean black = false;
        int w = diam;
        int h = diam;

        // Even palette indices enter from the right and odd ones from the left, half a band lower;
        // bands are fifths of y0, and indices 0 and 1 share the top one.
        boolean oddSide = (colorIndex & 1) == 1;
        final int bandHeight = y0 / 5;
        int py0 = bandHeight * (colorIndex >> 1);
        int px0;
        if (oddSide) {
            px0 = -50;
            py0 += (y0 / 10);
        } else {
            px0 = width + 50;
        }
        // Once past its band, ease in from the side over one second.
        if(py > py0){
            // Eases out over 1000 ms: dt 500 gives f = 1 - 0.5^2 = 0.75 of the way to the true
            // position.
            if(startTick<0){
                startTick = timeMilli;
            }
            int duration = 1000;
            final int dt = timeMilli - startTick;
            if (dt < duration) {
                float f = 1F - dt*1F/duration;
                f = 1F - f*f;
                px = lerp(px0, px, f);
                py = lerp(py0, py, f);
            }
        }
        final boolean started = startTick >= 0;
        if(started){

            int ox = px ^ (px/7);
            ox = (ox) & 0x01;
            int oy = (py ^ (py/7)) & 0x01;

            final boolean landed = rise == 0;
            if (landed) {
                ox = oy = 0;
                if(lineNumber==0){
                    g.setColor(palette[1]);
                }
                else if(lineNumber==1){
                    g.setColor(palette[0]);
                }
                else
                {
                    g.setColor(palette[lineNumber]);
                }
            }
            else {
                final int cv = ox + oy;
                // cv sums two pixel-parity bits, so 0, 1 or 2 picks the dark, base or light color,
                // and the size grows by up to one pixel.
                final Color color = palette[cv == 2 ? 1 : cv == 0 ? 2 : 0];
                g.setColor(color);
                black = true;
            }

            g.fillRect(px , py , w + ox, h + oy);

            if (black) {
                g.setColor(SHADOW_COLOR);
                g.drawRect(px-1, py-1 , w + ox + 1, h + oy + 1);
            }
            // Doubling offset puts rise back at the start height on the next frame, so the dot
            // falls again; only a landing after that returns false.
            if (rise > 0) {
                return true;
            }
            else if (!hasBounced) {
                hasBounced = true;
                offset *= 2;
                return true;
            }
            return false;
        }
        return true;
    }

    private final int lerp(int a, int b, float f) {
        return (int) ((a * (1F - f)) + (b * f));
    }

    @Override
    public int compareTo(Object other) {
        final Particle o = (Particle) other;
        final float a = (float) offset / (float) speed;
        final float b = (float) o.offset / (float) o.speed;
        return a < b ? -1 : a > b ? 1 : 0;
    }

}
