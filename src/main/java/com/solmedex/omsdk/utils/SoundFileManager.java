/*
 * Decodes audio files into SoundFile2 objects on a single background worker and caches the results
 * by path. load() appends a path to a shared pending list and starts the worker unless it is
 * already marked running. The worker takes paths from the head one at a time, forwards each
 * decode's progress to the listeners registered for that path and caches every non-null result.
 * cancelLoading drops a pending path and stops the decode in progress when its path matches. The
 * pending list, listener map and cache are each guarded by their own monitor, and release() nulls
 * all three.
 */
package com.solmedex.omsdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.views.waveview.soundfile.SoundFile2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SoundFileManager {

    private static SoundFileManager ourInstance;

    /**
     * Set by load before the worker starts, and cleared when the worker finds nothing left or
     * release runs. It is also what reportProgress hands back to SoundFile2 when the path is not
     * cancelled.
     */
    private boolean mLoadThreadRunning = false;
    private Runnable mCodecRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtil.d("startLoadingThread thread id:" + mThread.getId());
            mLoadThreadRunning = true;
            synchronized (mStack) {
                if (mStack.isEmpty()) {
                    mLoadThreadRunning = false;
                    return;
                }
                mCurProgressPath = (String) mStack.pop();
            }
            // A null or empty popped path ends the loop, leaving any later paths pending until the
            // next load starts the worker again.
            while (!TextUtils.isEmpty(mCurProgressPath)) {
                try {
                    SoundFile2 soundFile = SoundFile2.create(mCurProgressPath, new SoundFile2.ProgressListener2() {
                        @Override
                        public boolean reportProgress(double fractionComplete) {
                            if (mListener == null) {
                                return false;
                            }
                            synchronized (mListener) {
                                List<SoundFile2.ProgressListener2> listeners = mListener.get(mCurProgressPath);
                                if (listeners != null) {
                                    for (SoundFile2.ProgressListener2 listener : listeners) {
                                        listener.reportProgress(fractionComplete);
                                    }
                                }
                            }
                            // The cancel check ignores case, while the listener lookup above uses
                            // the exact path string.
                            if(!TextUtils.isEmpty(mCancelPath) && mCancelPath.equalsIgnoreCase(mCurProgressPath)){
                                return false;
                            }else{
                                return mLoadThreadRunning;
                            }
                        }
                    });

                    Log.e("soundfile", "soundfile_reportProgress soundfile:" + soundFile);

                    if (soundFile != null) {
                        put(mCurProgressPath, soundFile);
                    }
                } catch (Exception e) {
                    LogUtil.e("soundfile_reportProgress error:" + e.getMessage());
                } finally {
                    // The finally block runs after success and failure alike, so a failed decode
                    // is logged and the worker moves on to the next path. If the running flag was
                    // cleared, the worker exits here instead.
                    if (!mLoadThreadRunning) {
                        return;
                    }
                    boolean Continue = false;
                    synchronized (mStack) {
                        if (!mStack.isEmpty()) {
                            mCurProgressPath = (String) mStack.pop();
                            Continue = true;
                        } else {
                            mLoadThreadRunning = false;
                            return;
                        }
                    }
                    if (Continue) {
                        continue;
                    }
                }
                break;
            }
            mLoadThreadRunning = false;
        }
    };
    private Thread mThread = new Thread(mCodecRunnable);

    private Map<String, List<SoundFile2.ProgressListener2>> mListener = new HashMap<>();
    private Map<String, SoundFile2> mCache = new HashMap<>();
    /**
     * Used as a FIFO queue: load appends to the tail and pop takes the head, so paths decode in
     * the order they were loaded. Duplicates are allowed.
     */
    private LinkedList mStack = new LinkedList<String>();
    private String mCurProgressPath;
    private String mCancelPath;

    private SoundFileManager() {

    }

    public static SoundFileManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new SoundFileManager();
        }

        return ourInstance;
    }

    public void release() {
        mLoadThreadRunning = false;
        synchronized (mCache) {
            mCache.clear();
            mCache = null;
        }
        synchronized (mStack) {
            mStack.clear();
            mStack = null;
        }
        synchronized (mListener) {
            mListener.clear();
            mListener = null;
        }
        ourInstance = null;
        System.gc();
    }

    /**
     * Listeners accumulate per path, so registering the same listener twice makes it receive each
     * progress report twice.
     */
    public void registListenter(String path, SoundFile2.ProgressListener2 listener) {
        List<SoundFile2.ProgressListener2> listeners;
        synchronized (mListener) {
            listeners = mListener.get(path);
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(listener);
            mListener.put(path, listeners);
        }
    }

    /**
     * Removes every listener for the path. When that path is already decoded, it also clears the
     * cached SoundFile2's own progress listener.
     */
    public void unRegistListener(String path) {
        synchronized (mListener) {
            mListener.remove(path);
        }
        SoundFile2 soundFile;
        synchronized (mCache) {
            soundFile = mCache.get(path);
            if (soundFile != null) {
                soundFile.setProgressListener((SoundFile2.ProgressListener2) null);
            }
        }
    }

    public void put(String path, SoundFile2 soundFile) {
        if(mCache==null) {
            return;
        }
        synchronized (mCache) {
            mCache.put(path, soundFile);
        }
    }

    public SoundFile2 get(String path) {
        SoundFile2 result;
        synchronized (mCache) {
            result = mCache.get(path);
        }
        return result;
    }

    public void remove(String path) {
        synchronized (mCache) {
            mCache.remove(path);
        }
    }

    public void preLoad(List<ABPartDraftModel> list) {
        for (ABPartDraftModel model : list) {
            if (!containsKey(model.projectPath)) {
                load(model.projectPath);
            }
        }
    }

    /**
     * Reads the cache and queue without their locks. A path whose decode failed is in neither, so
     * preLoad queues it again.
     */
    public boolean containsKey(String key) {
        return mCache.containsKey(key) || mStack.contains(key);
    }

    /**
     * Appending and testing the running flag happen under one lock, so concurrent callers cannot
     * both start a worker. A path loaded again after cancelLoading has its cancel mark cleared
     * here.
     */
    public void load(String path) {
        synchronized (mStack) {
            mStack.add(path);
            if (mCancelPath != null && mCancelPath.equalsIgnoreCase(path)) {
                mCancelPath = null;
            }
            if (mLoadThreadRunning) {
                return;
            }
            mLoadThreadRunning = true;
        }
        synchronized (mThread) {
            // A Thread can be started only once, so a used one is replaced. After this, mThread is
            // always NEW and startLoadingThread takes its start branch.
            if (mThread.getState() != Thread.State.NEW) {
                mThread = new Thread(mCodecRunnable);
            }
            startLoadingThread();
        }
    }

    /**
     * LinkedList.remove drops only the first matching entry. The cancel mark holds one path and
     * stays until load is called for that path or another cancelLoading replaces it.
     */
    public void cancelLoading(String path) {
        synchronized (mStack) {
            mStack.remove(path);
        }
        mCancelPath = path;
    }

    private void startLoadingThread() {
        if (mThread.getState() == Thread.State.RUNNABLE) {
            LogUtil.e("startLoadingThread runing");
        } else if (mThread.getState() == Thread.State.NEW) {
            LogUtil.e("startLoadingThread new");
            mThread.start();
        } else if (mThread.getState() == Thread.State.BLOCKED) {
            LogUtil.e("startLoadingThread blocked");
        } else if (mThread.getState() == Thread.State.WAITING) {
            LogUtil.e("startLoadingThread waiting");
        } else if (mThread.getState() == Thread.State.TIMED_WAITING) {
            LogUtil.e("startLoadingThread timed_waiting");
        } else if (mThread.getState() == Thread.State.TERMINATED) {
            LogUtil.e("startLoadingThread terminated.");
            mThread = new Thread(mCodecRunnable);
            mThread.start();
        }
    }
}
