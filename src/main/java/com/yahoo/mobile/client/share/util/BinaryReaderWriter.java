package com.yahoo.mobile.client.share.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is a simple binary writer/reader that can write primitives to and from a byte array. The goal is to have
 * the least memory overhead possible when doing intensive read/write operations.
 * <p>
 * The writer will allocate a new byte array if the allocated buffer isn't large enough
 * <p>
 * The reader requires to be initialized using startReading by giving a byte array to read data from
 */
public final class BinaryReaderWriter {
    // Shared buffer between the reader and the writer
    private byte[] m_buffer;

    // Reader specific state vars
    private char[] m_charBuffer;
    /**
     * Shared cursor for both reading and writing. startReading and startWriting each reset it, so
     * one instance cannot read and write at the same time. Not thread safe.
     */
    private int m_bufferPos;
    /**
     * Exclusive end for reading. Only hasMoreElements consults it; the read methods index the
     * array directly and may run past it, up to an ArrayIndexOutOfBoundsException at the array's
     * end.
     */
    private int m_lastPos;

    /**
     * Set the passed buffer for read access. All read methods read from the start position. All read methods are
     * therefore not thread safe. But the buffer is never modified.
     * 
     * @param buffer
     */
    public final void startReading(byte[] buffer) {
        m_buffer = buffer;
        m_bufferPos = 0;
        m_lastPos = buffer.length;
    }

    /**
     * Set the passed buffer for read access. All read methods read from the start position. All read methods are
     * therefore not thread safe. But the buffer is never modified.
     * 
     * @param buffer
     * @param start
     * @param maxLen
     */
    public final void startReading(byte[] buffer, int start, int maxLen) {
        m_buffer = buffer;
        m_bufferPos = start;
        // start + maxLen is not checked against buffer.length.
        m_lastPos = start + maxLen;
    }

    /**
     * Can be used to switch to another buffer for reading.
     */
    public final void endReading() {
        // m_charBuffer is kept, so the scratch space is reused by later reads.
        m_buffer = null;
        m_bufferPos = 0;
        m_lastPos = 0;
    }

    /**
     * Get the current read position
     * 
     * @return the current position (num of bytes read from the start of the buffer)
     */
    public final int getCurrentPosition() {
        return m_bufferPos;
    }

    // -------------------------------------------------------------------
    // Read routines
    // -------------------------------------------------------------------

    public final boolean hasMoreElements() {
        return (m_bufferPos < m_lastPos);
    }

    public final boolean readBoolean() {
        // Any non-zero byte reads as true; writeBoolean only writes 0 or 1.
        return (m_buffer[m_bufferPos++] != 0);
    }

    public final byte readByte() {
        // Bytes are stored raw, not as varints, matching writeByte and writeStringAsByte.
        return (m_buffer[m_bufferPos++]);
    }

    public final short readShort() {
        // writeShort stores the value unsigned as 0..65535. The cast restores the sign, so 65535
        // reads back as -1.
        return (short)readInt();
    }

    /**
     * Decodes a big-endian varint. Each byte carries 7 bits, most significant group first, and a
     * set 0x80 bit means another byte follows. Example: 0x82 0x2C gives (2 << 7) | 44 = 300. Bits
     * shifted beyond 32 are lost, which is how the 5-byte negative form comes back intact: 0xFF
     * 0xFF 0xFF 0xFF 0x7F gives -1.
     */
    public final int readInt() {
        // tmp is a sign-extended byte, but only its 0x7F and 0x80 bits are used, so the extension
        // has no effect.
        int tmp = m_buffer[m_bufferPos++];
        int value = tmp & 0x7f;
        while ((tmp & 0x80) != 0) {
            value <<= 7;
            tmp = m_buffer[m_bufferPos++];
            value |= tmp & 0x7f;
        }

        return value;
    }

    /**
     * Same layout as readInt with a 64-bit accumulator. Negatives arrive as 10 bytes, and the 6
     * surplus high bits shift out.
     */
    public final long readLong() {
        long value;
        int tmp = m_buffer[m_bufferPos++];
        value = tmp & 0x7f;
        while ((tmp & 0x80) != 0) {
            value <<= 7;
            tmp = m_buffer[m_bufferPos++];
            value |= tmp & 0x7f;
        }
        return value;
    }

    public final float readFloat() {
        // The raw IEEE bits go through the varint path, so any negative float, with its sign bit
        // set, takes 5 bytes.
        return Float.intBitsToFloat(readInt());
    }

    public final double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public final char readChar() {
        // writeChar emits 1 to 3 bytes in the same varint format, so readInt decodes it.
        return ((char)readInt());
    }

    public final String readString() {
        int len = readInt();
        // A null written by writeString also reads back as the empty string; the two are not
        // distinguished.
        if (len == 0) {
            return "";
        }
        // Make sure the char buffer is large enough
        if (m_charBuffer == null || len > m_charBuffer.length) {
            m_charBuffer = new char[len + 128];
        }
        int i = 0;
        // The do-while is valid because len is non-zero here.
        do {
            m_charBuffer[i] = (char)readInt();
        } while (++i < len);
        return new String(m_charBuffer, 0, len);
    }

    public final byte[] readByteArray() {
        int count = readInt();
        // Raw bytes follow the length prefix. A null array, written as a single 0, reads back as
        // an empty array.
        byte[] data = new byte[count];
        System.arraycopy(m_buffer, m_bufferPos, data, 0, count);
        m_bufferPos += count;
        return data;
    }

    public final int[] readIntArray() {
        // As with every array reader, a null written by the matching writer reads back as an empty
        // array, not null.
        int count = readInt();
        int[] data = new int[count];
        for (int i = 0; i < count; i++) {
            data[i] = readInt();
        }
        return data;
    }

    public final int[][] readIntIntArray() {
        int count = readInt();
        // Each row carries its own length, so rows may differ in size.
        int[][] data = new int[count][];
        for (int i = 0; i < count; i++) {
            data[i] = readIntArray();
        }
        return data;
    }

    public final short[] readShortArray() {
        int count = readInt();
        short[] data = new short[count];
        for (int i = 0; i < count; i++) {
            data[i] = readShort();
        }

        return data;
    }

    public final long[] readLongArray() {
        int count = readInt();
        long[] data = new long[count];
        for (int i = 0; i < count; i++) {
            data[i] = readLong();
        }

        return data;
    }

    public final String[] readStringArray() {
        int count = readInt();
        // Elements written as null come back as empty strings.
        String[] data = new String[count];
        for (int i = 0; i < count; i++) {
            data[i] = readString();
        }
        return data;
    }

    // -------------------------------------------------------------------
    // Write routines
    // -------------------------------------------------------------------

    /**
     * Initializes the buffer with its estimated size
     * 
     * @param bufferSize
     */
    public final void init(int bufferSize) {
        // Replaces the buffer without resetting the write position; startWriting does both.
        m_buffer = new byte[bufferSize];
    }

    public final void close() {
        // After close, write methods throw NullPointerException until init or startWriting
        // supplies a new buffer.
        m_buffer = null;
    }

    /**
     * This method resets the buffer so it can be used to reconstruct a new chunk.
     */
    public final void startWriting(int bufSize) {
        init(bufSize);
        m_bufferPos = 0;
    }

    /**
     * This method call returns the current buffer and closes the writer.
     */
    public final byte[] endWriting() {
        // When the buffer is exactly full it is returned as is, otherwise as a trimmed copy.
        // Either way the writer drops its reference, so the caller owns the array.
        byte[] data = m_buffer;
        if (m_bufferPos != data.length) {
            data = getWriteBufferCopy();
        }
        close();
        return data;
    }

    /**
     * Resets buffer size. Since this method can allocate a new buffer, the buffer MAY be directly accessed through
     * getWriteBuffer()
     * 
     * @param bufSize The size of the buffer to reset
     */
    public final void resetBufferSize(int bufSize) {
        // Old contents are discarded only when the size differs. An equal size keeps the existing
        // array with its stale bytes.
        if (m_buffer.length != bufSize) {
            m_buffer = new byte[bufSize];
        }
        m_bufferPos = 0;
    }

    /**
     * This method resets the writer buffer
     */
    public final void resetBuffer() {
        m_bufferPos = 0;
    }

    public final void resetBuffer(int spaceBytes) {
        // Moves the cursor without clearing anything. Bytes below spaceBytes keep whatever the
        // buffer held and are included in later copies and writes to a stream.
        m_bufferPos = spaceBytes;
    }

    /**
     * Get current write position
     * 
     * @return the current position (num of bytes written from the start of the buffer)
     */
    public final int getWritePos() {
        return m_bufferPos;
    }

    /**
     * Returns a READ-ONLY live buffer reference. The actual data written to it might be smaller than buffer.length.
     * getWritePos can be used to find out how much was written.
     */
    public final byte[] getWriteBuffer() {
        // Valid data ends at getWritePos(). ensureCapacity replaces this array when it grows, so a
        // held reference goes stale after further writes.
        return m_buffer;
    }

    /**
     * Returns an exact size copy of the buffer. This can be used to get the data out of the buffer for later use.
     */
    public final byte[] getWriteBufferCopy() {
        byte[] data = new byte[m_bufferPos];
        System.arraycopy(m_buffer, 0, data, 0, m_bufferPos);
        return data;
    }

    /**
     * This method copies the data written so far to the given buffer at the given position startpos.
     * 
     * @param buffer
     * @param startpos
     * @returns int -- the number of bytes copied
     */
    public final int copyWriteBufferTo(byte[] buffer, int startpos) {
        int len = m_bufferPos;
        // The destination needs room for startpos + getWritePos() bytes.
        System.arraycopy(m_buffer, 0, buffer, startpos, len);
        return len;
    }

    /**
     * This method writes the data written so far to the given stream.
     * 
     * @param out
     */
    public final void writeBufferTo(OutputStream out) throws IOException {
        out.write(m_buffer, 0, m_bufferPos);
    }

    /**
     * Make sure that the internal buffer can hold a certain amount of additional bytes. If requested amount exceeds
     * buffer size, a new buffer will be created. Not excessively optimised, but will be infrequently used.
     */
    public final void ensureCapacity(int addLen) {
        // Grows to twice the required size plus 256 so repeated small writes don't reallocate each
        // time. Example: position 100, addLen 5, length 100 gives a new array of 466. Only bytes
        // below the position are copied.
        int requiredSize = m_bufferPos + addLen;
        if (requiredSize > m_buffer.length) {
            // Buffer is too small, grow it
            byte[] tmp = new byte[(requiredSize * 2) + 256];
            System.arraycopy(m_buffer, 0, tmp, 0, m_bufferPos);
            m_buffer = tmp;
        }
    }

    public final void writeBoolean(boolean value) {
        ensureCapacity(1);
        if (value) {
            m_buffer[m_bufferPos++] = 1;
        } else {
            m_buffer[m_bufferPos++] = 0;
        }
    }

    /**
     * Fill buffer with zeros until the given size is reached
     * 
     * @param size
     */
    public final void fill(int size) {
        // If size is at or below the current position, nothing is written and the position stays.
        ensureCapacity(size - m_bufferPos);

        while (m_bufferPos < size) {
            m_buffer[m_bufferPos++] = 0;
        }

    }

    public final void writeByte(byte value) {
        ensureCapacity(1);
        m_buffer[m_bufferPos++] = value;
    }

    public final void writeShort(short value) {
        // Masking turns negative shorts positive, so a short takes at most 3 bytes instead of the
        // 5-byte negative form. Example: -1 becomes 65535, written as 0x83 0xFF 0x7F.
        writeInt(0xFFFF & (int)value); // Unsigned short
    }

    public final void writeInt(int value) {
        // 5 bytes covers the longest form, 32 bits in 7-bit groups.
        ensureCapacity(5);

        int data;
        if (value < 0) {
            data = value;

            // Negative values always take 5 bytes, written from the end backwards
            m_bufferPos += 5;
            int pos = m_bufferPos;
            // Only this last byte lacks the 0x80 bit, which ends the value. >> is arithmetic, so
            // the first byte carries sign bits beyond bit 31, which readInt shifts out. Example:
            // -1 gives 0xFF 0xFF 0xFF 0xFF 0x7F.
            m_buffer[--pos] = (byte)(data & 0x7f);
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +1
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +2
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +3
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +4
        } else {
            // The 5 bytes this path may need were reserved above.
            writeFastPositiveInt(value);
        }
    }

    public final void writeLong(long value) {
        // 10 bytes covers 64 bits in 7-bit groups.
        ensureCapacity(10);

        long data;
        if (value < 0) {
            data = value;

            // Negative values always take 10 bytes, written from the end backwards
            m_bufferPos += 10;
            int pos = m_bufferPos;
            // Same backward layout as the negative int case, over ten groups.
            m_buffer[--pos] = (byte)(data & 0x7f);
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +1
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +2
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +3
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +4
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +5
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +6
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +7
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +8
            data >>= 7;
            m_buffer[--pos] = (byte)(0x80 | (data & 0x7f)); // +9
        } else if (value < 0x80) {
            // Values below 0x80 fit in one byte with the continuation bit clear.
            m_buffer[m_bufferPos++] = (byte)value;
        } else {
            // Groups are computed least significant first and emitted most significant first. Only
            // b1, the last byte out, lacks 0x80. Example: 300 gives b1 = 0x2C and b2 = 0x82,
            // written as 0x82 0x2C.
            byte b1 = (byte)((value & 0x7f));
            data = value >> 7;
            byte b2 = (byte)((0x80 | (data & 0x7f)));
            data = data >> 7;
            if (data == 0) {
                m_buffer[m_bufferPos++] = b2;
                m_buffer[m_bufferPos++] = b1;
            } else {
                byte b3 = (byte)(((0x80 | (data & 0x7f))));
                data = data >> 7;
                if (data == 0) {
                    m_buffer[m_bufferPos++] = b3;
                    m_buffer[m_bufferPos++] = b2;
                    m_buffer[m_bufferPos++] = b1;
                } else {
                    byte b4 = (byte)(((0x80 | (data & 0x7f))));
                    data = data >> 7;
                    if (data == 0) {
                        m_buffer[m_bufferPos++] = b4;
                        m_buffer[m_bufferPos++] = b3;
                        m_buffer[m_bufferPos++] = b2;
                        m_buffer[m_bufferPos++] = b1;
                    } else {
                        byte b5 = (byte)(((0x80 | (data & 0x7f))));
                        data = data >> 7;
                        if (data == 0) {
                            m_buffer[m_bufferPos++] = b5;
                            m_buffer[m_bufferPos++] = b4;
                            m_buffer[m_bufferPos++] = b3;
                            m_buffer[m_bufferPos++] = b2;
                            m_buffer[m_bufferPos++] = b1;
                        } else {
                            byte b6 = (byte)(((0x80 | (data & 0x7f))));
                            data = data >> 7;
                            if (data == 0) {
                                m_buffer[m_bufferPos++] = b6;
                                m_buffer[m_bufferPos++] = b5;
                                m_buffer[m_bufferPos++] = b4;
                                m_buffer[m_bufferPos++] = b3;
                                m_buffer[m_bufferPos++] = b2;
                                m_buffer[m_bufferPos++] = b1;
                            } else {
                                byte b7 = (byte)(((0x80 | (data & 0x7f))));
                                data = data >> 7;
                                if (data == 0) {
                                    m_buffer[m_bufferPos++] = b7;
                                    m_buffer[m_bufferPos++] = b6;
                                    m_buffer[m_bufferPos++] = b5;
                                    m_buffer[m_bufferPos++] = b4;
                                    m_buffer[m_bufferPos++] = b3;
                                    m_buffer[m_bufferPos++] = b2;
                                    m_buffer[m_bufferPos++] = b1;
                                } else {
                                    byte b8 = (byte)(((0x80 | (data & 0x7f))));
                                    data = data >> 7;
                                    if (data == 0) {
                                        m_buffer[m_bufferPos++] = b8;
                                        m_buffer[m_bufferPos++] = b7;
                                        m_buffer[m_bufferPos++] = b6;
                                        m_buffer[m_bufferPos++] = b5;
                                        m_buffer[m_bufferPos++] = b4;
                                        m_buffer[m_bufferPos++] = b3;
                                        m_buffer[m_bufferPos++] = b2;
                                        m_buffer[m_bufferPos++] = b1;
                                    } else {
                                        byte b9 = (byte)(((0x80 | (data & 0x7f))));
                                        data = data >> 7;
                                        if (data == 0) {
                                            m_buffer[m_bufferPos++] = b9;
                                            m_buffer[m_bufferPos++] = b8;
                                            m_buffer[m_bufferPos++] = b7;
                                            m_buffer[m_bufferPos++] = b6;
                                            m_buffer[m_bufferPos++] = b5;
                                            m_buffer[m_bufferPos++] = b4;
                                            m_buffer[m_bufferPos++] = b3;
                                            m_buffer[m_bufferPos++] = b2;
                                            m_buffer[m_bufferPos++] = b1;
                                        } else {
                                            m_buffer[m_bufferPos++] = (byte)(0x80 | data);
                                            m_buffer[m_bufferPos++] = b9;
                                            m_buffer[m_bufferPos++] = b8;
                                            m_buffer[m_bufferPos++] = b7;
                                            m_buffer[m_bufferPos++] = b6;
                                            m_buffer[m_bufferPos++] = b5;
                                            m_buffer[m_bufferPos++] = b4;
                                            m_buffer[m_bufferPos++] = b3;
                                            m_buffer[m_bufferPos++] = b2;
                                            m_buffer[m_bufferPos++] = b1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checked variant for callers that have not reserved space themselves.
     */
    private final void writePositiveInt(int value) {
        ensureCapacity(5);
        writeFastPositiveInt(value);
    }

    /**
     * The caller must already have ensured 5 free bytes; nothing is checked here. Expects value >=
     * 0. Negative ints must go through writeInt, since this path would write them as a single
     * byte.
     */
    private final void writeFastPositiveInt(int value) {
        if (value < 0x80) {
            m_buffer[m_bufferPos++] = (byte)value;
        } else {
            byte b1 = (byte)((value & 0x7f));
            int data = value >> 7;
            byte b2 = (byte)((0x80 | (data & 0x7f)));
            data = data >> 7;

            if (data == 0) {
                m_buffer[m_bufferPos++] = b2;
                m_buffer[m_bufferPos++] = b1;
            } else {
                byte b3 = (byte)(((0x80 | (data & 0x7f))));
                data = data >> 7;

                if (data == 0) {

                    m_buffer[m_bufferPos++] = b3;
                    m_buffer[m_bufferPos++] = b2;
                    m_buffer[m_bufferPos++] = b1;
                } else {
                    byte b4 = (byte)(((0x80 | (data & 0x7f))));
                    data = data >> 7;

                    if (data == 0) {

                        m_buffer[m_bufferPos++] = b4;
                        m_buffer[m_bufferPos++] = b3;
                        m_buffer[m_bufferPos++] = b2;
                        m_buffer[m_bufferPos++] = b1;
                    } else {
                        byte b5 = (byte)(((0x80 | (data & 0x7f))));
                        data = data >> 7;

                        if (data == 0) {

                            m_buffer[m_bufferPos++] = b5;
                            m_buffer[m_bufferPos++] = b4;
                            m_buffer[m_bufferPos++] = b3;
                            m_buffer[m_bufferPos++] = b2;
                            m_buffer[m_bufferPos++] = b1;
                        } else {
                            m_buffer[m_bufferPos++] = (byte)(0x80 | data);
                            m_buffer[m_bufferPos++] = b5;
                            m_buffer[m_bufferPos++] = b4;
                            m_buffer[m_bufferPos++] = b3;
                            m_buffer[m_bufferPos++] = b2;
                            m_buffer[m_bufferPos++] = b1;
                        }
                    }
                }
            }
        }
    }

    public final void writeFloat(float value) {
        writeInt(Float.floatToIntBits(value));
    }

    public final void writeDouble(double value) {
        writeLong(Double.doubleToLongBits(value));
    }

    public final void writeChar(char value) {
        // A char is 16 bits, so it takes at most 3 bytes: two 7-bit groups and the top 2 bits.
        ensureCapacity(3);
        writeFastChar(value);
    }

    /**
     * The caller must ensure 3 free bytes. Example: 0xE9 is written as 0x81 0x69.
     */
    private final void writeFastChar(char value) {
        if (value < 0x80) {
            m_buffer[m_bufferPos++] = (byte)value;
        } else {
            int data = value;

            byte b1 = (byte)(((data & 0x7f)));
            data = data >> 7;
            byte b2 = (byte)((0x80 | (data & 0x7f)));
            data = data >> 7;
            if (data == 0) {

                m_buffer[m_bufferPos++] = b2;
                m_buffer[m_bufferPos++] = b1;
            } else {
                // data here is at most 3, the char's top two bits.
                m_buffer[m_bufferPos++] = (byte)(0x80 | data);
                m_buffer[m_bufferPos++] = b2;
                m_buffer[m_bufferPos++] = b1;
            }
        }
    }

    public final void writeString(String value) {
        // Null writes the same single 0 byte as an empty string, so it reads back as "".
        if (value == null) {
            ensureCapacity(1);
            m_buffer[m_bufferPos++] = 0;
            return;
        }

        int len = value.length();
        // Reserves the worst case once, 3 bytes per char plus 5 for the length, so the unchecked
        // fast writers can follow. Example: a 10-char string reserves 35 bytes.
        ensureCapacity((len * 3) + 5);
        writeFastPositiveInt(len);

        for (int i = 0; i < len; i++) {
            // Chars are UTF-16 units written one by one, so a surrogate pair takes two entries.
            writeFastChar(value.charAt(i));
        }
    }

    public final void writeByteArray(byte[] value) {
        // pos is read before ensureCapacity. That call may replace m_buffer but keeps the
        // position, so pos still indexes the right slot.
        final int pos = m_bufferPos;
        if (value == null) {
            ensureCapacity(1);
            m_buffer[pos] = 0;
            m_bufferPos++;
            return;
        }

        int len = value.length;
        ensureCapacity(len + 5);
        // writePositiveInt checks capacity again, though len + 5 above already covers the prefix
        // and the data.
        writePositiveInt(len);
        m_bufferPos += len;

        // Copy the array starting from its end
        int writeIndex = m_bufferPos;
        // Fills the reserved range from its end backwards. The result matches a forward copy of
        // value into the bytes after the prefix.
        while (len-- > 0) {
            m_buffer[--writeIndex] = value[len];
        }

    }

    public final void writeIntArray(int[] value) {
        if (value == null) {
            // writeInt(0) emits the single 0 byte, the same as an empty array, so readIntArray
            // returns an empty array.
            writeInt(0);
            return;
        }

        int len = value.length;
        // No space is reserved up front; each writeInt checks its own 5 bytes.
        writePositiveInt(len);
        for (int i = 0; i < len; i++) {
            writeInt(value[i]);
        }
    }

    public final void writeIntIntArray(int[][] value) {
        if (value == null) {
            writeInt(0);
            return;
        }

        int len = value.length;
        writePositiveInt(len);
        for (int i = 0; i < len; i++) {
            // Null rows are written as empty rows.
            writeIntArray(value[i]);
        }
    }

    public final void writeShortArray(short[] value) {
        if (value == null) {
            writeInt(0);
            return;
        }

        int len = value.length;
        writePositiveInt(len);

        for (int i = 0; i < len; i++) {
            writeShort(value[i]);
        }
    }

    public final void writeLongArray(long[] value) {
        if (value == null) {
            writeInt(0);
            return;
        }

        int len = value.length;
        writePositiveInt(len);
        for (int i = 0; i < len; i++) {
            writeLong(value[i]);
        }

    }

    public final void writeStringArray(String[] value) {
        if (value == null) {
            ensureCapacity(1);
            // A lone 0 byte matches an empty array. Null elements below are written like empty
            // strings.
            m_buffer[m_bufferPos++] = 0;
            return;
        }

        int len = value.length;
        writePositiveInt(len);

        for (int i = 0; i < len; i++) {
            writeString(value[i]);
        }
    }

    public final void writeStringAsByte(String value) throws NumberFormatException {
        // Parsed as a signed -128..127 and stored raw, so it must be read with readByte.
        writeByte(Byte.parseByte(value));
    }

    public final void writeStringAsShort(String value) throws NumberFormatException {
        // Accepts -32768..32767. Stored unsigned like writeShort, and readShort restores the sign.
        writeShort(Short.parseShort(value));
    }

    public final void writeStringAsInt(String value) throws NumberFormatException {
        writeInt(Integer.parseInt(value));
    }

    public final void writeHexStringAsInt(String value) throws NumberFormatException {
        // Integer.parseInt with radix 16 rejects values above 7FFFFFFF, so "FFFFFFFF" throws. A
        // negative value needs a leading minus sign.
        writeInt(Integer.parseInt(value, 16));
    }

    public final void writeStringAsLong(String value) throws NumberFormatException {
        writeLong(Long.parseLong(value));
    }
}
