/*
 * Reads a GIF stream block by block, decompresses each image's LZW data into palette indices and
 * draws them onto one full-screen ARGB canvas. That canvas is kept across frames, so a disposal
 * method can clear or restore what the previous image left. After each image the whole canvas
 * becomes a new Bitmap, appended to a singly linked GifFrame list that the getters walk by index.
 * Graphic control values (disposal, transparency, delay) are read before an image and reset after
 * it, so they apply to the next image only. run() must finish before the getters return frames,
 * and free() recycles every bitmap and closes the stream.
 */
package com.jallefen.gif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a whole GIF (87a/89a) into full-size ARGB frames linked as GifFrame, with the delay of
 * each frame in milliseconds. run() blocks until the stream is read and then calls the action
 * once: parseOk(true, frameCount, this) on success, parseOk(false, -1, this) on a broken stream.
 */
public class GifDecoder {

    /**
     * The LZW code table size: 12-bit codes allow at most 4096 entries, and prefix, suffix and the
     * pixel stack in decodeImageData are sized to it.
     */
    private static final int MAX_STACK_SIZE = 4096;

    /**
     * Logical screen size from the header; every frame bitmap has this size, whatever the image's
     * own rectangle.
     */
    public int width;
    public int height;

    private InputStream in;
    private final GifAction action;
    private boolean parsed;
    /**
     * Head of the frame list; frameCount counts its nodes and getFrame walks from here.
     */
    private GifFrame frames;
    private int frameCount;
    private int currentTime;

    private int[] globalTable;
    private int bgIndex;
    /**
     * The composited canvas of width * height ARGB pixels, carried from frame to frame.
     */
    private int[] image;
    /**
     * Canvas saved before drawing an image with disposal 3, put back before the next image is
     * drawn.
     */
    private int[] previous;
    /**
     * The disposal asked for by the image now being read; lastDisposal is what the previous image
     * asked, applied just before the next image is drawn over it.
     */
    private int disposal;
    private int lastDisposal;
    private boolean transparency;
    private int transIndex;
    private int delay;
    /**
     * Rectangle of the previous image, cleared when its disposal was 2.
     */
    private int lastX, lastY, lastW, lastH;
    /**
     * Holds one data sub-block, whose size byte allows at most 255 bytes.
     */
    private final byte[] block = new byte[256];

    public GifDecoder(InputStream is, GifAction action) {
        // Wraps the stream in a buffer unless it already is one, since the decoder reads mostly
        // one byte at a time.
        this.in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
        this.action = action;
    }

    public void run() {
        boolean ok;
        try {
            ok = readStream();
        } catch (IOException | RuntimeException e) {
            ok = false;
        }
        parsed = ok;
        if (action != null) {
            // The count is -1 on failure, so a listener can tell a failed parse from a count.
            action.parseOk(ok, ok ? frameCount : -1, this);
        }
    }

    public boolean parseOk() {
        return parsed;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Walks from the head, so the cost grows with n; n past the last frame gives null and n <= 0
     * gives the first frame.
     */
    public GifFrame getFrame(int n) {
        GifFrame frame = frames;
        for (int i = 0; frame != null && i < n; i++) {
            frame = frame.nextFrame;
        }
        return frame;
    }

    public Bitmap getFrameImage(int n) {
        GifFrame frame = getFrame(n);
        return frame == null ? null : frame.image;
    }

    /**
     * -1 when n has no frame.
     */
    public int getDelay(int n) {
        GifFrame frame = getFrame(n);
        return frame == null ? -1 : frame.delay;
    }

    /**
     * Sum of all frame delays in milliseconds; 0 when nothing was decoded.
     */
    public int duration() {
        int total = 0;
        for (GifFrame frame = frames; frame != null; frame = frame.nextFrame) {
            total += frame.delay;
        }
        return total;
    }

    /** Moves the animation clock to the given time in milliseconds, looping over duration(). */
    public void setTime(int time) {
        // With no frames the duration is 0, so the clock stays at 0 instead of dividing by zero.
        // Example: duration 1000 and time 2350 give 350.
        int dur = duration();
        currentTime = dur > 0 ? time % dur : 0;
    }

    /**
     * Recycles every frame bitmap, so a Bitmap obtained earlier from getFrameImage can no longer
     * be drawn; parseOk() reads false afterwards.
     */
    public void free() {
        for (GifFrame frame = frames; frame != null; frame = frame.nextFrame) {
            if (frame.image != null && !frame.image.isRecycled()) {
                frame.image.recycle();
            }
            frame.image = null;
        }
        frames = null;
        frameCount = 0;
        parsed = false;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            in = null;
        }
    }

    /**
     * Reads the 6-byte signature, the logical screen descriptor and an optional global color
     * table, then handles each block by its introducer byte until the trailer.
     */
    private boolean readStream() throws IOException {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) read());
        }
        // Only the first three signature bytes are checked; the version is not.
        if (!id.toString().startsWith("GIF")) {
            return false;
        }
        width = readShort();
        height = readShort();
        int packed = read();
        bgIndex = read();
        // Pixel aspect ratio byte, not used.
        read();
        // Bit 7 flags a global table; the low 3 bits N give 2^(N+1) entries, computed as 2 << N,
        // so N = 7 gives 256.
        if ((packed & 0x80) != 0) {
            globalTable = readColorTable(2 << (packed & 7));
        }
        // The canvas starts all zero, that is fully transparent.
        image = new int[width * height];
        while (true) {
            int code = read();
            // 0x2C starts an image descriptor and 0x21 an extension, whose label 0xF9 marks
            // graphic control; any other extension is skipped sub-block by sub-block.
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                if (read() == 0xF9) {
                    readGraphicControl();
                } else {
                    skip();
                }
            } else if (code == 0x3B) {
                // 0x3B is the trailer, and a stream without images counts as failed. Any other
                // byte ends parsing: it succeeds only at end of stream (-1) with frames in hand,
                // so an unknown introducer fails the whole parse.
                return frameCount > 0;
            } else {
                // A truncated stream still keeps the frames read so far.
                return frameCount > 0 && code == -1;
            }
        }
    }

    /**
     * Reads the graphic control body: size byte, packed flags, delay in hundredths of a second,
     * transparent index, then the terminator.
     */
    private void readGraphicControl() throws IOException {
        read();
        int packed = read();
        // Bits 2-4 hold the disposal method; 0 (unspecified) is handled as 1 (leave in place).
        disposal = (packed & 0x1c) >> 2;
        if (disposal == 0) {
            disposal = 1;
        }
        transparency = (packed & 1) != 0;
        // Hundredths to milliseconds: 5 gives 50 ms, and 0 (or -1 from a short read) becomes 100
        // ms.
        delay = readShort() * 10;
        if (delay <= 0) {
            delay = 100;
        }
        transIndex = read();
        read();
    }

    /**
     * Reads one image descriptor and its data, applies the previous image's disposal to the
     * canvas, draws the new pixels into their rectangle and appends a snapshot as the next frame.
     */
    private void readImage() throws IOException {
        int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
        int packed = read();
        boolean interlace = (packed & 0x40) != 0;
        // A local table (bit 7) serves this image only; otherwise act is the shared global array
        // itself.
        int[] act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
        if (act == null) {
            throw new IOException("no color table");
        }
        int savedColor = 0;
        // The transparent entry is zeroed so its pixels are skipped in drawing, and restored
        // afterwards because act may be the global table later images use. Table colors always
        // carry alpha 0xff, so no other entry is 0.
        if (transparency && transIndex < act.length) {
            savedColor = act[transIndex];
            act[transIndex] = 0;
        }
        byte[] pixels = decodeImageData(iw * ih);
        // Reads past any data sub-blocks the decoder left, up to a zero-size block.
        skip();

        // Disposal of the previous frame.
        if (lastDisposal == 2) {
            // Disposal 2 clears the previous rectangle to the global background color, or to
            // transparent when this image uses transparency or the background index lies outside
            // the global table.
            int bg = transparency || globalTable == null || bgIndex >= globalTable.length ? 0 : globalTable[bgIndex];
            // Clipped to the canvas so a rectangle that hangs past the screen does not write out
            // of range.
            for (int y = lastY; y < Math.min(lastY + lastH, height); y++) {
                for (int x = lastX; x < Math.min(lastX + lastW, width); x++) {
                    image[y * width + x] = bg;
                }
            }
        } else if (lastDisposal == 3 && previous != null) {
            // Disposal 3 puts back the whole canvas as it was before the previous image was drawn.
            System.arraycopy(previous, 0, image, 0, image.length);
        }
        if (disposal == 3) {
            // Saved after disposal and before drawing, so the next image can roll back to this
            // state.
            previous = image.clone();
        }

        // Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, every 2nd from 1. Example with ih = 10: rows 0, 8, then 4, then 2, 6, then 1, 3,
        // 5, 7, 9.
        int pass = 1, inc = 8, iline = 0;
        for (int i = 0; i < ih; i++) {
            int line = i;
            if (interlace) {
                // A loop, not an if, because a short image can leave a pass empty: with ih = 3,
                // pass 2 would start at row 4, so it goes straight to pass 3 and row 2.
                while (iline >= ih) {
                    pass++;
                    inc = pass == 2 ? 8 : pass == 3 ? 4 : 2;
                    iline = pass == 2 ? 4 : pass == 3 ? 2 : 1;
                }
                line = iline;
                iline += inc;
            }
            line += iy;
            // Rows below the canvas are skipped; columns are clipped in the loop below.
            if (line >= height) {
                continue;
            }
            for (int x = 0; x < iw && ix + x < width; x++) {
                // Masking by act.length - 1 keeps the index inside the table, whose size is always
                // a power of two here; a color of 0 leaves the canvas pixel as it was.
                int c = act[pixels[i * iw + x] & 0xff & (act.length - 1)];
                if (c != 0) {
                    image[line * width + ix + x] = c;
                }
            }
        }
        if (transparency && transIndex < act.length) {
            act[transIndex] = savedColor;
        }

        // The snapshot is the whole canvas, not only this image's rectangle.
        GifFrame frame = new GifFrame(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888), delay > 0 ? delay : 100);
        if (frames == null) {
            frames = frame;
        } else {
            // frameCount still counts only the old nodes here, so index frameCount - 1 is the
            // tail.
            getFrame(frameCount - 1).nextFrame = frame;
        }
        frameCount++;
        lastDisposal = disposal;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        // Resets the graphic control values, so an image without its own control block gets no
        // transparency, no disposal and a 100 ms delay.
        transparency = false;
        disposal = 0;
        delay = 0;
    }

    /** LZW decompression of one image's data sub-blocks. */
    private byte[] decodeImageData(int npix) throws IOException {
        // npix palette indices; if the data ends early, the rest stay 0.
        byte[] pixels = new byte[npix];
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] stack = new byte[MAX_STACK_SIZE + 1];
        // LZW minimum code size: the clear code is 2^dataSize, the end code one more, new codes
        // start after both, and codes begin one bit wider. Example with dataSize 8: clear 256, end
        // 257, first new code 258, 9-bit codes.
        int dataSize = read();
        int clear = 1 << dataSize, end = clear + 1, available = clear + 2;
        int codeSize = dataSize + 1, codeMask = (1 << codeSize) - 1;
        int oldCode = -1, first = 0, datum = 0, bits = 0, count = 0, bi = 0, top = 0, pi = 0;
        // Each code below clear stands for the single index of the same value.
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        while (pi < npix) {
            // Pixels are popped off the stack, so a new code is read only once the previous string
            // is used up.
            if (top == 0) {
                // Codes are packed least significant bit first across bytes; bytes are added to
                // datum until a whole code is held.
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        // A zero-size block or end of stream ends decoding with the pixels read so
                        // far.
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (block[bi++] & 0xff) << bits;
                    bits += 8;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code past the next free slot can't be decoded, and the end code closes the
                // data.
                if (code > available || code == end) {
                    break;
                }
                // Clear resets the table and the code width; the next code is then output as it
                // is.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // The code being defined right now is used at once: its string is the previous
                // string plus that string's own first index.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                // Follows prefixes back to a root code, pushing indices in reverse so they pop out
                // in order.
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                // Decoding stops once the table holds 4096 codes, so nothing is written past
                // prefix or suffix.
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                stack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // The width grows by one bit when the next free code no longer fits, up to 12
                // bits. Example: at available 512 with mask 511, codeSize becomes 10 and the mask
                // 1023.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = stack[top];
        }
        return pixels;
    }

    /**
     * Each entry is three bytes of RGB made opaque; a negative b shows the stream ended inside the
     * table.
     */
    private int[] readColorTable(int ncolors) throws IOException {
        int[] tab = new int[ncolors];
        for (int i = 0; i < ncolors; i++) {
            int r = read(), g = read(), b = read();
            if (b < 0) {
                throw new IOException("truncated color table");
            }
            tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return tab;
    }

    /**
     * Reads a size byte, then that many bytes into block, looping because a stream read may return
     * fewer bytes than asked. Returns 0 for the terminator, -1 at end of stream, otherwise the
     * bytes actually read, which may fall short of size if the stream ends.
     */
    private int readBlock() throws IOException {
        int size = read();
        int n = 0;
        while (size > 0 && n < size) {
            int count = in.read(block, n, size - n);
            if (count == -1) {
                break;
            }
            n += count;
        }
        return size <= 0 ? size : n;
    }

    /**
     * Discards sub-blocks until a terminator or end of stream.
     */
    private void skip() throws IOException {
        int size;
        do {
            size = readBlock();
        } while (size > 0);
    }

    private int read() throws IOException {
        return in.read();
    }

    private int readShort() throws IOException {
        // Little-endian, low byte first: bytes 0x10, 0x01 give 272.
        return read() | (read() << 8);
    }
}
