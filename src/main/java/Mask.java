/**
 * A grid of bits, read row by row.
 */
public
interface Mask {
	int width();

	int height();

	int count();

	boolean isSet(int i);
}
