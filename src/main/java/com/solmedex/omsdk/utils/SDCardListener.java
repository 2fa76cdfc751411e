/*
 * Watches a file-system path through Android's FileObserver and logs each event it receives by
 * type. A file being created in or moved into the watched location also posts an ItemWrapper
 * carrying the code 115 and the reported path to the default EventBus, so subscribers to that
 * event type hear about new files. Every other event is only logged.
 */
package com.solmedex.omsdk.utils;

import android.os.FileObserver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;

import org.greenrobot.eventbus.EventBus;

public class SDCardListener extends FileObserver {


    public SDCardListener(String path) {
        super(path);
    }

    /**
     * The switch tests the whole event mask for equality, so a mask carrying any bit beyond one
     * listed constant matches no case and reaches the default branch, which logs the raw value.
     */
    @Override
    public void onEvent(int event, @Nullable String path) {
        switch (event) {
            case FileObserver.ACCESS:
                Log.i("FileObserver", "ACCESS: " + path);
                break;
            case FileObserver.ATTRIB:
                Log.i("FileObserver", "ATTRIB: " + path);
                break;
            case FileObserver.CLOSE_NOWRITE:
                Log.i("FileObserver", "CLOSE_NOWRITE: " + path);
                break;
            case FileObserver.CLOSE_WRITE:
                Log.i("FileObserver", "CLOSE_WRITE: " + path);
                break;
            case FileObserver.CREATE:
                Log.i("FileObserver", "CREATE: " + path);
                // The path is the one FileObserver reported and may be null, as the annotation
                // allows; it is posted as is.
                EventBus.getDefault().post(new ItemWrapper(115, path));
                break;
            case FileObserver.DELETE:
                Log.i("FileObserver", "DELETE: " + path);
                break;
            case FileObserver.DELETE_SELF:
                Log.i("FileObserver", "DELETE_SELF: " + path);
                break;
            case FileObserver.MODIFY:
                Log.i("FileObserver", "MODIFY: " + path);
                break;
            case FileObserver.MOVED_FROM:
                Log.i("FileObserver", "MOVED_FROM: " + path);
                break;
            case FileObserver.MOVED_TO:
                Log.i("FileObserver", "MOVED_TO: " + path);
                EventBus.getDefault().post(new ItemWrapper(115, path));
                break;
            case FileObserver.OPEN:
                Log.i("FileObserver", "OPEN: " + path);
                break;
            case FileObserver.MOVE_SELF:
                Log.i("FileObserver", "MOVE_SELF: " + path);
                break;
            case FileObserver.ALL_EVENTS:
                Log.d("FileObserver", "ALL_EVENTS: " + path);
                break;
            default:
                Log.i("FileObserver", "DEFAULT(" + event + "): " + path);
                break;
        }
    }
}
