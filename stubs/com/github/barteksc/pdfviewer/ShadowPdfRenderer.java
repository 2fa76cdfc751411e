/*
 * Stand-in for the device's PDF renderer (a Robolectric shadow of android.graphics.pdf.PdfRenderer,
 * whose native pdfium Robolectric lacks): the page count and each page's size (its MediaBox, as
 * inherited through the page tree and turned by /Rotate) are read from the PDF file itself, from
 * plain objects and Flate object streams, and handed to each page that it opens; a page renders
 * as a plain white page (ShadowPdfPage).
 */
package com.github.barteksc.pdfviewer;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");

    @RealObject
    private PdfRenderer real;
    private ParcelFileDescriptor input;
    private final Map<Integer, String> objects = new HashMap<>();
    private final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer data = ByteBuffer.allocate((int) channel.size());
        while (data.hasRemaining() && channel.read(data, data.position()) > 0) {
        }
        String pdf = new String(data.array(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        for (Matcher m = OBJECT.matcher(pdf); m.find(); ) {
            objects.put(Integer.parseInt(m.group(1)), m.group(2));
        }
        for (String body : new ArrayList<>(objects.values())) {
            if (body.matches("(?s).*/Type\\s*/ObjStm\\b.*")) {
                unpack(body);
            }
        }
        for (String body : objects.values()) {
            Matcher pages = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R").matcher(body);
            if (body.matches("(?s).*/Type\\s*/Catalog\\b.*") && pages.find()) {
                walk(Integer.parseInt(pages.group(1)), 0);
                break;
            }
        }
        if (sizes.isEmpty()) {
            throw new IOException("no pages in PDF");
        }
    }

    /** Adds the objects that a Flate-compressed object stream holds. */
    private void unpack(String body) throws IOException {
        int start = body.indexOf("stream") + 6;
        while (body.charAt(start) == '\r' || body.charAt(start) == '\n') start++;
        byte[] raw = body.substring(start, body.lastIndexOf("endstream")).getBytes(StandardCharsets.ISO_8859_1);
        String content;
        if (body.contains("/FlateDecode")) {
            Inflater inflater = new Inflater();
            inflater.setInput(raw);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            try {
                while (!inflater.finished() && !inflater.needsInput()) {
                    out.write(buf, 0, inflater.inflate(buf));
                }
            } catch (DataFormatException e) {
                throw new IOException(e);
            }
            content = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } else {
            content = new String(raw, StandardCharsets.ISO_8859_1);
        }
        int n = Integer.parseInt(number(body, "N")), first = Integer.parseInt(number(body, "First"));
        String[] header = content.substring(0, first).trim().split("\\s+");
        for (int i = 0; i < n; i++) {
            int from = first + Integer.parseInt(header[2 * i + 1]);
            int to = i + 1 < n ? first + Integer.parseInt(header[2 * i + 3]) : content.length();
            objects.putIfAbsent(Integer.parseInt(header[2 * i]), content.substring(from, to));
        }
    }

    private static String number(String body, String key) {
        Matcher m = Pattern.compile("/" + key + "\\s+(\\d+)").matcher(body);
        return m.find() ? m.group(1) : "0";
    }

    /** Collects the page tree's leaves in reading order. */
    private void walk(int num, int depth) {
        String body = objects.get(num);
        if (body == null || depth > 64) return;
        if (body.matches("(?s).*/Type\\s*/Pages\\b.*")) {
            Matcher kids = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]").matcher(body);
            if (kids.find()) {
                for (Matcher ref = REF.matcher(kids.group(1)); ref.find(); ) walk(Integer.parseInt(ref.group(1)), depth + 1);
            }
        } else if (body.matches("(?s).*/Type\\s*/Page\\b.*")) {
            String box = inherited(num, "/MediaBox\\s*\\[([^\\]]*)\\]");
            int[] size = {612, 792};
            if (box != null) {
                String[] v = box.trim().split("\\s+");
                size[0] = (int) Math.round(Math.abs(Double.parseDouble(v[2]) - Double.parseDouble(v[0])));
                size[1] = (int) Math.round(Math.abs(Double.parseDouble(v[3]) - Double.parseDouble(v[1])));
            }
            String rotate = inherited(num, "/Rotate\\s+(-?\\d+)");
            if (rotate != null && Math.abs(Integer.parseInt(rotate)) % 180 == 90) {
                size = new int[]{size[1], size[0]};
            }
            sizes.add(size);
        }
    }

    /** A page attribute, looked up on the page and then on its ancestors. */
    private String inherited(int num, String regex) {
        Pattern pattern = Pattern.compile(regex);
        for (int depth = 0; depth < 64 && objects.containsKey(num); depth++) {
            String body = objects.get(num);
            Matcher m = pattern.matcher(body);
            if (m.find()) return m.group(1);
            Matcher parent = Pattern.compile("/Parent\\s+(\\d+)\\s+\\d+\\s+R").matcher(body);
            if (!parent.find()) return null;
            num = Integer.parseInt(parent.group(1));
        }
        return null;
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Unlike PdfRenderer, which throws IllegalStateException when the renderer is closed or
        // another page is still open, this checks only the index, so pages need no closing before
        // the next is opened.
        if (index < 0 || index >= sizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        try {
            Constructor<PdfRenderer.Page> create = PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
            create.setAccessible(true);
            PdfRenderer.Page page = create.newInstance(real, index);
            set(page, "mIndex", index);
            set(page, "mWidth", sizes.get(index)[0]);
            set(page, "mHeight", sizes.get(index)[1]);
            return page;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(PdfRenderer.Page page, String name, int value) throws ReflectiveOperationException {
        Field field = PdfRenderer.Page.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(page, value);
    }

    /**
     * After close, PdfRenderer's getPageCount and openPage throw IllegalStateException; here they
     * go on answering from the sizes read at construction.
     */
    @Implementation
    protected void close() {
        try {
            input.close();
        } catch (IOException ignored) {
        }
    }
}
