/*
 * Checks OverlayPanel, ShimmerTextEffect, Particle, LzwEncoder and TrackingCardLayout. The Panel
 * subclass logs every painting hook, resize and repaint call into the shared log, and its
 * controller logs dispatched commands, so a test can check the order in which OverlayPanel drives
 * them. Particle tests set private fields through reflection and then find where a particle drew
 * by scanning the opaque pixels of a shifted picture. The shimmer test waits on the wall clock for
 * the right phase, so it can take several seconds to run.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class LibraryPartsTest {
    final Application app = new Application();
    final Vector log = new Vector();

    class Panel extends OverlayPanel {
        Panel(AppWindow window) {
            // The controller returns the given window and logs each command that reaches dispatch.
            super(new Controller2() {
                public AppWindow getWindow() {
                    return window;
                }

                public void dispatch(String command, boolean p1, boolean p2) {
                    log.addElement("dispatch " + command);
                }
            }, app, new Hashtable());
        }

        protected void paintBackground(Graphics g, int width, int height, ImageObserver observer) {
            log.addElement("background");
        }

        protected void onResize(int widthOld, int heightOld, int width, int height) {
            // The canvas width is logged too, showing the canvas has its new size by the time
            // onResize runs.
            log.addElement("resize " + widthOld + "x" + heightOld + " " + width + "x" + height + " " + canvas.getWidth());
        }

        protected void paintForeground(Graphics g, int width, int height, ImageObserver observer) {
            log.addElement("foreground");
            g.setColor(Color.red);
            // Filling red shows that the foreground reached the buffer.
            g.fillRect(0, 0, width, height);
        }

        protected void paintOverlay(Graphics g, int width, int height, ImageObserver observer) {
            log.addElement("overlay");
        }

        public void repaint(long time, int x, int y, int width, int height) {
            // Recording the request instead of scheduling a repaint keeps frames from running on
            // their own.
            log.addElement("next frame");
        }
    }

    @Test
    public void theOverlayPanelShowsItsCanvasAndPaintsFramesUntilFinished() {
        AppWindow window = new AppWindow(app, "main");
        Panel panel = new Panel(window);
        // Making the panel puts a ViewAdapter first in window.root, and setLevel is passed on to
        // root.level.
        assertTrue(window.root.getComponent(0) instanceof ViewAdapter);
        panel.setLevel(5);
        assertEquals(5, window.root.level);

        panel.setSize(30, 20);
        panel.setBuffered(true);
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
        panel.paint(image.getGraphics());
        assertEquals(0xffff0000, image.getRGB(29, 19));
        // The first paint resizes, draws the three layers and asks for a next frame; paintFrame
        // draws them again and returns false; after markFinished the paint draws them with no new
        // frame request.
        assertFalse(panel.paintFrame(image.getGraphics(), 0, 0, 30, 20, null));
        panel.markFinished();
        panel.paint(image.getGraphics());
        assertEquals(Arrays.asList("resize 0x0 30x20 30", "background", "foreground", "overlay", "next frame",
                "background", "foreground", "overlay", "background", "foreground", "overlay"), log);

        log.clear();
        // Only the command starting with Strings.get(689) is dispatched, with the prefix kept;
        // plain "go" is dropped.
        panel.actionPerformed(new ActionEvent(this, 0, Strings.get(689) + "go"));
        panel.actionPerformed(new ActionEvent(this, 0, "go"));
        assertEquals(Arrays.asList("dispatch " + Strings.get(689) + "go"), log);
    }

    @Test
    public void theShimmerBandIsDrawnInTheFirstHalfOfEachTenSecondsOnly() throws Exception {
        ShimmerTextEffect effect = new ShimmerTextEffect(app);
        for (int half = 0; half < 2; half++) {
            // The band crosses the text while the phase is between 1500 and 3500.
            long phase;
            while ((phase = System.currentTimeMillis() % 10000 - 5000 * half) < 1500 || phase > 3500) Thread.sleep(20);
            BufferedImage image = new BufferedImage(100, 30, BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.getGraphics();
            Font font = new Font(Font.DIALOG, Font.BOLD, 20);
            g.setFont(font);
            g.setColor(Color.blue);
            // A clip, colour and font are set so the test can see that drawShimmer restores them.
            g.setClip(0, 0, 90, 30);
            effect.drawShimmer(g, null, "MMMMMMMM", 20, 0, 20, new Rectangle(0, 0, 100, 30), 0, 20);
            int drawn = 0;
            for (int x = 0; x < 100; x++)
                for (int y = 0; y < 30; y++) if (image.getRGB(x, y) != 0) drawn++;
            // Pixels appear only in the first half of the cycle.
            assertEquals(half == 0, drawn > 0);
            assertEquals(Color.blue, g.getColor());
            assertEquals(font, g.getFont());
            assertEquals(new Rectangle(0, 0, 90, 30), g.getClipBounds());
        }
    }

    static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField reaches the private fields of Particle, and setAccessible allows them
        // to be written.
        Field field = Particle.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Particle particle(int offset, int speed) throws Exception {
        Particle particle = new Particle(0);
        set(particle, "offset", offset);
        set(particle, "speed", speed);
        return particle;
    }

    @Test
    public void drawDotColoursByLine() throws Exception {
        // Each palette: base, light, dark.
        int[][] palettes = { { 0xff0000, 0xff9494, 0xb20000 }, { 0x00aaed, 0x94dbf7, 0x0076a5 },
                { 0xffff00, 0xffff94, 0xb2b200 }, { 0x32dc00, 0xa9f094, 0x239a00 }, { 0x9100ff, 0xd194ff, 0x6400b2 } };
        Particle particle = new Particle(0);
        int[] colours = new int[3];
        // Only the line index changes between the three draws.
        for (int line = 0; line < 3; line++) {
            BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            particle.drawDot(image.getGraphics(), 3, 5, 60, 80, 0, line);
            colours[line] = image.getRGB(36, 68) & 0xffffff;
            assertEquals(colours[line], image.getRGB(37, 69) & 0xffffff);
        }
        // Single-element arrays so the lambda can capture them as effectively final values.
        int[] light = { colours[0] }, base = { colours[1] };
        assertTrue(Arrays.stream(palettes).anyMatch(p -> p[0] == base[0] && p[1] == light[0] && p[2] == colours[2]));
    }

    /**
     * Where drawBouncing drew, in a picture shifted 100 right and 50 down; null when it drew nothing.
     */
    static Rectangle bounce(Particle particle, int time, boolean[] more) {
        // 600x1100 holds the 300x1000 area after the 100,50 shift, with room for positions off its
        // sides such as x -50 or 350.
        BufferedImage image = new BufferedImage(600, 1100, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.translate(100, 50);
        more[0] = particle.drawBouncing(g, 0, 0, 300, 1000, time, 2);
        Rectangle drawn = null;
        for (int x = 0; x < 600; x++)
            for (int y = 0; y < 1100; y++)
                if (image.getRGB(x, y) >>> 24 == 255) {
                    Rectangle pixel = new Rectangle(x - 100, y - 50, 1, 1);
                    drawn = drawn == null ? pixel : drawn.union(pixel);
                }
        return drawn;
    }

    @Test
    public void aBouncingParticleEntersFromItsSideLandsJumpsAndLandsAgain() throws Exception {
        Particle particle = particle(1000, 100);
        Field field = Particle.class.getDeclaredField("colorIndex");
        field.setAccessible(true);
        int colour = field.getInt(particle);
        // An odd colorIndex enters from x -50, an even one from x 350; bands are 200 apart per
        // pair, odd ones 100 lower, so colour 3 starts at (-50, 300).
        int sideX = colour % 2 == 1 ? -50 : 350, bandY = 200 * (colour / 2) + (colour % 2 == 1 ? 100 : 0);
        boolean[] more = new boolean[1];

        // At time 0 nothing is drawn, but more reports that the animation is still running.
        assertNull(bounce(particle, 0, more));
        assertTrue(more[0]);
        int time = 0;
        Rectangle drawn;
        while ((drawn = bounce(particle, time, more)) == null) time += 50;
        assertEquals(new Point(sideX, bandY), drawn.getLocation());
        drawn = bounce(particle, time + 500, more);
        // 500 ms later it is more than 50 pixels closer to the centre x 150 than where it started.
        assertTrue(Math.abs(drawn.x - 150) < Math.abs(sideX - 150) - 50);

        // At 10000 it lies as a 2x2 dot whose bottom is the area's edge: 998 + 2 = 1000.
        assertEquals(new Rectangle(150, 998, 2, 2), bounce(particle, 10000, more));
        assertTrue(more[0]);
        // At 10100 it is near the top after its jump, and still running.
        assertTrue(bounce(particle, 10100, more).y < 100);
        assertTrue(more[0]);
        assertEquals(new Rectangle(150, 998, 2, 2), bounce(particle, 20000, more));
        // At 20000 it has landed again and more turns false.
        assertFalse(more[0]);
    }

    @Test
    public void particlesSortByLandingTime() throws Exception {
        Particle late = particle(1200, 120), early = particle(1000, 125), same = particle(600, 60);
        Vector particles = new Vector(Arrays.asList(late, early));
        java.util.Collections.sort(particles);
        assertEquals(Arrays.asList(early, late), particles);
        // The checks fit an order by offset divided by speed: 1000/125 = 8 comes before 1200/120 =
        // 10, and 600/60 = 10 compares equal.
        assertEquals(0, late.compareTo(same));
    }

    // a: 2 bits (00), b: 2 bits (01), ab: 3 bits (100), the clear code: 3 bits (101), ba: 9 bits
    // (110000000). Codes go out least significant bit first, reversed: 0, 2, 1, 5 and 3.
    static final String DICTIONARY = "\2a\2b\30ab\55" + Strings.get(20845) + "\u00ff\1\11ba";

    @Test
    public void theEncoderWritesTheLongestMatchesAndPadsTheLastByte() {
        LzwEncoder encoder = new LzwEncoder(DICTIONARY);
        // a then ab: 00 100, padded with the start of the 9-bit code: 110.
        assertArrayEquals(new byte[] { 100 }, encoder.encode("aab", 0));
        // ba in 9 bits, padded with 7 bits.
        assertArrayEquals(new byte[] { 3, 6 }, encoder.encode("ba", 0));
        // ab, then z as the clear code and z in 16 bits, and 2 bits of padding.
        assertArrayEquals(new byte[] { (byte) 0xa9, 0x1e, (byte) 0xc0 }, encoder.encode("abz", 4));
        // Each "abz" costs 3 + 3 + 16 = 22 bits, so 22 + 22 + 3 = 47 bits round up to 6 bytes.
        assertEquals(6, encoder.encode("abzabzab", 0).length);
    }

    @Test(expected = RuntimeException.class)
    public void aRepeatedEntryThrows() {
        // The same string "a" appearing twice in the dictionary is rejected.
        new LzwEncoder("\2a\2a");
    }

    @Test
    public void theCurrentCardIsTheFirstAddedThenTheShownOne() {
        Container deck = new Container();
        TrackingCardLayout layout = new TrackingCardLayout();
        deck.setLayout(layout);
        deck.add(new Component() {}, "first");
        deck.add(new Component() {}, "second");
        // The first card added is current until another is shown.
        assertEquals("first", layout.getCurrentCard());
        layout.show(deck, "second");
        assertEquals("second", layout.getCurrentCard());
        // next wraps from the last card back to the first.
        layout.next(deck);
        assertEquals("first", layout.getCurrentCard());
        deck.remove(0);
        // Removing the current first card makes "second" current.
        assertEquals("second", layout.getCurrentCard());

        TrackingCardLayout numbered = new TrackingCardLayout();
        try {
            // Whether or not CardLayout refuses the Integer constraint, the layout reports its
            // string form "7".
            numbered.addLayoutComponent(new Component() {}, Integer.valueOf(7));
        } catch (IllegalArgumentException refusedByCardLayout) {
        }
        assertEquals("7", numbered.getCurrentCard());
    }
}
