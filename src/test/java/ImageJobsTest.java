/*
 * Checks BorderedImage nine-cell skins, ComponentOffsetPainter and PaintCanvas, and provides image
 * helpers that the other tests share. Before each test, settings point "images" at a temporary
 * folder, a new Application is made and the BorderedImage cache is cleared, so skins are loaded
 * from this test's files alone. A test writes 4x4 PNG cells to the path BorderedImage reads, sets
 * skin keys in Application.settings, paints into a buffer and reads one pixel per cell. Every cell
 * has its own colour from color(cell), so a wrong pixel shows which cell ended up where.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageJobsTest {
    // The state names of the cells 1, 2, 4, ... 256, row by row.
    static final int[] STATES = { 1141, 1144, 1147, 1150, 1153, 1156, 1164, 1172, 1180 };
    // A point inside each cell of a 20x20 skin of 4x4 cells.
    static final int[][] POINTS = { { 1, 1 }, { 10, 1 }, { 18, 1 }, { 1, 10 }, { 10, 10 }, { 18, 10 }, { 1, 18 }, { 10, 18 }, { 18, 18 } };
    static final int RED = 0xffff0000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void skins() {
        // Set before the Application is made; clearing the cache drops skins built by earlier
        // tests.
        Application.settings.setProperty("images", folder.getRoot().getPath());
        new Application();
        BorderedImage.clearCache();
    }

    static int color(int cell) {
        // The red channel grows by 20 per cell and blue is fixed at 0x40: cell 0 gives 0xff140040
        // and cell 8 gives 0xffb40040, so all nine differ.
        return 0xff000000 | ((cell + 1) * 20) << 16 | 0x40;
    }

    static BufferedImage image(int width, int height, int argb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) image.setRGB(x, y, argb);
        return image;
    }

    static void set(String skin, int key, String value) {
        // Skin keys are stored as the skin name, a dot, then the key string.
        Application.settings.setProperty(skin + "." + Strings.get(key), value);
    }

    // The cell's file, named as BorderedImage builds its path.
    void writeCell(String base, int cell, String suffix, BufferedImage image) throws Exception {
        String path = Strings.get(450) + Strings.get(1352) + Strings.get(689) + base + Strings.get(886)
                + Strings.get(STATES[cell]) + Strings.get(1228) + suffix;
        ImageIO.write(image, "png", new File(folder.getRoot(), path));
    }

    void writeSkin(String base) throws Exception {
        // All nine cells use the suffix Strings.get(1258).
        for (int cell = 0; cell < 9; cell++) writeCell(base, cell, Strings.get(1258), image(4, 4, color(cell)));
    }

    static BufferedImage paint(String skin, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        BorderedImage.get(skin).paint(image.getGraphics(), 0, 0, width, height, null, null);
        return image;
    }

    static void assertCells(BufferedImage image, int... cells) {
        // Comparing hex strings makes a failure print readable colours.
        for (int i = 0; i < 9; i++)
            assertEquals("cell " + i, Integer.toHexString(color(cells[i])), Integer.toHexString(image.getRGB(POINTS[i][0], POINTS[i][1])));
    }

    @Test
    public void aSkinPaintsItsNineCellsStretched() throws Exception {
        writeSkin("nine");
        // With 4x4 corners on a 20x20 area, each point in POINTS falls inside a different cell.
        assertCells(paint("nine.skin", 20, 20), 0, 1, 2, 3, 4, 5, 6, 7, 8);
    }

    @Test
    public void theTileKeyRepeatsCellsAndCropsTheLast() throws Exception {
        writeSkin("tiled");
        BufferedImage top = image(4, 4, color(1));
        for (int y = 0; y < 4; y++) top.setRGB(0, y, RED);
        // The top-edge cell gets a red column at x 0, so each repeated tile shows red where it
        // starts.
        writeCell("tiled", 1, Strings.get(1258), top);
        set("tiled.skin", 1123, "1");
        // The top edge spans x 4 to 17: tiles at 4, 8, 12 and 16, the last cropped to 2 pixels.
        BufferedImage image = paint("tiled.skin", 22, 20);
        for (int x = 4; x < 18; x++) assertEquals("x " + x, x % 4 == 0 ? RED : color(1), image.getRGB(x, 1));
        // x 18 is already the top-right corner, so the cropped tile stops at 17.
        assertEquals(color(2), image.getRGB(18, 1));
    }

    @Test
    public void aCellMaskedOutLeavesItsSpaceToItsNeighbours() throws Exception {
        writeSkin("masked");
        set("masked.skin", 1279, "510");
        // Top-left is gone; the left edge, drawn after the top one, starts at 0.
        assertCells(paint("masked.skin", 20, 20), 3, 1, 2, 3, 4, 5, 6, 7, 8);
    }

    @Test
    public void theBackgroundFillsBeneathTheImagesAtItsAlpha() throws Exception {
        writeSkin("back");
        // The centre cell is fully transparent, so only the background shows there.
        writeCell("back", 4, Strings.get(1258), image(4, 4, 0));
        set("back.skin", 1290, "000000");
        set("back.skin", 1300, "128");
        BufferedImage image = paint("back.skin", 20, 20);
        assertEquals(color(0), image.getRGB(1, 1));
        // The corner keeps its own colour, while the centre is black at alpha 0x80, the 128 set
        // under Strings.get(1300).
        assertEquals(0x80000000, image.getRGB(10, 10));
    }

    @Test
    public void theFlagsChooseTheOnOrOffSuffixOfEachCell() throws Exception {
        set("flags.skin", 1221, "2");
        set("flags.skin", 1246, "on");
        set("flags.skin", 1230, "off");
        // Only cell 1 has an "on" file; flags 2 is bit 2 of the 1, 2, 4 numbering, which is the
        // second cell, so every cell still finds its file.
        for (int cell = 0; cell < 9; cell++) writeCell("flags", cell, cell == 1 ? "on" : "off", image(4, 4, color(cell)));
        assertCells(paint("flags.skin", 20, 20), 0, 1, 2, 3, 4, 5, 6, 7, 8);
    }

    @Test
    public void keysForVisibilityFontSizeTitleParentAndTheCache() {
        set("keys.skin", 1269, "0");
        set("keys.skin", 1262, "20");
        set("keys.skin", 546, "2024");
        set("keys.skin", 552, "1");
        BorderedImage keyed = BorderedImage.get("keys.skin"), plain = BorderedImage.get("plain.skin");
        assertFalse(keyed.isVisible());
        assertEquals(20, keyed.getFontSize());
        assertEquals("2024", keyed.getTitle());
        // A skin with no keys is visible, uses font size 12 and has no title.
        assertTrue(plain.isVisible());
        assertEquals(12, plain.getFontSize());
        assertNull(plain.getTitle());

        // getParent returns the same object each time, a parent is its own parent, and a skin
        // without key 552 is its own parent.
        BorderedImage parent = keyed.getParent();
        assertNotSame(keyed, parent);
        assertSame(parent, keyed.getParent());
        assertSame(parent, parent.getParent());
        assertSame(plain, plain.getParent());

        assertSame(keyed, BorderedImage.get("keys.skin"));
        BorderedImage.clearCache();
        // After clearCache the same name builds a new instance.
        assertNotSame(keyed, BorderedImage.get("keys.skin"));
    }

    @Test
    public void theOffsetPainterFollowsItsComponentAndSwitchesSkins() throws Exception {
        // Only the centre cell is written, so the painted span is that one stretched colour.
        writeCell("one", 4, Strings.get(1258), image(4, 4, color(4)));
        writeCell("two", 4, Strings.get(1258), image(4, 4, color(5)));
        Component component = new Component() {};
        // The painter's rectangle is x 10 width 50 while the component is at x 100 width 80.
        component.setBounds(100, 0, 80, 20);
        ComponentOffsetPainter painter = new ComponentOffsetPainter(BorderedImage.get("one.skin"), new Rectangle(10, 0, 50, 20), component);
        // The example of its comment: x 40, width 70.
        component.setBounds(130, 0, 100, 20);
        BufferedImage image = new BufferedImage(200, 20, BufferedImage.TYPE_INT_ARGB);
        painter.paintInto(image.getGraphics(), new Rectangle(0, 0, 200, 20), null);
        // The drawn span 40 to 109 matches the rectangle's 10 shifted by the component's move of
        // 30, and its 50 widened by the component's growth of 20.
        assertEquals(0, image.getRGB(39, 5));
        assertEquals(color(4), image.getRGB(40, 5));
        assertEquals(color(4), image.getRGB(109, 5));
        assertEquals(0, image.getRGB(110, 5));

        // The skin is switched by name; the next paint shows skin two's centre colour in the same
        // place.
        painter.setPainter("two.skin", -1);
        painter.paintInto(image.getGraphics(), new Rectangle(0, 0, 200, 20), null);
        assertEquals(color(5), image.getRGB(40, 5));
    }

    @Test
    public void thePaintCanvasPaintsThroughItsPainterBetweenTheGuardsAndDoesNotClear() {
        // The guard logs false before the painter runs and true after it.
        Vector log = new Vector();
        PaintCanvas canvas = new PaintCanvas((g, bounds, observer) -> {
            log.addElement("paint");
            g.setColor(Color.red);
            g.fillRect(0, 0, 2, 2);
        }, (component, complete) -> log.addElement(complete));
        BufferedImage image = image(4, 4, 0xff00ff00);
        canvas.update(image.getGraphics());
        assertEquals("[false, paint, true]", log.toString());
        assertEquals(RED, image.getRGB(1, 1));
        // Only the 2x2 corner was painted and update did not clear, so the green fill remains at
        // (3,3).
        assertEquals(0xff00ff00, image.getRGB(3, 3));
    }
}
