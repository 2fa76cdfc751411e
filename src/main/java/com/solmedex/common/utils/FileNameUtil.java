package com.solmedex.common.utils;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names for new files and ids for new movies and parts.
 */
public class FileNameUtil {
    private static final AtomicInteger counter = new AtomicInteger();

    /** A time stamp with a running suffix, unique within the process; the caller adds the extension. */
    public static String generateName() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + "_" + (counter.incrementAndGet() % 1000);
    }

    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Stable for this device: derived from its build fields. */
    public static String getDeviceId() {
        String seed = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }
}
