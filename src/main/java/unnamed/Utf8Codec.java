/*
 * Converts between UTF-8 bytes and Java strings in two modes chosen by variant. A nonzero variant
 * decodes with the String constructor, and it encodes through ByteWriter.putByte using long
 * positions. Variant 0 does both by hand on array indices. Decoding rejects malformed, overlong,
 * surrogate-range or out-of-range sequences. Encoding writes into the window that starts at offset
 * and spans size bytes, and it returns the array index just past the last byte written.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class Utf8Codec extends CodecBase {
    public final int variant;

    public Utf8Codec(int variant) {
        this.variant = variant;
    }

    @Override
    public final String decodeUtf8(byte[] bytes, int index, int size) throws InvalidEncodingException {
        if (this.variant != 0) {
            Charset charset = TextCharsets.UTF_8;
            String str = new String(bytes, index, size, charset);
            // A replacement character is only accepted if it was really present in the input
            if (str.indexOf(65533) >= 0 && !Arrays.equals(str.getBytes(charset), Arrays.copyOfRange(bytes, index, size + index))) {
                throw InvalidEncodingException.invalidUtf8();
            }
            return str;
        }
        // The OR is negative only if a term is negative. Example: length 10, index 4 and size 7
        // give 10 - 4 - 7 = -1, which throws.
        if ((index | size | (bytes.length - index) - size) < 0) {
            throw new ArrayIndexOutOfBoundsException(String.format("buffer length=%d, index=%d, size=%d", Integer.valueOf(bytes.length), Integer.valueOf(index), Integer.valueOf(size)));
        }
        int limit = size + index;
        // Each byte yields at most one char, and a 4-byte sequence yields two, so size chars
        // always suffice.
        char[] chars = new char[size];
        int count = 0;
        // A fast path copies leading ASCII bytes and stops at the first byte with its top bit set,
        // which is negative as a signed byte.
        while (index < limit) {
            byte b = bytes[index];
            if (b < 0) {
                break;
            }
            index++;
            chars[count] = (char) b;
            count++;
        }
        while (index < limit) {
            int next = index + 1;
            byte first = bytes[index];
            // An ASCII byte met after multibyte data is copied together with the ASCII run that
            // follows it.
            if (first >= 0) {
                chars[count] = (char) first;
                count++;
                while (next < limit) {
                    byte ascii = bytes[next];
                    if (ascii < 0) {
                        break;
                    }
                    next++;
                    chars[count] = (char) ascii;
                    count++;
                }
                index = next;
            } else if (first < -32) {
                if (next >= limit) {
                    throw InvalidEncodingException.invalidUtf8();
                }
                byte second = bytes[next];
                if (first < -62 || ByteChecks.isNotContinuation(second)) {
                    throw InvalidEncodingException.invalidUtf8();
                }
                chars[count] = (char) (second & 63 | ((first & 31) << 6));
                count++;
                index += 2;
            } else if (first < -16) {
                // At least two bytes must follow the lead, or the input is truncated.
                if (next >= limit - 1) {
                    throw InvalidEncodingException.invalidUtf8();
                }
                byte second = bytes[next];
                byte third = bytes[index + 2];
                // An E0 lead needs a second byte of at least A0, which rejects overlong forms. An
                // ED lead needs a second byte below A0, which rejects the surrogate range.
                // Example: E2 82 AC gives (2 << 12) | (2 << 6) | 44 = 8364, '€'.
                if (ByteChecks.isNotContinuation(second) || ((first == -32 && second < -96) || ((first == -19 && second >= -96) || ByteChecks.isNotContinuation(third)))) {
                    throw InvalidEncodingException.invalidUtf8();
                }
                chars[count] = (char) (((second & 63) << 6) | ((first & 15) << 12) | (third & 63));
                count++;
                index += 3;
            } else if (next < limit - 2) {
                byte second = bytes[next];
                byte third = bytes[index + 2];
                byte fourth = bytes[index + 3];
                // The shift test accepts only an in-range lead and second byte. F0 80 gives -16 +
                // 0, which is negative, so the shift yields -1 and the overlong form is rejected.
                // F4 accepts only 80 to 8F, which caps the result at U+10FFFF. F5 and above
                // overflow or go negative.
                if (ByteChecks.isNotContinuation(second) || (((second + 112) + (first << 28)) >> 30) != 0 || ByteChecks.isNotContinuation(third) || ByteChecks.isNotContinuation(fourth)) {
                    throw InvalidEncodingException.invalidUtf8();
                }
                int codePoint = ((first & 7) << 18) | ((second & 63) << 12) | ((third & 63) << 6) | (fourth & 63);
                // Code points above the BMP are stored as a surrogate pair
                int lowIndex = count + 1;
                // Example: U+1F600 gives 125 + 55232 = 0xD83D, and its low ten bits 512 + 56320
                // give 0xDE00.
                chars[count] = (char) ((codePoint >>> 10) + 55232);
                count += 2;
                chars[lowIndex] = (char) ((codePoint & 1023) + 56320);
                index += 4;
            } else {
                throw InvalidEncodingException.invalidUtf8();
            }
        }
        return new String(chars, 0, count);
    }

    @Override
    public final int encodeUtf8(String str, byte[] bytes, int offset, int size) {
        if (this.variant != 0) {
            long position = offset;
            long limit = size + position;
            int length = str.length();
            // Encoding needs at least one byte per char, so a string longer than size is rejected
            // at once, as is a window that runs past the array end.
            if (length > size || bytes.length - size < offset) {
                throw new ArrayIndexOutOfBoundsException("Failed writing " + str.charAt(length - 1) + " at index " + (offset + size));
            }
            int index = 0;
            // The ASCII prefix needs no bound check, because length <= size guarantees room for
            // one byte per char.
            while (index < length) {
                char c = str.charAt(index);
                if (c >= 128) {
                    break;
                }
                ByteWriter.putByte(bytes, position, (byte) c);
                index++;
                position++;
            }
            if (index != length) {
                for (; index < length; index++) {
                    char c = str.charAt(index);
                    if (c < 128 && position < limit) {
                        ByteWriter.putByte(bytes, position, (byte) c);
                        position++;
                    } else if (c < 2048 && position <= limit - 2) {
                        // Example: 'é' (233) gives 3 | 960, which as a byte is 0xC3, then (233 &
                        // 63) | 128 = 0xA9.
                        ByteWriter.putByte(bytes, position, (byte) ((c >>> 6) | 960));
                        ByteWriter.putByte(bytes, position + 1, (byte) ((c & '?') | 128));
                        position += 2;
                    } else if ((55296 <= c && c <= 57343) || position > limit - 3) {
                        if (position <= limit - 4) {
                            int nextIndex = index + 1;
                            if (nextIndex != length) {
                                char low = str.charAt(nextIndex);
                                if (Character.isSurrogatePair(c, low)) {
                                    int codePoint = Character.toCodePoint(c, low);
                                    ByteWriter.putByte(bytes, position, (byte) ((codePoint >>> 18) | 240));
                                    ByteWriter.putByte(bytes, position + 1, (byte) (((codePoint >>> 12) & 63) | 128));
                                    ByteWriter.putByte(bytes, position + 2, (byte) (((codePoint >>> 6) & 63) | 128));
                                    ByteWriter.putByte(bytes, position + 3, (byte) ((codePoint & 63) | 128));
                                    position += 4;
                                    index = nextIndex;
                                    continue;
                                }
                                index = nextIndex;
                            }
                            throw new IllegalSurrogateException(index - 1, length);
                        }
                        // When space runs out, an unpaired surrogate is reported as such before
                        // the out-of-bounds error.
                        if (55296 <= c && c <= 57343) {
                            int nextIndex = index + 1;
                            if (nextIndex == length || !Character.isSurrogatePair(c, str.charAt(nextIndex))) {
                                throw new IllegalSurrogateException(index, length);
                            }
                        }
                        throw new ArrayIndexOutOfBoundsException("Failed writing " + c + " at index " + position);
                    } else {
                        // Example: '€' (0x20AC) gives 0xE2, then 0x82, then 0xAC.
                        ByteWriter.putByte(bytes, position, (byte) ((c >>> '\f') | 480));
                        ByteWriter.putByte(bytes, position + 1, (byte) (((c >>> 6) & 63) | 128));
                        ByteWriter.putByte(bytes, position + 2, (byte) ((c & '?') | 128));
                        position += 3;
                    }
                }
            }
            // The result is an absolute index into bytes, not a count of bytes written.
            return (int) position;
        }
        int length = str.length();
        int limit = size + offset;
        int index;
        // Unlike the other mode, this ASCII prefix loop also stops at limit, since length was not
        // checked against size.
        for (index = 0; index < length; index++) {
            int position = index + offset;
            if (position >= limit) {
                break;
            }
            char c = str.charAt(index);
            if (c >= 128) {
                break;
            }
            bytes[position] = (byte) c;
        }
        if (index == length) {
            // When the whole string is ASCII and fits, the end index is offset plus the char
            // count.
            return offset + length;
        }
        int position = offset + index;
        for (; index < length; index++) {
            char c = str.charAt(index);
            if (c < 128 && position < limit) {
                bytes[position] = (byte) c;
                position++;
            } else if (c < 2048 && position <= limit - 2) {
                bytes[position] = (byte) ((c >>> 6) | 960);
                bytes[position + 1] = (byte) ((c & '?') | 128);
                position += 2;
            } else if ((55296 <= c && 57343 >= c) || position > limit - 3) {
                if (position <= limit - 4) {
                    int nextIndex = index + 1;
                    if (nextIndex != str.length()) {
                        char low = str.charAt(nextIndex);
                        if (Character.isSurrogatePair(c, low)) {
                            int codePoint = Character.toCodePoint(c, low);
                            bytes[position] = (byte) ((codePoint >>> 18) | 240);
                            bytes[position + 1] = (byte) ((63 & (codePoint >>> 12)) | 128);
                            bytes[position + 2] = (byte) ((63 & (codePoint >>> 6)) | 128);
                            bytes[position + 3] = (byte) ((codePoint & 63) | 128);
                            position += 4;
                            index = nextIndex;
                            continue;
                        }
                        index = nextIndex;
                    }
                    throw new IllegalSurrogateException(index - 1, length);
                }
                if (55296 <= c && c <= 57343) {
                    int nextIndex = index + 1;
                    if (nextIndex == str.length() || !Character.isSurrogatePair(c, str.charAt(nextIndex))) {
                        throw new IllegalSurrogateException(index, length);
                    }
                }
                // Out of room for a non-surrogate char: the char and position go to
                // Utf8Errors.writeFailed.
                Utf8Errors.writeFailed(c, position);
                return 0;
            } else {
                bytes[position] = (byte) ((c >>> '\f') | 480);
                bytes[position + 1] = (byte) (((c >>> 6) & 63) | 128);
                bytes[position + 2] = (byte) ((c & '?') | 128);
                position += 3;
            }
        }
        // The returned end position is absolute, counted from the array start and not from offset.
        return position;
    }
}
