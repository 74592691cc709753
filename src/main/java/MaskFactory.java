import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.util.BitSet;

public
class MaskFactory {
	/**
	 * The mask of a holder's image: a bit is set where the pixel is not fully transparent. Null
	 * when the image has no size.
	 */
	public static
	Mask create(ImageHolder holder) {
		if (!holder.hasSize()) return null;
		Image image = holder.getImage();
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		int pixels[] = new int[ width * height ];
		try {
			new PixelGrabber(image, 0, 0, width, height, pixels, 0, width).grabPixels();
		} catch (InterruptedException ex) {
			return null;
		}
		BitSet bits = new BitSet(pixels.length);
		for (int i = 0; i < pixels.length; i ++) {
			if ((pixels[i] >>> 24) != 0) bits.set(i);
		}
		return new BitMask(width, height, bits);
	}
}
