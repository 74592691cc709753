/*
 * Checks how ImageHolder converts and stores properties, resolves sizes and margins through chains
 * of fallback keys, makes and compares copies, and applies drawing effects, along with colour
 * parsing and the GraphicsUtil helpers. Most tests use a 4x4 red holder made with
 * ImageJobsTest.image and draw onto fresh 40x40 ARGB canvases, so pixels can be read back.
 * Properties are set both through the typed setters and straight into the map from getProperties,
 * to show what each getter does with the stored value. Application.flipEnabled is a global switch,
 * so the flip test restores it in a finally block.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageHolderTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with a holder that has
     * no properties set.
     */
    final ImageHolder holder = ImageHolder.wrap(ImageJobsTest.image(4, 4, ImageJobsTest.RED));

    static BufferedImage canvas() {
        // 40x40 is enough for the largest draw, the 31x31 caption test.
        return new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
    }

    @Test
    public void propertiesAreConvertedAndStoredBackOrFallBackToTheirDefaults() {
        holder.setInt("int", 5);
        // setInt stores the number as its string form, as the raw map lookup on the next line
        // confirms.
        assertEquals("5", holder.getString("int"));
        assertEquals("5", ImageHolder.getProperties(holder).get("int"));
        assertEquals("none", holder.getStringOr("missing", "none"));

        ImageHolder.getProperties(holder).put("text", "12");
        ImageHolder.getProperties(holder).put("word", "x");
        // getInt parses the string "12" and writes the Integer back into the map, as the next
        // check shows.
        assertEquals(12, holder.getInt("text"));
        assertEquals(Integer.valueOf(12), ImageHolder.getProperties(holder).get("text"));
        // "x" cannot be parsed, so getIntOr returns the default 7 and leaves the stored string
        // unchanged.
        assertEquals(7, holder.getIntOr("word", 7));
        assertEquals("x", ImageHolder.getProperties(holder).get("word"));

        ImageHolder.getProperties(holder).put("yes", Strings.get(752).toUpperCase());
        ImageHolder.getProperties(holder).put("char", Character.valueOf('3'));
        holder.setInt("zero", 0);
        // Truth follows the stored value: the upper-cased Strings.get(752), the number 2 and the
        // character '3' read as true, while "x" and 0 read as false, and a missing key gives the
        // default.
        assertTrue(holder.getBoolean("yes"));
        assertFalse(holder.getBooleanOr("word", true));
        assertFalse(holder.getBooleanOr("zero", true));
        holder.setInt("two", 2);
        assertTrue(holder.getBoolean("two"));
        assertTrue(holder.getBoolean("char"));
        assertTrue(holder.getBooleanOr("missing", true));
    }

    @Test
    public void sizesPaddingAndTheMarginAndHeightChains() {
        // With no size key set, resolveSize returns the requested 30 unchanged.
        assertEquals(30, holder.resolveSize(30, 100));
        holder.setInt(Strings.get(587), -10);
        // A negative value under Strings.get(587) is taken off the available size: 100 - 10 gives
        // 90, and getWidthOr returns the same.
        assertEquals(90, holder.resolveSize(30, 100));
        assertEquals(90, holder.getWidthOr(null, 100));
        holder.setInt(Strings.get(587), -200);
        // 100 - 200 would be -100, so the result is held at 0.
        assertEquals(0, holder.resolveSize(30, 100));
        holder.setInt(Strings.get(587), 30);

        // With only Strings.get(587) set, padding height, height and both vertical margins fall
        // back to the image's own height of 4, while getMarginOr returns the 30 held under key
        // 587.
        assertEquals(4, holder.getPaddingHeight(null));
        assertEquals(4, holder.getHeightOr(null, 100));
        assertEquals(4, holder.getMarginTop(null));
        assertEquals(30, holder.getMarginOr(null, 100));
        assertEquals(4, holder.getMarginBottom(null));
        holder.setInt(Strings.get(584), 6);
        holder.setInt(Strings.get(574), 8);
        // Padding height from Strings.get(584) now also feeds the bottom margin, and height from
        // Strings.get(574) feeds the top margin.
        assertEquals(6, holder.getPaddingHeight(null));
        assertEquals(8, holder.getHeightOr(null, 100));
        assertEquals(8, holder.getMarginTop(null));
        assertEquals(6, holder.getMarginBottom(null));
        holder.setInt(Strings.get(582), 9);
        holder.setInt(Strings.get(572), 11);
        holder.setInt(Strings.get(565), 13);
        holder.setInt(Strings.get(558), 15);
        // Each more specific key then overrides its fallback: 582 the height, 572 the top margin,
        // 565 the margin and 558 the bottom margin.
        assertEquals(9, holder.getHeightOr(null, 100));
        assertEquals(11, holder.getMarginTop(null));
        assertEquals(13, holder.getMarginOr(null, 100));
        assertEquals(15, holder.getMarginBottom(null));
    }

    @Test
    public void makingCopyingAndComparingHolders() {
        // of turns null into null, while wrap substitutes the image of Application.blank.
        assertNull(ImageHolder.of(null));
        assertSame(Application.blank.getImage(), ImageHolder.wrap(null).getImage());
        ImageHolder same = ImageHolder.copyOf(holder);
        // copyOf shares the image itself, and sameImage accepts either holders or a raw image,
        // with two nulls counting as the same.
        assertTrue(ImageHolder.sameImage(holder, same));
        assertTrue(ImageHolder.sameImage(holder.getImage(), same));
        assertTrue(ImageHolder.sameImage(null, null));
        assertFalse(ImageHolder.sameImage(holder, null));

        holder.setInt("kept", 1);
        ImageHolder.getProperties(holder).put(Strings.get(757), Boolean.TRUE);
        ImageHolder copy = holder.copy();
        // copy() gets a new image and keeps ordinary properties, but the entry under
        // Strings.get(757) is not carried over.
        assertFalse(ImageHolder.sameImage(holder, copy));
        assertEquals(1, copy.getInt("kept"));
        assertFalse(ImageHolder.getProperties(copy).containsKey(Strings.get(757)));
    }

    @Test
    public void theStyleColourTintsThroughTheMaskOfTheImage() {
        // Left half transparent, right half half-transparent blue.
        BufferedImage source = ImageJobsTest.image(4, 4, 0x800000ff);
        // An 8-element array of zeros with a scan width of 2 clears columns 0 and 1 on all four
        // rows.
        source.setRGB(0, 0, 2, 4, new int[8], 0, 2);
        ImageHolder tinted = ImageHolder.wrap(source);
        // The style colour is given as hex without a leading hash and takes effect through
        // applyStyle.
        ImageHolder.getProperties(tinted).put(Strings.get(705), "00ff00");
        tinted.applyStyle();
        BufferedImage image = canvas();
        tinted.drawScaled(image.getGraphics(), 0, 0, 8, 8, null);
        // Drawn at 2x, the transparent left half stays 0 at (3,3), while at (6,3) in the right
        // half both the green and blue channels are above 100.
        assertEquals(0, image.getRGB(3, 3));
        int pixel = image.getRGB(6, 3);
        assertTrue((pixel >> 8 & 0xff) > 100 && (pixel & 0xff) > 100);
    }

    @Test
    public void theOpaqueBufferCheckTakesEachPaintedSizeUntilThePictureShows() {
        BufferedImage loading = ImageJobsTest.image(4, 4, 0);
        ImageHolder clear = ImageHolder.wrap(loading);
        // Strings.get(592) switches on the check; the first 4x4 draw sees an image with no visible
        // pixel.
        clear.setInt(Strings.get(592), 1);
        clear.drawScaled(canvas().getGraphics(), 0, 0, 4, 4, null);
        loading.setRGB(0, 0, ImageJobsTest.RED);
        clear.drawScaled(canvas().getGraphics(), 0, 0, 8, 8, null);
        // After one pixel turns red, the 8x8 draw is the size kept, and getWidth reports 8.
        assertEquals(8, clear.getWidth(null));
    }

    @Test
    public void flippingNeedsBothTheSwitchAndTheKey() {
        BufferedImage source = ImageJobsTest.image(4, 4, 0xff0000ff);
        // A red column at x 0 on a blue image, so a flip shows up as red moving to the right edge.
        for (int y = 0; y < 4; y++) source.setRGB(0, y, ImageJobsTest.RED);
        ImageHolder flipped = ImageHolder.wrap(source);
        flipped.setInt(Strings.get(643), 1);
        BufferedImage image = canvas();
        // The key alone is not enough: with flipEnabled false, red stays at x 10.
        flipped.draw(image.getGraphics(), 10, 0, null);
        assertEquals(ImageJobsTest.RED, image.getRGB(10, 1));
        Application.flipEnabled = true;
        try {
            flipped.draw(image.getGraphics(), 10, 0, null);
        } finally {
            Application.flipEnabled = false;
        }
        // With both set, red lands at x 13 (10 + 3) and x 10 turns blue.
        assertEquals(ImageJobsTest.RED, image.getRGB(13, 1));
        assertEquals(0xff0000ff, image.getRGB(10, 1));
    }

    @Test
    public void theCaptionIsDrawnCentredWithItsShadow() {
        ImageHolder.getProperties(holder).put(Strings.get(650), "MM");
        BufferedImage image = canvas();
        holder.drawScaled(image.getGraphics(), 0, 0, 31, 31, null);
        // left starts at 40 so that the first white pixel found lowers it.
        int left = 40, right = 0, shadow = 0;
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 40; y++) {
                if (image.getRGB(x, y) == 0xffffffff) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
                if (image.getRGB(x, y) == 0xff000000) shadow++;
            }
        // The midpoint of the white span must lie within 1 of 16, near the middle of the 31-pixel
        // draw.
        assertEquals(16, (left + right + 1) / 2.0, 1);
        assertTrue(shadow > 0);
    }

    @Test
    public void coloursAreHexWithOrWithoutHashOrWrapper() {
        // Eight hex digits are read as ARGB, keeping alpha 0x80, and a colour name gives null.
        assertEquals(new Color(0x80102030, true), Application.parseColor("#80102030"));
        // FontFactory.parseColor accepts the hex between Strings.get(1298) and Strings.get(691).
        assertEquals(Color.red, FontFactory.parseColor(Strings.get(1298) + "ff0000" + Strings.get(691)));
        assertNull(Application.parseColor("red"));
    }

    @Test
    public void graphicsHelpers() {
        Graphics2D g = (Graphics2D) canvas().getGraphics();
        GraphicsUtil.setAlpha(g, 0.5f);
        assertEquals(0.5f, GraphicsUtil.getAlpha(g), 0);
        // Graphics from a fresh BufferedImage starts without antialiasing.
        assertFalse(GraphicsUtil.isAntialiasing(g));
        GraphicsUtil.setAntialiasing(g, true);
        GraphicsUtil.setInterpolationQuality(g, true);
        assertTrue(GraphicsUtil.isAntialiasing(g));
        assertEquals(RenderingHints.VALUE_INTERPOLATION_BILINEAR, g.getRenderingHint(RenderingHints.KEY_INTERPOLATION));
        GraphicsUtil.setInterpolationQuality(g, false);
        assertEquals(RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR, g.getRenderingHint(RenderingHints.KEY_INTERPOLATION));

        g.translate(10.7, -3.9);
        // getTranslation truncates toward zero: 10.7 becomes 10 and -3.9 becomes -3.
        assertEquals(new Point(10, -3), GraphicsUtil.getTranslation(g));
        GraphicsUtil.scale(g, 2, 2);
        assertEquals(2.0, g.getTransform().getScaleX(), 0);

        java.awt.Component component = new java.awt.Component() {};
        MouseWheelListener listener = e -> { };
        component.addMouseWheelListener(listener);
        // The helper returns listeners in the order they were added, so the single listener is at
        // index 0.
        assertSame(listener, GraphicsUtil.getMouseWheelListeners(component)[0]);
        GraphicsUtil.removeMouseWheelListener(component, listener);
        assertEquals(0, GraphicsUtil.getMouseWheelListeners(component).length);
    }
}
