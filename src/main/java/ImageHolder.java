/*
 * Wraps an AWT image with a table of string-keyed properties and paints it into a Graphics. Typed
 * getters read that table, convert a stored value to the requested type and write the converted
 * form back. The size and margin helpers chain these getters, falling back to the image's own
 * size. paint fills an optional tint mask first, may swap the image for a pixel buffer, mirrors it
 * when the flip property is set, and draws an optional centred caption on top. Tint and mask are
 * set only by applyStyle.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;
import java.util.Hashtable;

import sun.awt.image.ToolkitImage;

public
class ImageHolder {
	public static final ImageHolder EMPTY = new ImageHolder(null);
	private Image image;
	private Hashtable properties = new Hashtable();

	// style
	private Color tintColor;
	private Mask mask;
	/**
	 * Becomes true once paint replaces image with a buffer holding a visible pixel; after that the
	 * pixel scan is skipped for good.
	 */
	private boolean bufferChecked = false;
	private BufferedImage buffer;

	//---------------------------------------------------------------------------
	//! MARK: Construction
	//---------------------------------------------------------------------------

	public
	ImageHolder(Image image) {
		this.image = image;

		if (image != null) {
			// register an observer that flags the properties once frame data arrives
			image.getWidth(new OwnerObserver());
		}
	}

	private final
	class OwnerObserver
		implements ImageObserver
	{
		final ImageHolder owner = ImageHolder.this;

		public boolean imageUpdate(
			Image image, int infoFlags,
			int x, int y, int width, int height
		) {
			// Sets the flag in the owning holder's properties once any complete frame is reported.
			if ((infoFlags & ImageObserver.FRAMEBITS) > 0) {
				getProperties(owner).put(Strings.get(757), Boolean.TRUE);
			}

			if ((infoFlags & (FRAMEBITS|ALLBITS|ERROR|ABORT)) == 0) {
				// more data is being fed asynchronously
				return true;
			}
			return false;
		}
	}

	//---------------------------------------------------------------------------
	//! MARK: Interface
	//---------------------------------------------------------------------------

	public
	Image getImage() {
		// A null image is never handed out: callers get the application's blank image instead.
		return image == null ? Application.blank.image : image;
	}

	public
	boolean hasSize() {
		if (image == null || image.getWidth(null) <= 1 || image.getHeight(null) <= 1) return false;
		else return true;
	}

	public static
	ImageHolder of(Image image) {
		// Unlike wrap, a null image yields no holder at all rather than an empty one.
		return image == null ? null : new ImageHolder(image);
	}

	public static
	ImageHolder wrap(Image image) {
		return new ImageHolder(image);
	}

	public static
	ImageHolder copyOf(ImageHolder holder) {
		return new ImageHolder(holder.getImage());
	}

	public
	ImageHolder copy() {
		// Builds a new image from the same producer, so this needs a non-null image; properties
		// are then copied key by key into the new holder's own table.
		ImageHolder holder = new ImageHolder(Toolkit.getDefaultToolkit().createImage(image.getSource()));
		holder.properties.putAll(properties);
		holder.properties.remove(Strings.get(757));
		return holder;
	}

	public
	void setProperties(Hashtable properties) {
		this.properties = properties;
	}

	public
	String getString(String name) {
		return getStringOr(name, null);
	}

	public
	String getStringOr(String name, String defaultValue) {
		Object value = properties.get(name);
		if (value != null) {
			String string = value.toString();
			properties.put(name, string); // cache the converted value
			return string;
		}
		return defaultValue;
	}

	public
	int getInt(String name) {
		return getIntOr(name, 0);
	}

	public
	int getIntOr(String name, int defaultValue) {
		// A non-number such as the string "12" is parsed and replaced by Integer 12; text like
		// "abc" throws, leaves the entry untouched and returns the default.
		Object value = properties.get(name);
		if (value != null) try {
			if (!(value instanceof Number)) {
				value = new Integer(value.toString());
				properties.put(name, value); // cache the converted value
			}
			return ((Number)value).intValue();
		} catch (NumberFormatException ex) {
			; // (suppress)
		}
		return defaultValue;
	}

	public
	boolean getBoolean(String name) {
		return getBooleanOr(name, false);
	}

	public
	boolean getBooleanOr(String name, boolean defaultValue) {
		Object value = properties.get(name);
		if (value != null) {
			if (value instanceof Boolean) {
				return ((Boolean)value).booleanValue();
			} else if (value instanceof Number) {
				return (((Number)value).intValue() > 0) ? true : false;
			} else if (value instanceof String) {
				return Strings.get(752).equalsIgnoreCase((String)value);
			} else {
				int intValue = getIntOr(name, Integer.MIN_VALUE);
				if (intValue != Integer.MIN_VALUE) {
					return (intValue > 0) ? true : false;
				}
			}
		}
		return defaultValue;
	}

	public
	int getWidth(ImageObserver observer) {
		checkObserver(observer);
		return (image == null) ? 0 : image.getWidth(observer);
	}

	private final
	void checkObserver(ImageObserver observer) {
		if (Application.debug && observer instanceof Canvas2) {
			new Exception(Strings.get(718)).printStackTrace();
		}
	}

	public
	int getHeight(ImageObserver observer) {
		checkObserver(observer);
		return (image == null) ? 0 : image.getHeight(observer);
	}

	public static
	boolean sameImage(Object a, Object b) {
		if (a == b) return true;
		else if (a == null || b == null) return false;
		// Each is unwrapped when it is a holder.
		if (a instanceof ImageHolder) a = ((ImageHolder)a).getImage();
		if (b instanceof ImageHolder) b = ((ImageHolder)b).getImage();
		// Compared by reference, so distinct images with equal pixels differ, while two holders
		// with null images match because both unwrap to the blank image.
		if (a != b) return false;
		else return true;
	}

	public
	void setInt(String name, int value) {
		properties.put(name, new Integer(value));
	}

	public
	void applyStyle() {
		String string = getStringOr(Strings.get(705), null);
		if (string != null) {
			tintColor = Application.parseColor(string);
			mask = MaskFactory.create(this);
		}
	}

	public
	void draw(Graphics graphics, int x, int y, ImageObserver observer) {
		drawScaled(graphics, x, y, getWidth(observer), getHeight(observer), observer);
	}

	public
	boolean drawScaled(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
		return paint(graphics, x, y, width, height, observer, false);
	}

	public
	boolean paint(Graphics graphics, int x, int y, int width, int height, ImageObserver observer, boolean delay) {
		checkObserver(observer);
		// A zero or negative size paints nothing, not even the tint or caption, and reports false.
		if (width <= 0 || height <= 0) return false;

		if (tintColor != null && mask != null) {
			graphics.setColor(tintColor);
			fillMask(graphics, x, y, width, height);
		}

		// Each painted size gets a buffer of that size. Once a pixel with nonzero alpha is found
		// the buffer replaces the image and this check stops. If all pixels are transparent the
		// buffer is kept, and a later paint at another size makes a new one.
		if (!bufferChecked && getBoolean(Strings.get(592))) {
			if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
				buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}
			Graphics bufferGraphics = buffer.getGraphics();
			// The image is drawn at its natural size from the origin, not scaled to width by
			// height.
			bufferGraphics.drawImage(image, 0, 0, null);
			bufferGraphics.dispose();

			Raster raster = buffer.getData();
			int pixel[] = new int[4];
			loop:
			for (int yy = 0; yy < height; yy ++) {
				for (int xx = 0; xx < width; xx ++) {
					if (raster.getPixel(xx, yy, pixel)[3] != 0) {
						image = buffer;
						buffer = null;
						bufferChecked = true;
						break loop;
					}
				}
			}
		}

		boolean flip = Application.flipEnabled && getBoolean(Strings.get(643));
		if (flip) {
			// Translating by 2x+width and then mirroring maps a point p to 2x+width-p, so the
			// target span swaps ends: with x 10 and width 20, 10 maps to 30 and 30 to 10.
			graphics.translate((x << 1) + width, 0);
			Application.flip(graphics, -1f, +1f);
		}

		// preload the toolkit image and draw its buffered form
		Image drawn = image;
		if (delay) {
			try {
				if (drawn instanceof ToolkitImage) {
					ToolkitImage toolkitImage = (ToolkitImage)drawn;
					toolkitImage.preload(observer);
					drawn = toolkitImage.getBufferedImage();
				}
			} catch (Exception ex) {
				if (Application.debug) ex.printStackTrace();
			}
		}
		boolean result = graphics.drawImage(drawn, x, y, width, height, observer);

		if (flip) {
			Application.flip(graphics, -1f, +1f);
			graphics.translate(-((x << 1) + width), 0);
		}

		String caption = getString(Strings.get(650));
		if (caption != null) {
			Font font = graphics.getFont();
			graphics.setFont(FontFactory.create(true, false, 11));
			// Text is centred with halves rounded up, so a width of 21 puts it 11 pixels in, and
			// it is dropped 4 pixels below the middle; the earlier font is restored afterwards.
			TextRenderer.render(
				new TextContext((Graphics2D)graphics, null, 0, 0, false, 0L, null, false),
				caption, x + ((width + 1)/2), y + ((height + 1)/2) + 4, 1, 11, false, false, Color.WHITE, Color.BLACK);
			graphics.setFont(font);
		}

		return result;
	}

	private final
	void fillMask(Graphics graphics, int x, int y, int w, int h) {
		// Mask rectangles are placed relative to x,y. The finally block restores the translation.
		graphics.translate(x, y);
		try {
			// Mask cells are scanned in row order; start holds the first column of the current run
			// of set cells, or -1 when no run is open.
			int xx = 0, yy = 0;
			int width = mask.width();

			int start = -1;
			for (int count = mask.count(), i = 0; i < count; i ++) {
				if (mask.isSet(i)) {
					if (start < 0) start = xx;
				} else {
					start = fillRow(graphics, xx, yy, start, w, h);
				}
				if ((++ xx) >= width) {
					// A row's end also closes the run, with xx equal to the mask width so the
					// rectangle reaches the right edge.
					start = fillRow(graphics, xx, yy, start, w, h);
					xx = 0;
					yy ++;
				}
			}
		} finally {
			graphics.translate(-x, -y);
		}
	}

	private final
	int fillRow(Graphics graphics, int xx, int yy, int start, int w, int h) {
		if (start >= 0) {
			// Cell coordinates scale to pixels by integer division at both edges, so neighbouring
			// rectangles meet without gaps: with mask width 4 and w 10, cells 1 to 3 become x 2
			// and width 5 (30/4 - 2).
			int y = (yy * h) / mask.height();
			int height = ((yy + 1) * h) / mask.height() - y;
			int x = (start * w) / mask.width();
			int width = (xx * w) / mask.width() - x;
			graphics.fillRect(x, y, width, height);
			start = -1;
		}
		return start;
	}

	public
	int resolveSize(int size, int max) {
		String string = getStringOr(Strings.get(587), null);
		if (string != null) {
			if (string.endsWith(Strings.get(590))) {
				try {
					// The text before the final character is taken as a percentage of max: 50 with
					// max 200 gives 100; unparsable text leaves size unchanged.
					size = (max * Integer.parseInt(string.substring(0, string.length() - 1))) / 100;
				} catch (NumberFormatException ex) {
					; // (suppress)
				}
			} else {
				size = getIntOr(Strings.get(587), size);
				// Negative values count back from max and are floored at 0: -30 with max 200 gives
				// 170, while -250 gives 0.
				if (size < 0) size += max;
				if (size < 0) size = 0;
			}
		}

		return size;
	}

	public
	int getPadding(int dim) {
		return getIntOr(Strings.get(584), dim);
	}

	public
	int getWidthOr(ImageObserver observer, int valueIfAbsent) {
		int width = getWidth(observer);
		width = resolveSize(width, valueIfAbsent);
		return width;
	}

	public
	int getPaddingHeight(ImageObserver observer) {
		return getPadding(getHeight(observer));
	}

	public
	int getHeightOr(ImageObserver observer, int valueIfAbsent) {
		// The first key present wins, then the second, then the image height.
		return getIntOr(Strings.get(582), getIntOr(Strings.get(574), getHeight(observer)));
	}

	public
	int getMarginTop(ImageObserver observer) {
		return getIntOr(Strings.get(572), getIntOr(Strings.get(574), getPaddingHeight(observer)));
	}

	public
	int getMarginOr(ImageObserver observer, int valueIfAbsent) {
		// A stored margin wins; otherwise the height chain is resolved against valueIfAbsent as
		// the maximum.
		return getIntOr(Strings.get(565), resolveSize(getHeightOr(observer, valueIfAbsent), valueIfAbsent));
	}

	public
	int getMarginBottom(ImageObserver observer) {
		return getIntOr(Strings.get(558), getPadding(getMarginTop(observer)));
	}

	static
	Hashtable getProperties(ImageHolder holder) {
		return holder.properties;
	}
}
