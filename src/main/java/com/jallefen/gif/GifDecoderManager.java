/*
 * Caches GifDecoder objects in a lazily created singleton, keyed by a path string, and builds
 * decoders from either a storage file or an asset stream. syncInit and the callback-based init
 * check the cache first, while the Context-based init always builds and runs a fresh decoder. None
 * of the init methods store their result, so callers use cacheGifDecoder to make later lookups
 * hit. release frees every cached decoder and clears the singleton, so the next getInstance
 * creates a new manager.
 */
package com.jallefen.gif;

import android.content.Context;
import android.util.Log;

import com.jallefen.filter.Sticker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDecoderManager {
    /**
     * One cache entry; the list of these works as a map searched linearly with equals on url.
     */
    private static class CacheGifDecoder{
        String  url;
        GifDecoder gifDecoder;
    }

    private List<CacheGifDecoder> cacheGifDecoders = new ArrayList<CacheGifDecoder>();
    private static GifDecoderManager instance = null;
    /**
     * Lock guarding both the creation of instance and its reset in release.
     */
    static Object constructObj = new Object();
    private GifDecoderManager(){

    }

    public static GifDecoderManager getInstance(){
        if (instance == null) {
            synchronized (constructObj) {
                // Second check inside the lock stops two threads that both saw null from each
                // creating a manager.
                if (instance == null) {
                    instance = new GifDecoderManager();
                }
            }
        }
        return instance;
    }

    public void cacheGifDecoder(String url,GifDecoder gifDecoder){
        if (url == null) {
            Log.e("GifDecoderManager","can't add null url to list!!!");
            return;
        }
        CacheGifDecoder result = null;
        for (CacheGifDecoder cache:cacheGifDecoders) {
            // Stored entries always have a non-null url because null keys are rejected above.
            if (cache.url.equals(url)) {
                result = cache;
                break;
            }
        }
        if (result == null){
            result = new CacheGifDecoder();
            result.url = url;
            result.gifDecoder = gifDecoder;
            cacheGifDecoders.add(result);
        } else {
            // Reference comparison: caching the same decoder again keeps it alive, while a
            // different decoder frees the old one before replacing it.
            if (result.gifDecoder != gifDecoder) {
                result.gifDecoder.free();
                result.gifDecoder = gifDecoder;
            }
        }
    }
    /**
     * Returns null on a miss, including a null url, since equals never matches null.
     */
    public GifDecoder getGifDecoder(String url){
        CacheGifDecoder result = null;
        for (CacheGifDecoder cache:cacheGifDecoders) {
            if (cache.url.equals(url)) {
                result = cache;
                break;
            }
        }
        if(result != null){
            return result.gifDecoder;
        }else{
            return null;
        }
    }
    public void release() {
        for (CacheGifDecoder cache:cacheGifDecoders) {
            cache.gifDecoder.free();
        }
        cacheGifDecoders.clear();
        synchronized (constructObj){
            instance =null;
        }
        System.gc();
    }

    /**
     * A hit returns the cached decoder without running it again; a miss builds and runs it on the
     * calling thread, or returns null if opening or construction failed.
     */
    public GifDecoder syncInit(boolean isSdcard,Sticker.GetAssetCallback callback,String filePath,GifAction gifAction){
        GifDecoder gifDecoder = this.getGifDecoder(filePath);
        if(gifDecoder == null){
            gifDecoder = init(isSdcard,callback,filePath,gifAction);
            if(gifDecoder != null)
                gifDecoder.run();
        }
        return gifDecoder;
    }

    public GifDecoder init(boolean isSdcard,Sticker.GetAssetCallback callback,String filePath,GifAction gifAction) {
        GifDecoder gifDecoder = this.getGifDecoder(filePath);
        // The decoder is built but not run; any exception while opening or constructing, such as a
        // null callback on the asset branch, is logged and yields null.
        if (gifDecoder == null) {
            InputStream is = null;
            if (isSdcard) {
                try {
                    is = new FileInputStream(new File(filePath));
                    gifDecoder = new GifDecoder(is, gifAction);

                } catch (Exception e) {
                    Log.e("GifDecoderMgr", "syncInit========= sdcard " + e.getMessage());
                }

            } else {
                try {
                    is = callback.getAssetInputStream(filePath);
                    gifDecoder = new GifDecoder(is, gifAction);
                } catch (Exception e) {
                    Log.e("GifDecoderMgr", "initGif========= asset " + e.getMessage());
                }
            }
        }
        return gifDecoder;
    }
    public GifDecoder init(boolean isSdcard,Context context,String filePath,GifAction gifAction) {
        // Skips the cache and decodes immediately; if run or close throws after construction, the
        // exception is logged and the decoder is still returned.
        GifDecoder gifDecoder = null;
        InputStream is = null;
        if (isSdcard) {
            try {
                is = new FileInputStream(new File(filePath));
                gifDecoder = new GifDecoder(is, gifAction);
                gifDecoder.run();
                is.close();
            } catch (Exception e) {
                Log.e("GifDecoderMgr", "initGif========= sdcard " + e.getMessage());
            }

        } else {
            try {
                is = context.getResources().getAssets().open(filePath);
                gifDecoder = new GifDecoder(is, gifAction);
                gifDecoder.run();
                is.close();
            } catch (Exception e) {
                Log.e("GifDecoderMgr", "initGif========= asset " + e.getMessage());
            }
        }
        return gifDecoder;
    }
}
