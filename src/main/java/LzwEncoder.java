/*
 * Compresses a string into a stream of variable-length codes taken from a prefix dictionary,
 * packed from the low bit of each byte upward. The constructor unpacks a compact dictionary string
 * into a trie of Hashtables and gives each entry a code and a bit count. encode then walks the
 * trie for the longest match at each position and writes that code. When nothing matches, it
 * writes the clear code plus a 16-bit literal. Output collects in buffer, with bitOffset tracking
 * a partly filled last byte until flush pads it.
 */
import java.util.Hashtable;

public
class LzwEncoder {
	private int clearCode;
	private int padCode;

	private Hashtable dictionary;
	private byte buffer[] = new byte[ 65535 ];
	private int bitOffset = 0;
	private int byteCount = 0;
	private long bytesIn = 0;
	private long charsIn = 0;

	private Character[] charCache;
	private Short[] shortCache;

	//---------------------------------------------------------------------------
	//! MARK: construction
	//---------------------------------------------------------------------------

	public
	LzwEncoder(String dictionary) {
		this.dictionary = new Hashtable(1, 1f);

		initCaches();
		buildDictionary(dictionary);
	}

	//---------------------------------------------------------------------------
	//! MARK: interface
	//---------------------------------------------------------------------------

	private final
	void writeBits(int packed) {
		// A packed code keeps its bit count in the top byte and its bits below: 0x10000041 is 16
		// bits of value 0x41.
		int bits = packed >> 24;
		int code = packed - (bits << 24);
		if (bitOffset != 0 && bits > 0) {
			bits += bitOffset - 8;
			code <<= bitOffset;
			buffer[ byteCount++ ] += (byte)code;
			code >>= 8;
			bitOffset = 0;
		}

		while (bits > 0) {
			buffer[ byteCount++ ] = (byte)code;
			code >>= 8;
			bits -= 8;
		}
		// A negative remainder means the last byte is partial: byteCount steps back onto it and
		// bitOffset records how many of its bits are used, e.g. 5 after a 5-bit code on an empty
		// stream.
		if (bits < 0) {
			-- byteCount;
			bitOffset = 8 + bits;
		}
	}

	private final
	int reverseBits(int code, int bits) {
		int newCode = 0;
		int bit = 0x01;
		int revBit = 1 << (bits - 1);
		while (bits > 0) {
			if ((code & bit) != 0) newCode += revBit;
			bit <<= 1;
			revBit >>= 1;
			-- bits;
		}
		return newCode;
	}

	public synchronized
	byte[] encode(String string, int size) {
		byte[] oldBuffer = null;
		// A positive size swaps in a temporary buffer of that size for this call, restored before
		// returning.
		if (size > 0) {
			oldBuffer = buffer;
			buffer = new byte[size];
		}
		bitOffset = 0;
		byteCount = 0;
		int length = string.length();
		charsIn += length;

		int i = 0;
		while (i < length) {
			Integer code = null;
			int last = i + 1;
			Hashtable table = dictionary;
			while (i < length) {
				char chr = string.charAt(i++);

				Integer match = (Integer)table.get(charKey(chr));
				if (match != null) {
					code = match;
					last = i;
				}

				table = (Hashtable)table.get(shortKey(chr));
				if (table == null) {
					break;
				}
			}

			// Resuming just after the last position where a code ended re-reads characters the
			// trie walked past without finding one.
			i = last;
			if (code == null) {
				writeBits(clearCode);
				writeBits(0x10000000 + string.charAt(i-1));
			} else {
				writeBits(code.intValue());
			}
		}

		flush();

		byte[] blob = new byte[ byteCount ];
		System.arraycopy(buffer, 0, blob, 0, byteCount);
		bytesIn += byteCount;
		if (size > 0) buffer = oldBuffer;
		return blob;
	}

	private final
	void buildDictionary(String dictionary) {
		int length = dictionary.length();

		int bits = 0x01, bitsUsed = -33;
		int code, bitCount, i = 0;
		while (i < length) {
			char chr = dictionary.charAt(i);
			// An entry header is either 0xff followed by length-1 and bit count, or one char
			// packing both: 44 means length 3 (44/21+1) and 2 bits (44%21).
			if (chr == 0xff) {
				// long string
				code = dictionary.charAt(i + 1) + 1;
				bitCount = dictionary.charAt(i + 2);
				i += 2;
			} else {
				// short string
				code = (chr / 21) + 1;
				bitCount = chr % 21;
			}

			if ((bits & 0x01) == 0) {
				bits += 0x01;
				while (bitsUsed < bitCount) {
					++ bitsUsed;
					bits <<= 1;
				}
			} else {
				while ((bits & 0x01) == 0x01) {
					bits >>= 1;
					-- bitsUsed;
				}
				bits += 0x01;
				while (bitsUsed < bitCount) {
					++ bitsUsed;
					bits <<= 1;
				}
			}

			Integer value = new Integer(reverseBits(bits, bitCount) + (bitCount << 24));
			String string = dictionary.substring(i + 1, i + code + 1);

			if (padCode == 0 && bitCount > 8) {
				padCode = reverseBits(bits >> (bitCount - 8), 8) + 0x08000000;
			}

			if (code == 3 && string.equals(Strings.get(20845))) {
				clearCode = value.intValue();
			} else {
				addEntry(string, value);
			}
			i += code + 1;
		}
	}

	private final
	void initCaches() {
		charCache = new Character[ 256 ];
		// Character keys hold codes and Short keys hold child tables, so one table can hold both
		// for the same char without clashing.
		shortCache = new Short[ 256 ];
		for (int i = 0; i < charCache.length; i ++) {
			charCache[i] = new Character((char)i);
			shortCache[i] = new Short((short)i);
		}
	}

	private final
	void addEntry(String string, Object code) {
		addEntryAt(dictionary, string, 0, code);
	}

	private final
	void addEntryAt(Hashtable table, String string, int i, Object code) {
		char chr = string.charAt(i);
		if ((i + 1) >= string.length()) {
			if (table.get(charKey(chr)) != null) {
				throw new RuntimeException(Strings.get(20814) + string);
			}
			table.put(charKey(chr), code);
		} else {
			Hashtable node = (Hashtable)table.get(shortKey(chr));
			if (node == null) {
				node = new Hashtable(1, 1f);
				table.put(shortKey(chr), node);
			}
			addEntryAt(node, string, i + 1, code);
		}
	}

	private final
	Character charKey(int ch) {
		ch &= 0xffff;
		return (ch < 256) ? charCache[ ch ] : new Character((char)ch);
	}

	private final
	Short shortKey(int ch) {
		ch &= 0xffff;
		return (ch < 256) ? shortCache[ ch ] : new Short((short)ch);
	}

	private final
	void flush() {
		int countBefore = byteCount;
		if (bitOffset != 0) {
			while (countBefore == byteCount) {
				writeBits(padCode);
			}
		}
	}
}
