/*
 * Keeps one process-wide list of video effects and fans calls out to them. add registers an
 * effect, the setters toggle whether effects show, lookups and removal match by id, and
 * hasEffectInDuration asks each effect whether a time falls in its range. clear and release stop
 * every effect before dropping it.
 */
package com.jallefen.effect;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectManager {
    private static EffectManager mEffectManager;
    private List<VideoEffectMeta> mAllEffects = new ArrayList<VideoEffectMeta>();

    private EffectManager() {

    }

    /**
     * Builds the instance lazily on first call; after release() the next call creates a fresh,
     * empty manager.
     */
    public static EffectManager getInstance() {
        if (mEffectManager == null) {
            mEffectManager = new EffectManager();
        }
        return mEffectManager;
    }

    public void clear() {
        for (VideoEffectMeta videoEffectMeta : mAllEffects) {
            videoEffectMeta.stop();
        }
        mAllEffects.clear();
    }

    public void release() {
        clear();
        mEffectManager = null;
    }

    /**
     * The duplicate check compares references, not ids, and runs only when the id is non-empty; an
     * effect with an empty or null id is appended every time.
     */
    public void add(VideoEffectMeta effectMeta) {
        boolean isExist = false;
        if (!TextUtils.isEmpty(effectMeta.id)) {
            for (VideoEffectMeta videoEffectMeta : mAllEffects) {
                if (effectMeta == videoEffectMeta) {
                    isExist = true;
                }
            }
        }
        if (!isExist) {
            mAllEffects.add(effectMeta);
        }
    }

    public void setAllCanDraw(boolean canShow) {
        for (VideoEffectMeta effectMeta : mAllEffects) {
            effectMeta.setCanShow(canShow);
        }
    }

    public void setCanDraw(String id, boolean canShow) {
        for (VideoEffectMeta effectMeta : mAllEffects) {
            if (id.equals(effectMeta.id)) {
                effectMeta.setCanShow(canShow);
            }
        }
    }

    public VideoEffectMeta getEffect(String id) {
        for (VideoEffectMeta effectMeta : mAllEffects) {
            if (id.equals(effectMeta.id)) {
                return effectMeta;
            }
        }
        return null;
    }

    /**
     * Returning right after remove() leaves the loop before its iterator advances over the changed
     * list, and only the first effect with the id is removed.
     */
    public void removeEffect(String id) {
        for (VideoEffectMeta effectMeta : mAllEffects) {
            if (id.equals(effectMeta.id)) {
                mAllEffects.remove(effectMeta);
                effectMeta.setParentView(null);
                effectMeta.stop();
                return;
            }
        }
    }

    public boolean hasEffectInDuration(int ms) {
        for (VideoEffectMeta effectMeta : mAllEffects) {
            if (effectMeta.isInDuration(ms)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list itself, so callers see and share the manager's contents.
     */
    public List<VideoEffectMeta> getAllEffects() {
        return mAllEffects;
    }
}
