import java.util.BitSet;

public
class BitMask
	implements Mask
{
	private final int width;
	private final int height;
	private final BitSet bits;

	public
	BitMask(int width, int height, BitSet bits) {
		this.width = width;
		this.height = height;
		this.bits = bits;
	}

	public
	int width() {
		return width;
	}

	public
	int height() {
		return height;
	}

	public
	int count() {
		return width * height;
	}

	public
	boolean isSet(int i) {
		// bit i is column i % width of row i / width
		return bits.get(i);
	}
}
