/*
 * Builds and caches nine-piece border painters keyed by full name; the text after the first dot of
 * that name selects a property set, and the constructor derives one image path from it for each
 * corner, edge and the center. Instances live in a static table filled by getOrCreate, and each
 * new instance also creates its parent variant (the same name under the Strings.get(552) prefix)
 * when its properties ask for one. paint resolves the nine paths through the shared image cache
 * and sizes the frame from the image dimensions. It then fills the background, stretches or tiles
 * the center and edges, and draws the corners last. setImageCache must run before any instance is
 * built, because the constructor already loads images.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class BorderedImage implements BorderPainter
{
    /**
     * Shared source for piece images; it stays null until setImageCache is called, so loadImage
     * throws for any instance built before that.
     */
    private static Environment imageCache;
    /**
     * Instances by full name; entries stay until clearCache empties the table.
     */
    private static Hashtable instances;
    private final String openTag;
    private String baseName;
    /**
     * Bitmask with one bit per piece, from 1 for top-left to 256 for bottom-right, so 511 covers
     * all nine; a set bit gives that piece's path suffixOn instead of suffixOff.
     */
    private final int flags;
    /**
     * Pieces whose bit is clear here get the fixed path Strings.get(1183) instead of a built one.
     */
    private final int visibleMask;
    private int textSize;
    private boolean visible;
    private final String suffixOff;
    private final String suffixOn;
    /**
     * Property set for the full name plus a trailing dot; null when the name has no dot, so every
     * getter then returns its default.
     */
    private Hashtable props;
    /**
     * Resolved image path for each piece, built once in the constructor and read by paint and
     * collectImages.
     */
    private String cornerTopLeft;
    private String edgeTop;
    private String cornerTopRight;
    private String edgeLeft;
    private String center;
    private String edgeRight;
    private String cornerBottomLeft;
    private String edgeBottom;
    private String cornerBottomRight;
    private final String fullName;
    private final String name;
    private Color background;
    /**
     * Passed to FontFactory.fillBackground with the background color; 0 unless the
     * Strings.get(1300) property sets it.
     */
    private int backgroundAlpha;

    public static void setImageCache(final Environment env) {
        BorderedImage.imageCache = env;
    }
    
    public static BorderedImage get(final String fullName) {
        return get(fullName, -1);
    }
    
    public static BorderedImage getOrCreate(final String fullName, final int flagsOverride, final String context) {
        // The new instance is put in the table before getParent runs, and the parent that
        // getParent returns is not kept here.
        BorderedImage img = (BorderedImage)BorderedImage.instances.get(fullName);
        if (img == null) {
            img = new BorderedImage(context, fullName, flagsOverride);
            BorderedImage.instances.put(fullName, img);
            img.getParent();
        }
        return img;
    }
    
    public BorderedImage getParent() {
        // A name that already carries the Strings.get(552) prefix returns itself, so the chain
        // stops after one level: the prefixed variant's own getParent yields that variant.
        return (this.hasParent() && !this.fullName.startsWith(Strings.get(552))) ? getOrCreate(Strings.get(552) + this.fullName, this.flags, this.name) : this;
    }
    
    public static void clearCache() {
        BorderedImage.instances.clear();
    }
    
    public static BorderedImage get(final String fullName, final int flagsOverride) {
        return getOrCreate(fullName, flagsOverride, Strings.get(1352));
    }
    
    private BorderedImage(final String context, final String fullName, final int flagsIn) {
        super();
        this.textSize = 12;
        this.visible = true;
        this.background = null;
        this.backgroundAlpha = 0;
        this.name = context;
        this.fullName = fullName;
        // Runs first because it loads props, which every getInt and getString call below reads.
        this.setBaseName(fullName);
        this.openTag = Strings.get(450) + this.getString(Strings.get(1216), context) + Strings.get(689);
        // -1 means the mask is read from properties, defaulting to 511 so that every piece uses
        // suffixOn.
        this.flags = ((flagsIn == -1) ? this.getInt(Strings.get(1221), 511) : flagsIn);
        this.suffixOff = Strings.get(1228) + this.getString(Strings.get(1230), Strings.get(1242));
        this.suffixOn = Strings.get(1228) + this.getString(Strings.get(1246), Strings.get(1258));
        this.textSize = this.getInt(Strings.get(1262), this.textSize);
        // Only the value 1 counts as visible; 0, 2 or any other value hides.
        this.visible = (this.getInt(Strings.get(1269), 1) == 1);
        this.visibleMask = this.getInt(Strings.get(1279), 511);
        final String bg = this.getString(Strings.get(1290), null);
        if (bg != null) {
            String wrapped = bg.trim();
            // A one-character value is passed through unwrapped; otherwise the trimmed text gets
            // the Strings.get(1298) prefix and the Strings.get(691) suffix only where each is
            // missing, so an already-wrapped value is not doubled.
            if (wrapped.length() != 1 && !wrapped.startsWith(Strings.get(1298))) {
                wrapped = Strings.get(1298) + wrapped;
            }
            if (wrapped.length() != 1 && !wrapped.endsWith(Strings.get(691))) {
                wrapped += Strings.get(691);
            }
            this.background = FontFactory.parseColor(wrapped);
        }
        this.backgroundAlpha = this.getInt(Strings.get(1300), 0);
        // When props holds the Strings.get(1314) key, all nine pieces share the single path
        // Strings.get(1323) and no per-piece paths are built.
        if (this.props != null && this.props.containsKey(Strings.get(1314))) {
            this.cornerBottomLeft = (this.cornerBottomRight = (this.cornerTopRight = (this.cornerTopLeft = Strings.get(1323))));
            this.edgeBottom = (this.edgeTop = (this.center = (this.edgeRight = (this.edgeLeft = Strings.get(1323)))));
        }
        else {
            // Each buildPath call reads openTag, baseName, flags, both suffixes and visibleMask,
            // so these calls must stay after those assignments.
            this.cornerTopLeft = this.buildPath(1);
            this.edgeTop = this.buildPath(2);
            this.cornerTopRight = this.buildPath(4);
            this.edgeLeft = this.buildPath(8);
            this.center = this.buildPath(16);
            this.edgeRight = this.buildPath(32);
            this.cornerBottomLeft = this.buildPath(64);
            this.edgeBottom = this.buildPath(128);
            this.cornerBottomRight = this.buildPath(256);
        }
        // Requests every piece from imageCache once; the set is thrown away.
        this.collectImages(new HashSet());
    }
    
    private final void setBaseName(final String name) {
        // For "frame.blue", baseName is "frame" and props are loaded for "frame.blue.".
        // Without a dot, props stays null and every getter returns its default.
        final int propOffset = name.indexOf('.');
        if (propOffset < 0) {
            this.baseName = name;
        }
        else {
            this.baseName = name.substring(0, propOffset);
            this.props = Application.getProperties(name + '.');
        }
    }
    
    public int getInt(final String propName, final int defaultValue) {
        // The cast expects numeric properties to be stored as Integer; a value of any other type
        // throws ClassCastException.
        return (this.props != null && this.props.containsKey(propName)) ? ((Integer)this.props.get(propName)).intValue() : defaultValue;
    }
    
    public String getString(final String propName, final String defaultValue) {
        // Any stored value goes through String.valueOf, so non-string values come back as their
        // text.
        return (this.props != null && this.props.containsKey(propName)) ? String.valueOf(this.props.get(propName)) : defaultValue;
    }
    
    private final String buildPath(final int flag) {
        if ((this.visibleMask & flag) == 0) {
            return Strings.get(1183);
        }
        // A piece is muted when its bit is set in the integer property Strings.get(705).
        final boolean muted = (this.getInt(Strings.get(705), 0) & flag) != 0;
        String color = null;
        if (muted) {
            color = this.getString(Strings.get(1185), null);
            // A leading Strings.get(656) is removed by dropping exactly the first character.
            if (color != null && color.startsWith(Strings.get(656))) {
                color = color.substring(1);
            }
        }
        // The path is openTag, baseName, a separator, the piece name, a color part only when the
        // piece is muted and has a color, then the on or off suffix; for example, flag 4 ends in
        // suffixOn with flags 511 and in suffixOff with flags 3.
        return this.openTag + this.baseName + Strings.get(886) + this.stateName(flag) + ((muted && color != null) ? Strings.get(1203) + color : "") + (((this.flags & flag) != 0) ? this.suffixOn : this.suffixOff);
    }
    
    private final String stateName(final int flag) {
        // Only the three bottom pieces (64, 128 and 256) have alternate names, which are chosen
        // when the integer property Strings.get(1130) is positive.
        final boolean alternateNames = this.getInt(Strings.get(1130), 0) > 0;
        switch (flag) {
            case 1: {
                return Strings.get(1141);
            }
            case 2: {
                return Strings.get(1144);
            }
            case 4: {
                return Strings.get(1147);
            }
            case 8: {
                return Strings.get(1150);
            }
            case 16: {
                return Strings.get(1153);
            }
            case 32: {
                return Strings.get(1156);
            }
            case 64: {
                return alternateNames ? Strings.get(1159) : Strings.get(1164);
            }
            case 128: {
                return alternateNames ? Strings.get(1167) : Strings.get(1172);
            }
            case 256: {
                return alternateNames ? Strings.get(1175) : Strings.get(1180);
            }
            default: {
                // Reached only for a value that is not one of the nine single-bit flags.
                return null;
            }
        }
    }
    
    private final ImageHolder loadImage(final String path, final ImageObserver waiter, final Component comp) {
        final ImageHolder cached = BorderedImage.imageCache.getImage(path, comp);
        // The cache's EMPTY marker becomes null, which widthOf, heightOf, drawImage and drawTiled
        // treat as an absent piece of size zero.
        final ImageHolder img = (cached == ImageHolder.EMPTY) ? null : cached;
        if (img != null && waiter instanceof ImageTracker) {
            ((ImageTracker)waiter).track(img);
        }
        return img;
    }
    
    public void paint(final Graphics g, final int specx, final int specy, final int specw, final int spech, final ImageObserver waiter, final Component comp) {
        // Property offsets shift and grow the given area; for example, specw 100 with a
        // Strings.get(587) value of 4 gives w 104.
        final int x = specx + this.getInt(Strings.get(1117), 0);
        final int y = specy + this.getInt(Strings.get(1120), 0);
        final int w = specw + this.getInt(Strings.get(587), 0);
        final int h = spech + this.getInt(Strings.get(584), 0);
        // w and h serve only as defaults; explicit Strings.get(582) and Strings.get(572) values
        // replace them entirely.
        final int renderWidth = this.getInt(Strings.get(582), w);
        final int renderHeight = this.getInt(Strings.get(572), h);
        final ImageHolder corner_tl = this.loadImage(this.cornerTopLeft, waiter, comp);
        final ImageHolder edge_t = this.loadImage(this.edgeTop, waiter, comp);
        final ImageHolder corner_tr = this.loadImage(this.cornerTopRight, waiter, comp);
        final ImageHolder edge_r = this.loadImage(this.edgeRight, waiter, comp);
        final ImageHolder corner_br = this.loadImage(this.cornerBottomRight, waiter, comp);
        final ImageHolder edge_b = this.loadImage(this.edgeBottom, waiter, comp);
        final ImageHolder corner_bl = this.loadImage(this.cornerBottomLeft, waiter, comp);
        final ImageHolder edge_l = this.loadImage(this.edgeLeft, waiter, comp);
        final ImageHolder centerImage = this.loadImage(this.center, waiter, comp);
        final int width_tl = this.widthOf(corner_tl, waiter);
        final int height_tl = this.heightOf(corner_tl, waiter);
        final int height_t = this.heightOf(edge_t, waiter);
        final int width_tr = this.widthOf(corner_tr, waiter);
        final int height_tr = this.heightOf(corner_tr, waiter);
        final int width_r = this.widthOf(edge_r, waiter);
        final int width_br = this.widthOf(corner_br, waiter);
        final int height_br = this.heightOf(corner_br, waiter);
        final int height_b = this.heightOf(edge_b, waiter);
        final int width_bl = this.widthOf(corner_bl, waiter);
        final int height_bl = this.heightOf(corner_bl, waiter);
        final int width_l = this.widthOf(edge_l, waiter);
        final boolean tile = this.getInt(Strings.get(1123), 0) != 0;
        if (this.background != null) {
            FontFactory.fillBackground(g, this.background, this.background, x, y, renderWidth, renderHeight, this.backgroundAlpha);
        }
        // The center spans from the top-left corner to the bottom-right corner; for example,
        // renderWidth 100 with a 10-wide top-left and a 12-wide bottom-right corner gives a
        // 78-wide center starting at x + 10.
        this.drawTiled(g, waiter, centerImage, x + width_tl, y + height_tl, renderWidth - width_tl - width_br, renderHeight - height_tl - height_br, tile);
        this.drawTiled(g, waiter, edge_t, x + width_tl, y, renderWidth - width_tl - width_tr, height_t, tile);
        // Right and bottom pieces are placed inward from the far side, so their own width or
        // height sets their offset.
        this.drawTiled(g, waiter, edge_r, x + renderWidth - width_r, y + height_tr, width_r, renderHeight - height_tr - height_br, tile);
        this.drawTiled(g, waiter, edge_b, x + width_bl, y + renderHeight - height_b, renderWidth - width_bl - width_br, height_b, tile);
        this.drawTiled(g, waiter, edge_l, x, y + height_tl, width_l, renderHeight - height_tl - height_bl, tile);
        // Corners are drawn after edges and center so they sit on top.
        this.drawImage(g, waiter, corner_tl, x, y);
        this.drawImage(g, waiter, corner_tr, x + renderWidth - width_tr, y);
        this.drawImage(g, waiter, corner_bl, x, y + renderHeight - height_bl);
        this.drawImage(g, waiter, corner_br, x + renderWidth - width_br, y + renderHeight - height_br);
    }
    
    private final int heightOf(final ImageHolder img, final ImageObserver obs) {
        return (img == null) ? 0 : img.getHeight(obs);
    }
    
    private final int widthOf(final ImageHolder img, final ImageObserver obs) {
        return (img == null) ? 0 : img.getWidth(obs);
    }
    
    private final void drawImage(final Graphics g, final ImageObserver waiter, final ImageHolder img, final int x, final int y) {
        if (img != null) {
            img.draw(g, x, y, waiter);
        }
    }
    
    private final void drawTiled(final Graphics g, final ImageObserver waiter, final ImageHolder tile, final int x, final int y, final int w, final int h, final boolean repeat) {
        // A nonpositive area, such as when the corners are wider than the frame, draws nothing.
        if (tile == null || w <= 0 || h <= 0) {
            return;
        }
        final int width = tile.getWidth(waiter);
        final int height = tile.getHeight(waiter);
        // An image whose size is still unknown reports -1; with a nonpositive step the tiling
        // loops below would never advance.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (!repeat) {
            tile.drawScaled(g, x, y, w, h, waiter);
        }
        else {
            // only the first tile is drawn with the observer attached
            boolean initialDraw = true;
            for (int dy = y; dy < y + h; dy += height) {
                for (int dx = x; dx < x + w; dx += width) {
                    // The last tile in a row or column is cropped from the image's top-left rather
                    // than scaled; for example, w 25 with 10-wide tiles draws at x, x + 10 and x +
                    // 20, and the last tile is only 5 wide.
                    final int sw = Math.min(width, x + w - dx);
                    final int sh = Math.min(height, y + h - dy);
                    g.drawImage(tile.getImage(), dx, dy, dx + sw, dy + sh, 0, 0, sw, sh, initialDraw ? waiter : null);
                    initialDraw = false;
                }
            }
        }
    }
    
    public boolean hasParent() {
        // The same Strings.get(552) string serves as this property key and as the name prefix in
        // getParent.
        return this.getInt(Strings.get(552), 0) == 1;
    }
    
    public String getTitle() {
        return this.getString(Strings.get(546), null);
    }
    
    public void collectImages(final Set target) {
        // The null observer and null component load each path without tracking; a piece that
        // resolves to null adds null to the set.
        target.add(this.loadImage(this.cornerTopLeft, null, null));
        target.add(this.loadImage(this.edgeTop, null, null));
        target.add(this.loadImage(this.cornerTopRight, null, null));
        target.add(this.loadImage(this.edgeRight, null, null));
        target.add(this.loadImage(this.cornerBottomRight, null, null));
        target.add(this.loadImage(this.edgeBottom, null, null));
        target.add(this.loadImage(this.cornerBottomLeft, null, null));
        target.add(this.loadImage(this.edgeLeft, null, null));
        target.add(this.loadImage(this.center, null, null));
    }
    
    public boolean isVisible() {
        return this.visible;
    }
    
    public int getFontSize() {
    	return this.textSize;
    }
    
    static {
        BorderedImage.imageCache = null;
        BorderedImage.instances = new Hashtable();
    }
}
