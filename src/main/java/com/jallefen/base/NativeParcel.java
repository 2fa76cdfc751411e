/*
 * Serializes Java values into a direct ByteBuffer in native byte order and reads them back in the
 * same sequence. A parcel built with obtain() owns its buffer; every write goes through
 * growBuffer, which reallocates when space runs out and refuses writes once transport() has handed
 * the buffer out, until reset() clears that flag. A parcel built around an existing buffer reads a
 * leading long into mNativePtr and cannot be written; recycle() passes that long to the native
 * _recycle. Variable-length values carry an int count prefix where -1 means null, and optional
 * objects carry a leading boolean flag, so readers must mirror the writers call for call.
 */
package com.jallefen.base;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * One cursor, the buffer position, is shared by reads and writes, so after writing,
 * setDataPosition(0) or reset() is needed before reading the same data back.
 */
public class NativeParcel {

    /**
     * Byte widths used to size growBuffer requests; a char is one UTF-16 code unit, so strings
     * cost two bytes per code unit.
     */
    private static final int CAPACITY_OF_CHAR = 2;
    private static final int CAPACITY_OF_SHORT = 2;
    private static final int CAPACITY_OF_INT = 4;
    private static final int CAPACITY_OF_LONG = 8;
    private static final int CAPACITY_OF_FLOAT = 4;
    private static final int CAPACITY_OF_DOUBLE = 8;

    /**
     * Starting capacity of an owned buffer; growBuffer enlarges it from there.
     */
    private static final int CAPACITY_OF_NEW_BUFFER = 64;

    private static final int CAPACITY_OF_BYTE = 1;

    /**
     * Int tags that writeValue puts before each boxed value and readValue switches on; VOID marks
     * a null element.
     */
    private static final int VALUE_TYPE_VOID = -1;
    private static final int VALUE_TYPE_BYTE = 0;
    private static final int VALUE_TYPE_CHAR = 1;
    private static final int VALUE_TYPE_SHORT = 2;
    private static final int VALUE_TYPE_INT = 3;
    private static final int VALUE_TYPE_LONG = 4;
    private static final int VALUE_TYPE_FLOAT = 5;
    private static final int VALUE_TYPE_DOUBLE = 6;

    /**
     * Returns a fresh, writable parcel that owns a 64-byte direct buffer.
     */
    public static NativeParcel obtain() {
        return new NativeParcel();
    }

    /**
     * Wraps an existing buffer for reading only and throws NullPointerException for null; the
     * buffer's first eight bytes are consumed as the value later passed to the native recycle
     * call.
     */
    public static NativeParcel obtain(ByteBuffer buffer) {
        return new NativeParcel(buffer);
    }

    /**
     * Stays -1 for owned parcels; for wrapped ones it holds the leading long read by the
     * constructor.
     */
    private long mNativePtr = -1;

    /**
     * Decides read-only versus writable, how dataSize is measured and whether recycle calls into
     * native code.
     */
    private final boolean mIsOwner;
    /**
     * Replaced, not resized, when an owned parcel grows, so references obtained earlier can point
     * at an old buffer.
     */
    private ByteBuffer mBuffer;
    /**
     * Set by transport() and cleared by reset(); while set, growBuffer rejects every write.
     */
    private boolean mTransport;

    private NativeParcel() {
        // Native byte order then applies to every multi-byte put and get on this buffer.
        mBuffer = allocate(CAPACITY_OF_NEW_BUFFER);
        mIsOwner = true;
    }

    private NativeParcel(ByteBuffer buffer) {
        if (buffer == null) {
            throw new NullPointerException("The buffer can not be null!");
        }

        // Forces native byte order on the caller's buffer object and rewinds it, so reading starts
        // at offset 0 whatever the caller's position was.
        mBuffer = (ByteBuffer) ((Buffer) buffer.order(ByteOrder.nativeOrder())).position(0);
        // Takes the first eight bytes as a long, leaving the cursor at 8 where the payload starts.
        mNativePtr = readLong();
        mIsOwner = false;
    }

    private static final ByteBuffer allocate(int capacity) {
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    }

    /**
     * Every write method here calls this before putting data, so its two checks make writes fail
     * on wrapped or transported parcels even when no extra space is needed.
     */
    private final void growBuffer(int extra_capacity) {

        if (!mIsOwner) {
            throw new IllegalStateException("The NativeParcel is read-only!");
        }

        if (mTransport) {
            throw new IllegalStateException("The Parcel was about to transport, you can't write anymore!");
        }

        if (mBuffer.remaining() < extra_capacity) {
            // New capacity is 1.5 times the old capacity plus the request: with capacity 64 and
            // position 60, asking for 44 bytes (an int array of ten) leaves only 4 remaining, so
            // the new buffer holds (64 + 44) * 3 / 2 = 162 bytes.
            ByteBuffer buffer = allocate((mBuffer.capacity() + extra_capacity) * 3 / 2);
            ((Buffer) mBuffer).limit(mBuffer.position()).position(0);
            // The old buffer was first narrowed to the range from 0 to its position, so put copies
            // only the written bytes and the new buffer's cursor ends right after them.
            mBuffer = buffer.put(mBuffer);
        }
    }

    /**
     * For an owned parcel the written length is the cursor, so it drops to 0 after reset() or
     * setDataPosition(0); for a wrapped parcel it is the limit, which includes the leading
     * eight-byte long.
     */
    public final int dataSize() {
        return mIsOwner ? mBuffer.position() : mBuffer.limit();
    }

    /**
     * On an owned parcel the limit is the capacity, so this counts free space rather than unread
     * data.
     */
    public final int dataAvail() {
        return mBuffer.remaining();
    }

    public final int dataPosition() {
        return mBuffer.position();
    }

    public final int dataCapacity() {
        return mBuffer.capacity();
    }

    /**
     * Moves the shared cursor with no checks of its own; Buffer.position throws
     * IllegalArgumentException for a negative value or one past the limit.
     */
    public final void setDataPosition(int pos) {
        ((Buffer) mBuffer).position(pos);
    }

    public final void writeByte(byte val) {
        growBuffer(CAPACITY_OF_BYTE);
        mBuffer.put(val);
    }

    public final byte readByte() {
        return mBuffer.get();
    }

    public final void writeByteArray(byte[] val) {
        writeByteArray(val, 0, (val != null) ? val.length : 0);
    }

    /**
     * Writes the int count followed by the bytes from offset for length; a null array writes -1
     * and ignores offset and length.
     */
    public final void writeByteArray(byte[] val, int offset, int length) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        checkOffsetAndCount(val.length, offset, length);
        // One growth covers prefix plus payload, so the following writeInt and bulk put never
        // reallocate.
        growBuffer(CAPACITY_OF_BYTE * length + CAPACITY_OF_INT);

        writeInt(length);
        mBuffer.put(val, offset, length);
    }

    /**
     * Returns null for a negative count and a new empty array for zero; otherwise reads exactly
     * count bytes.
     */
    public final byte[] readByteArray() {
        int length = mBuffer.getInt();
        if (length < 0) { return null; }
        if (length == 0) { return new byte[0]; }

        byte[] val = new byte[length];
        mBuffer.get(val);
        return val;
    }

    public final int readByteArray(byte[] val) {
        return readByteArray(val, 0);
    }

    /**
     * Fills val from offset and returns the count; a count of 0 or -1 is returned without touching
     * val, so an empty array and a null one differ only by the return value. A positive count with
     * a null or too-short val throws.
     */
    public final int readByteArray(byte[] val, int offset) {
        int length = mBuffer.getInt();
        if (length <= 0) { return length; }

        if (val == null) {
            throw new IllegalArgumentException("val can not be null!");
        }
        if ((val.length - offset) < length) {
            throw new IllegalArgumentException("bad array length!");
        }

        mBuffer.get(val, offset, length);

        return length;
    }

    /**
     * Stored as one byte, 1 or 0; readBoolean treats any nonzero byte as true.
     */
    public final void writeBoolean(boolean val) {
        writeByte(val ? (byte) 1 : 0);
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    /**
     * Layout is an int count then one byte per element; three elements take 4 + 3 = 7 bytes.
     */
    public final void writeBooleanArray(boolean[] val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        // Grows once for the whole array so the per-element writes find room already; they still
        // pass growBuffer's state checks.
        growBuffer(CAPACITY_OF_BYTE * val.length + CAPACITY_OF_INT);

        writeInt(val.length);
        for (boolean element : val) {
            writeBoolean(element);
        }
    }

    /**
     * A count of 0 yields an empty array and a negative count null; the typed array readers below
     * follow the same rule.
     */
    public final boolean[] readBooleanArray() {
        int length = readInt();
        if (length < 0) { return null; }

        boolean[] val = new boolean[length];

        for (int i = 0; i < length; ++i) {
            val[i] = readBoolean();
        }

        return val;
    }

    public final void writeChar(char val) {
        growBuffer(CAPACITY_OF_CHAR);
        mBuffer.putChar(val);
    }

    public final char readChar() {
        return mBuffer.getChar();
    }

    /**
     * Two bytes per element after the four-byte count.
     */
    public final void writeCharArray(char[] val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        growBuffer(CAPACITY_OF_CHAR * val.length + CAPACITY_OF_INT);

        writeInt(val.length);
        for (char element : val) {
            writeChar(element);
        }
    }

    public final char[] readCharArray() {
        int length = readInt();
        if (length < 0) { return null; }

        char[] val = new char[length];

        for (int i = 0; i < length; ++i) {
            val[i] = readChar();
        }

        return val;
    }

    public final void writeShort(short val) {
        growBuffer(CAPACITY_OF_SHORT);
        mBuffer.putShort(val);
    }

    public final short readShort() {
        return mBuffer.getShort();
    }

    public final void writeShortArray(short[] val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        growBuffer(CAPACITY_OF_SHORT * val.length + CAPACITY_OF_INT);

        writeInt(val.length);
        for (short element : val) {
            writeShort(element);
        }
    }

    public final short[] readShortArray() {
        int length = readInt();
        if (length < 0) { return null; }

        short[] val = new short[length];

        for (int i = 0; i < length; ++i) {
            val[i] = readShort();
        }

        return val;
    }

    public final void writeInt(int val) {
        growBuffer(CAPACITY_OF_INT);
        mBuffer.putInt(val);
    }

    public final int readInt() {
        return mBuffer.getInt();
    }

    /**
     * Count and elements are all ints, so ten elements take 4 + 40 = 44 bytes.
     */
    public final void writeIntArray(int[] val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        growBuffer(CAPACITY_OF_INT * val.length + CAPACITY_OF_INT);

        writeInt(val.length);
        for (int element : val) {
            writeInt(element);
        }
    }

    public final int[] readIntArray() {
        int length = readInt();
        if (length < 0) { return null; }

        int[] val = new int[length];

        for (int i = 0; i < length; ++i) {
            val[i] = readInt();
        }

        return val;
    }

    public final void writeLong(long val) {
        growBuffer(CAPACITY_OF_LONG);
        mBuffer.putLong(val);
    }

    public final long readLong() {
        return mBuffer.getLong();
    }

    /**
     * Eight bytes per element after the four-byte count.
     */
    public final void writeLongArray(long[] val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        growBuffer(CAPACITY_OF_LONG * val.length + CAPACITY_OF_INT);

        writeInt(val.length);
        for (long element : val) {
            writeLong(element);
        }
    }

    public final long[] readLongArray() {
        int length = readInt();
        if (length < 0) { return null; }

        long[] val = new long[length];

        for (int i = 0; i < length; ++i) {
            val[i] = readLong();
        }

        return val;
    }

    public final void writeFloat(float val) {
        growBuffer(CAPACITY_OF_FLOAT);
        mBuffer.putFloat(val);
    }

    public final float readFloat() {
        return mBuffer.getFloat();
    }

    public final void writeFloatArray(float[] val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        growBuffer(CAPACITY_OF_FLOAT * val.length + CAPACITY_OF_INT);

        writeInt(val.length);
        for (float element : val) {
            writeFloat(element);
        }
    }

    public final float[] readFloatArray() {
        int length = readInt();
        if (length < 0) { return null; }

        float[] val = new float[length];

        for (int i = 0; i < length; ++i) {
            val[i] = readFloat();
        }

        return val;
    }

    public final void writeDouble(double val) {
        growBuffer(CAPACITY_OF_DOUBLE);
        mBuffer.putDouble(val);
    }

    public final double readDouble() {
        return mBuffer.getDouble();
    }

    public final void writeDoubleArray(double[] val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        growBuffer(CAPACITY_OF_DOUBLE * val.length + CAPACITY_OF_INT);

        writeInt(val.length);
        for (double element : val) {
            writeDouble(element);
        }
    }

    public final double[] readDoubleArray() {
        int length = readInt();
        if (length < 0) { return null; }

        double[] val = new double[length];

        for (int i = 0; i < length; ++i) {
            val[i] = readDouble();
        }

        return val;
    }

    /**
     * Stores UTF-16 code units, not encoded bytes: "abc" writes count 3 then six bytes, ten in
     * all.
     */
    public final void writeString(String val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        int length = val.length();

        growBuffer(CAPACITY_OF_CHAR * length + CAPACITY_OF_INT);

        writeInt(length);
        for (int i = 0; i < length; ++i) {
            // Raw putChar is enough here because the growBuffer call above already reserved room
            // for every character.
            mBuffer.putChar(val.charAt(i));
        }
    }

    /**
     * A count of 0 returns an empty string, kept apart from the null case for -1.
     */
    public final String readString() {
        int length = readInt();
        if (length < 0) { return null; }
        if (length == 0) { return new String(); }

        char[] data = new char[length];

        for (int i = 0; i < length; ++i) {
            data[i] = mBuffer.getChar();
        }

        return new String(data);
    }

    /**
     * No upfront growth; each writeString grows as needed, and a null element is stored as -1 and
     * read back as null.
     */
    public final void writeStringArray(String[] val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        writeInt(val.length);

        for (String element : val) {
            writeString(element);
        }
    }

    public final String[] readStringArray() {
        int length = readInt();
        if (length < 0) return null;

        String[] val = new String[length];

        for (int i = 0; i < length; ++i) {
            val[i] = readString();
        }

        return val;
    }

    public final void writeStringList(List<String> val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        writeInt(val.size());

        for (String element : val) {
            writeString(element);
        }
    }

    /**
     * Fills and returns an empty caller-supplied list; a stored null returns null before the
     * argument is checked, so a null or non-empty list is rejected only when a list was written.
     */
    public final List<String> readStringList(List<String> val) {
        int length = readInt();
        if (length < 0) { return null; }

        if (val == null || !val.isEmpty()) {
            throw new IllegalArgumentException("The list can not be null or non-empty!");
        }

        for (int i = 0; i < length; ++i) {
            val.add(readString());
        }

        return val;
    }

    /**
     * A boolean presence flag precedes whatever the object writes for itself; the matching creator
     * must read exactly what writeToParcel wrote or every later read is misaligned.
     */
    public final void writeParcelable(NativeParcelable val) {
        if (val == null) {
            writeBoolean(false);
            return;
        }

        writeBoolean(true);
        val.writeToParcel(this);
    }

    public final <T extends NativeParcelable> T readParcelable(NativeParcelable.Creator<T> creator) {
        if (!readBoolean()) {
            return null;
        }

        return creator.createFromParcel(this);
    }

    /**
     * Each element gets its own presence flag, so null entries come back as null.
     */
    public final void writeParcelableArray(NativeParcelable[] val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        writeInt(val.length);

        for (NativeParcelable element : val) {
            writeParcelable(element);
        }
    }

    /**
     * The array comes from creator.newArray, so its runtime element type matches what the creator
     * chose.
     */
    @SuppressWarnings("unchecked")
    public final <T extends NativeParcelable> T[] readParcelableArray(NativeParcelable.Creator<T> creator) {
        int length = readInt();
        if (length < 0) { return null; }

        T[] val = creator.newArray(length);

        for (int i = 0; i < length; ++i) {
            val[i] = readParcelable(creator);
        }

        return val;
    }

    /**
     * Same layout as writeParcelableArray: count, then one flagged entry per element.
     */
    public final void writeParcelableList(List<? extends NativeParcelable> val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        writeInt(val.size());

        for (NativeParcelable element : val) {
            writeParcelable(element);
        }
    }

    /**
     * Appends to an empty caller-supplied list; a stored null returns before the list argument is
     * checked.
     */
    public final <T extends NativeParcelable> List<T> readParcelableList(List<T> val,
            NativeParcelable.Creator<T> creator) {
        int length = readInt();
        if (length < 0) { return null; }

        if (val == null || !val.isEmpty()) {
            throw new IllegalArgumentException("The list can not be null or non-empty!");
        }

        for (int i = 0; i < length; ++i) {
            val.add(readParcelable(creator));
        }

        return val;
    }

    /**
     * Elements go through writeValue, so only null and the seven boxed primitive types are
     * accepted; any other element throws part-way, after the count and earlier elements are
     * already written.
     */
    @SuppressWarnings("rawtypes")
    public final void writeList(List val) {
        if (val == null) {
            writeInt(-1);
            return;
        }

        int length = val.size();

        writeInt(length);
        for (int i = 0; i < length; ++i) {
            writeValue(val.get(i));
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public final List readList(List val) {
        int length = readInt();
        if (length < 0) { return null; }

        if (val == null || !val.isEmpty()) {
            throw new IllegalArgumentException("The list can not be null or non-empty!");
        }

        for (int i = 0; i < length; ++i) {
            val.add(readValue());
        }

        return val;
    }

    /**
     * Each value is an int tag then its payload: Integer 5 takes tag 3 plus four bytes, eight in
     * all, while null takes only the four-byte tag -1. Boolean and String are not among the
     * accepted types.
     */
    public final void writeValue(Object val) {
        if (val == null) {
            writeInt(VALUE_TYPE_VOID);
        } else if (val instanceof Byte) {
            writeInt(VALUE_TYPE_BYTE);
            writeByte((byte) val);
        } else if (val instanceof Character) {
            writeInt(VALUE_TYPE_CHAR);
            writeChar((char) val);
        } else if (val instanceof Short) {
            writeInt(VALUE_TYPE_SHORT);
            writeShort((short) val);
        } else if (val instanceof Integer) {
            writeInt(VALUE_TYPE_INT);
            writeInt((int) val);
        } else if (val instanceof Long) {
            writeInt(VALUE_TYPE_LONG);
            writeLong((long) val);
        } else if (val instanceof Float) {
            writeInt(VALUE_TYPE_FLOAT);
            writeFloat((float) val);
        } else if (val instanceof Double) {
            writeInt(VALUE_TYPE_DOUBLE);
            writeDouble((double) val);
        } else {
            throw new IllegalArgumentException("Unknown type!");
        }
    }

    /**
     * Returns the boxed value matching the tag; an unknown tag throws after its four bytes are
     * consumed.
     */
    public final Object readValue() {
        int type = readInt();

        switch (type)
        {
            case VALUE_TYPE_VOID:
                return null;

            case VALUE_TYPE_BYTE:
                return readByte();

            case VALUE_TYPE_CHAR:
                return readChar();

            case VALUE_TYPE_SHORT:
                return readShort();

            case VALUE_TYPE_INT:
                return readInt();

            case VALUE_TYPE_LONG:
                return readLong();

            case VALUE_TYPE_FLOAT:
                return readFloat();

            case VALUE_TYPE_DOUBLE:
                return readDouble();

            default:
                throw new RuntimeException("Unknown type code: " + type);
        }
    }

    /**
     * Layout is a boolean flag, an int count, then the source's remaining bytes; the source's
     * position ends at its limit.
     */
    public final void writeByteBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            writeBoolean(false);
            return;
        }

        writeBoolean(true);
        // The flag is already written, so this growth only has to cover the count and the bytes.
        growBuffer(buffer.remaining() + CAPACITY_OF_INT);
        writeInt(buffer.remaining());
        mBuffer.put(buffer);
    }

    /**
     * Returns 0 both for an absent buffer and an empty one; the destination needs room for count
     * bytes, since ByteBuffer.put throws otherwise.
     */
    public final int readByteBuffer(ByteBuffer buffer) {
        if (!readBoolean()) {
            return 0;
        }

        int count = readInt();

        // Narrowing the limit makes the bulk put copy exactly count bytes instead of everything up
        // to the limit; the saved limit is then restored and the cursor sits after the copied
        // bytes.
        int limit = mBuffer.limit();
        ((Buffer) mBuffer).limit(mBuffer.position() + count);

        buffer.put(mBuffer);

        ((Buffer) mBuffer).limit(limit);

        return count;
    }

    /**
     * Reserves capacity bytes and returns a view over them for the caller to fill; the parcel's
     * cursor moves past the reserved region before returning.
     */
    public final ByteBuffer writeInplace(int capacity) {
        if (capacity <= 0) { throw new IllegalArgumentException("The capacity cannot be less than 1 !"); }

        growBuffer(capacity);

        // The slice shares content with the current mBuffer, starting at the cursor and sized to
        // capacity; fill it before any write that might grow the parcel, because growth copies
        // into a new buffer the slice does not reach.
        int limit = mBuffer.limit();
        ((Buffer) mBuffer).limit(mBuffer.position() + capacity);
        ByteBuffer buffer = mBuffer.slice();
        ((Buffer) mBuffer).limit(limit);

        ((Buffer) mBuffer).position(mBuffer.position() + capacity);

        return buffer;
    }

    /**
     * Mirrors writeInplace on the read side: the view covers the next capacity bytes, is
     * read-only, and the cursor moves past them.
     */
    public final ByteBuffer readInplace(int capacity) {
        if (capacity <= 0) { throw new IllegalArgumentException("The capacity cannot be less than 1 !"); }

        // Checked before slicing so a short parcel throws here rather than yielding a shorter
        // view.
        if (capacity > mBuffer.remaining()) {
            throw new IllegalArgumentException("There are not enough data!");
        }

        int limit = mBuffer.limit();
        ((Buffer) mBuffer).limit(mBuffer.position() + capacity);
        ByteBuffer buffer = mBuffer.slice();
        ((Buffer) mBuffer).limit(limit);

        ((Buffer) mBuffer).position(mBuffer.position() + capacity);

        return buffer.asReadOnlyBuffer();
    }

    /**
     * Writes a flag, then width, height, row bytes and config ordinal as four ints, then the raw
     * pixels.
     */
    public final void writeBitmap(Bitmap source) {
        if (source == null) {
            writeBoolean(false);
            return;
        }

        writeBoolean(true);

        writeInt(source.getWidth());
        writeInt(source.getHeight());
        writeInt(source.getRowBytes());
        writeInt(source.getConfig().ordinal());

        // Pixel data is height times row bytes, so 100 rows of 400 bytes need 40,000;
        // copyPixelsToBuffer writes them at the cursor and advances it.
        growBuffer(source.getHeight() * source.getRowBytes());
        source.copyPixelsToBuffer(mBuffer);
    }

    public final Bitmap readBitmap() {
        if (!readBoolean()) {
            return null;
        }

        int width = readInt();
        int height = readInt();
        // row bytes are stored but not needed to rebuild the bitmap
        readInt();
        int ordinal = readInt();

        // The config is rebuilt from its ordinal, so writer and reader must share the same
        // Bitmap.Config order.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.values()[ordinal]);

        // Reads the pixels from the cursor onward, which advances the cursor past them.
        bitmap.copyPixelsFromBuffer(mBuffer);

        return bitmap;
    }

    /**
     * Rewinds and re-enables writing; contents and capacity are kept, and later writes overwrite
     * from the start.
     */
    public final void reset() {
        setDataPosition(0);
        mTransport = false;
    }

    /**
     * Returns mBuffer itself, not a copy, with its position at the current cursor; further writes
     * throw until reset().
     */
    public final ByteBuffer transport() {
        if (!mIsOwner) {
            throw new IllegalStateException("The NativeParcel didn't own the data, so it cannot be transported!");
        }

        mTransport = true;
        return mBuffer;
    }

    /**
     * Only wrapped parcels call the native release, passing the long read from the buffer's first
     * eight bytes; on an owned parcel this does nothing.
     */
    public void recycle() {
        if (!mIsOwner) {
            _recycle(mNativePtr);
        }
    }
    private native void _recycle(long nativeptr);

    /**
     * (offset | count) is negative when either value is negative, since OR keeps the sign bit;
     * length 10, offset 8, count 3 throws because 10 - 8 = 2 is less than 3.
     */
    private static void checkOffsetAndCount(int arrayLength, int offset, int count) {
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException("length=" + arrayLength + "; regionStart="
                    + offset + "; regionLength=" + count);
        }
    }

}
