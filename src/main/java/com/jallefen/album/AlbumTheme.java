/*
 * Holds one album theme read from a config.json in an asset folder, and drives its effects during
 * playback. Motion, transition and filter choices are lists read by position modulo their length.
 * Background sounds, stickers and text overlays are timed against video progress.
 * AlbumThemeListItem names each built-in theme and parses and caches its AlbumTheme on first use.
 * For playback, prepare(maxProgress) loads the stickers and text into the shared StickerManager
 * and VideoCombineUtils singletons, getStickerID(progress) redraws and uploads the sticker texture
 * each frame, and releaseStickerTex hands the texture back; each BgSoundModel owns a MediaPlayer
 * that needs initAssetSound before onProgressChange, and release afterwards.
 */
package com.jallefen.album;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.yytext.model.ETypeface;
import com.solmedex.yytext.model.EVideoSubtitleStyle;
import com.jallefen.combine.VideoCombineUtils;
import com.jallefen.filter.EFilterConfig;
import com.jallefen.filter.StickerManager;
import com.jallefen.filter.StickerMeta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wysaid.common.TextureUtil;

public class AlbumTheme {

    /**
     * Lookup used by parseConfigImpl to turn a sound key starting with "music_sc" into the string
     * later given to MediaPlayer.setDataSource.
     */
    public interface QueryScInterface {
        String queryMusic(String scKey);
    }

    /**
     * Static and shared by every theme; it must be set before parsing any config whose bgSound
     * list holds a "music_sc" key, since parseConfigImpl calls it without a null check.
     */
    static QueryScInterface mQueryScInterface;

    public static void setQueryScInterface(QueryScInterface mQueryScInterface) {
        AlbumTheme.mQueryScInterface = mQueryScInterface;
    }

    public static final String TAG = "AlbumTheme";
    public final String name;
    public final SparseIntArray singleEffect;
    public final SparseIntArray transType;
    public List<BgSoundModel> bgSound;
    public final List<StickerModel> sticker;
    public final SparseIntArray filter;
    public final List<FontModel> fonts;
    /**
     * Built-in theme entries, each pointing at an asset folder that holds config.json and an icon;
     * getAlbumThemeListItems returns this same list, not a copy.
     */
    private static List<AlbumThemeListItem> mAlbumThemeListItems = new ArrayList<>();
    public Context context;

    static {
        mAlbumThemeListItems.add(new AlbumThemeListItem(true, "album/none/", "无", "album/none/ic_album_theme.png"));
        mAlbumThemeListItems.add(new AlbumThemeListItem(true, "album/simple/", "简约", "album/simple/ic_album_theme.png"));
        mAlbumThemeListItems.add(new AlbumThemeListItem(true, "album/fresh/", "清新", "album/fresh/ic_album_theme.png"));
    }

    public static List<AlbumThemeListItem> getAlbumThemeListItems() {
        return mAlbumThemeListItems;
    }

    /**
     * True when every motion value is zero or negative, so no item gets a move or zoom; an empty
     * array also counts as none.
     */
    public boolean noSingleEffect() {
        if (singleEffect == null) {
            return true;
        }
        for (int i = 0; i < singleEffect.size(); i++) {
            if (singleEffect.valueAt(i) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True unless at least one value lies from 0 up to, but not including, the ordinal of
     * EVideoTransitions.style0; values outside that range, such as -1, don't count here.
     */
    public boolean noTransTypes() {
        if (transType == null) {
            return true;
        }
        for (int i = 0; i < transType.size(); i++) {
            if (transType.valueAt(i) >= 0 && transType.valueAt(i) < EVideoTransitions.style0.ordinal()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as albumThemeListItem.parseConfig(context), so a theme already cached on the item is
     * returned without parsing.
     */
    public static AlbumTheme parseAlbumJson(AlbumThemeListItem albumThemeListItem, Context context) {
        return albumThemeListItem.parseConfig(context);
    }

    /**
     * Cycles the configured effects by position: with three entries, position 7 reads key 7 % 3 =
     * 1. Codes 1 to 6 map to the matching AlbumTransformType constants; 0, unknown codes and
     * missing keys (SparseIntArray.get returns 0) give Null.
     */
    @AlbumTransformType
    public int getSingleEffect(int position) {
        if (singleEffect == null || singleEffect.size() == 0) {
            return AlbumTransformType.Null;
        }
        int index = position % singleEffect.size();
        switch (singleEffect.get(index)) {
            case 1://缩放
                return AlbumTransformType.ZoomIn;
            case 2:
                return AlbumTransformType.ZoomOut;
            case 3:
                return AlbumTransformType.MoveRight;
            case 4:
                return AlbumTransformType.MoveLeft;
            case 5:
                return AlbumTransformType.MoveTop;
            case 6:
                return AlbumTransformType.MoveBottom;
            case 0://无
            default:
                return AlbumTransformType.Null;
        }
    }

    /**
     * Picks a filter config the same cyclic way as getSingleEffect; with no entries, or an id past
     * the end of EFilterConfig.effectConfigs, it falls back to entry 0.
     */
    public String getFilter(int position) {
        if (filter == null || filter.size() == 0) {
            return EFilterConfig.effectConfigs[0];
        }
        int index = position % filter.size();
        int filterId = filter.get(index);
        if (filterId < EFilterConfig.effectConfigs.length) {
            return EFilterConfig.effectConfigs[filterId];
        }
        return EFilterConfig.effectConfigs[0];
    }

    /**
     * Null arguments are swapped for empty containers so the other methods can call size() and
     * iterate without null checks; the lists from Collections.emptyList cannot be added to.
     */
    public AlbumTheme(String name, SparseIntArray singleEffect, SparseIntArray transType, List<BgSoundModel> bgSound, List<StickerModel> sticker, SparseIntArray filter, List<FontModel> fonts) {
        if (name == null) {
            name = "";
        }

        if (singleEffect == null) {
            singleEffect = new SparseIntArray();
        }

        if (transType == null) {
            transType = new SparseIntArray();
        }

        if (bgSound == null) {
            bgSound = Collections.emptyList();
        }

        if (sticker == null) {
            sticker = Collections.emptyList();
        }

        if (filter == null) {
            filter = new SparseIntArray();
        }

        if (fonts == null) {
            fonts = Collections.emptyList();
        }

        this.name = name;
        this.singleEffect = singleEffect;
        this.transType = transType;
        this.bgSound = bgSound;
        this.sticker = sticker;
        this.filter = filter;
        this.fonts = fonts;
    }

    @Override
    public String toString() {
        return "name:" + name + " singleEffect:" + singleEffect + " transType:" + transType + " filter:" + filter;
    }

    /**
     * One sticker from config; start and end are video-progress bounds, and prepare replaces a
     * negative start with 0 and a negative end with maxProgress. type "gif" takes the animated
     * path.
     */
    public static class StickerModel {
        public int start;
        public int end;
        public String url;
        public String type;
        public boolean isLoop;
        public boolean isAsset = true;
    }

    /**
     * One text overlay from config; scale keeps the raw string and scaleFloat its parsed value,
     * which prepare passes on. color, type and size are read but prepare does not pass them.
     */
    public static class FontModel {
        public int start;
        public int end;
        public int x;
        public int y;
        public float rotation;
        public String scale = "1.0";
        public float scaleFloat = 1.0f;
        public String color;
        public int type;
        public int size;
        public String text;
    }

    /**
     * Background sound tied to a span of video progress; start and end share MediaPlayer's
     * millisecond positions, since end can default to getDuration() and progress is passed to
     * seekTo.
     */
    public static class BgSoundModel {
        public int start;
        public int end;
        public String url;
        public boolean isLoop;
        public float volume = 1.0f;
        public boolean isAsset = false;

        /**
         * Set only after prepare() succeeds; onProgressChange will not seek or start playback
         * while it is false.
         */
        boolean hasPrepared = false;
        public MediaPlayer mediaPlayer;

        /**
         * Creates and synchronously prepares the player once; while mediaPlayer is non-null, even
         * after a failed attempt, the call does nothing until release() clears it. Asset sounds
         * open through an AssetFileDescriptor with offset and length because a file inside the APK
         * has no path of its own.
         */
        public void initAssetSound(Context context) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();

                try {
                    if (isAsset) {
                        AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(url);
                        try {
                            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                        } finally {
                            // MediaPlayer keeps its own copy of the descriptor, so the caller may
                            // close it once setDataSource returns.
                            assetFileDescriptor.close();
                        }
                    } else {
                        mediaPlayer.setDataSource(url);
                    }
                    mediaPlayer.prepare();
                    // MediaPlayer's built-in looping is not used; on completion a looping sound is
                    // rewound and restarted, and a non-looping one stays stopped.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (isLoop) {
                                mp.seekTo(0);
                                mp.start();
                            }
                        }
                    });
                    hasPrepared = true;
                    if (start < 0) {
                        start = 0;
                    }
                    // An end of -1 in config means until the sound ends, so end becomes the track
                    // duration, known only after prepare().
                    if (end == -1) {
                        end = mediaPlayer.getDuration();

                    }
                    Log.d("Sound", "start:" + start + " end:" + end);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Guards mediaPlayer so onProgressChange and release, which may run on different threads,
         * cannot interleave between the null check and the player calls.
         */
        Object mediaplayerSyncObj = new Object();

        /**
         * Keeps the sound in step with the video. Example with start 1000 and end 10000: progress
         * 23000 wraps to 3000, inside (1000, 10000), so a paused player seeks to 3000 and starts
         * once the seek completes; progress 500 or exactly 10000 pauses it. With playing false it
         * only pauses.
         */
        public void onProgressChange(int videoProgress, boolean playing) {
            synchronized (mediaplayerSyncObj) {
                if (mediaPlayer == null) {
                    return;
                }
                Log.d("Sound", "onProgressChange hasPrepared:" + hasPrepared + " progress：" + videoProgress + " start:" + start + " end:" + end);
                if (hasPrepared && playing) {

                    // Folds the video position back into 0..end so the sound repeats every end
                    // milliseconds of video; the end > 0 check keeps the loop from running forever
                    // when end is 0 or negative.
                    while (end > 0 && videoProgress > end) {
                        videoProgress -= end;
                    }

                    if (videoProgress > start && videoProgress < end) {
                        // Seeks only when paused; a sound already playing is left alone, so no
                        // re-seek happens on every progress tick.
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.setVolume(volume, volume);
                            // Starting inside the seek-complete callback makes playback begin at
                            // the sought position rather than where the player last stopped.
                            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            mediaPlayer.seekTo(videoProgress);
                        }
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                } else {
                    if (!playing && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
            }
        }


        public void pause() {
            Log.d("Sound", "pause hasPrepared:" + hasPrepared);
            if (hasPrepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        /**
         * After this the model can be initialised again with initAssetSound, since mediaPlayer is
         * back to null.
         */
        public void release() {
            synchronized (mediaplayerSyncObj) {
                Log.d("Sound", "release hasPrepared:" + hasPrepared);
                if (mediaPlayer != null) {
                    hasPrepared = false;
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    private static final String CONFIG_NAME = "config.json";

    /**
     * Texture id handed out by StickerManager; -1 means none is held, and getStickerID fetches one
     * on demand.
     */
    int stickerTexID = -1;

    /**
     * Canvas over StickerManager's sticker bitmap, kept between frames and rebuilt only when the
     * bitmap size changes.
     */
    Canvas stickerCanvas;

    /**
     * Text params cached on the first prepare and reused later, with only their animations reset.
     */
    private List<VideoCombineUtils.CombineVideoTextParam> combineVideoTextParams =new ArrayList<>();

    /**
     * Sticker metas captured from StickerManager after the first prepare and put back on later
     * calls instead of adding the stickers again.
     */
    private List<StickerMeta> mGifStickers = new ArrayList<>();
    private List<StickerMeta> mStickers = new ArrayList<>();

    private boolean hasPrepareSticker = false;
    /**
     * Per-frame entry point: redraws stickers and text for this progress into the bitmap, uploads
     * it, and returns the texture id, acquiring one first if needed.
     */
    public int getStickerID(int videoProgress) {
        Log.d("Sticker", "getStickerID progress:" + videoProgress + " stickerTexID:" + stickerTexID);
        updateStickerTex(videoProgress);
        return stickerTexID;
    }

    /**
     * Installs this theme's stickers and text into the shared StickerManager and VideoCombineUtils
     * singletons, so it must run before getStickerID whenever this theme becomes active;
     * maxProgress replaces any negative sticker end. Repeat calls reuse the cached objects rather
     * than registering them again.
     */
    public void prepare(int maxProgress) {
        if (sticker != null && !sticker.isEmpty()) {
            // Empties the manager first so the added or restored stickers are the only ones it
            // holds.
            StickerManager.getInstance().clearStickers();
            if (!hasPrepareSticker) {
                for (AlbumTheme.StickerModel stickerModel : sticker) {
                    if ("gif".equals(stickerModel.type)) {
                        StickerManager.getInstance().addGifSticker(stickerModel.start < 0 ? 0 : stickerModel.start, stickerModel.end < 0 ? maxProgress : stickerModel.end, 0.0f, 0.0f, 0.0f, 1.0f, stickerModel.isAsset, stickerModel.url, stickerModel.isLoop, false);
                    } else {
                        StickerManager.getInstance().addSticker(stickerModel.start < 0 ? 0 : stickerModel.start, stickerModel.end < 0 ? maxProgress : stickerModel.end, 0.0f, 0.0f, 0.0f, 1.0f, stickerModel.isAsset, stickerModel.url, false);
                    }
                }
                mGifStickers = StickerManager.getInstance().getGifStickerMetas();
                mStickers = StickerManager.getInstance().getStickers();
                hasPrepareSticker = true;
            } else {
                StickerManager.getInstance().setGifStickerMetas(mGifStickers);
                StickerManager.getInstance().setStickers(mStickers);
            }


        }

        if(fonts!=null && !fonts.isEmpty()){
            VideoCombineUtils.getInstance().reset();
            VideoCombineUtils.getInstance().init();
            Log.d("Album","isSameFontSize combineVideoTextParams.size():"+combineVideoTextParams.size()+" fonts.size():"+fonts.size()+" this:"+this);
            // The size check tells a first call from a repeat: the cache is empty until filled
            // here, so it matches fonts.size() only after that. Repeat calls reset each cached
            // animation and hand the same list back to the singleton.
            if(combineVideoTextParams.size()!= fonts.size()) {
                for (AlbumTheme.FontModel fontModel : fonts) {
                    VideoCombineUtils.getInstance().addVideoCombineParams(fontModel.start, fontModel.end, EVideoSubtitleStyle.styleScroll, fontModel.text, fontModel.x, fontModel.y, fontModel.rotation, fontModel.scaleFloat, 0x666666, context, null, ETypeface.defalut);
                }
                combineVideoTextParams.addAll(VideoCombineUtils.getInstance().getmCombineVideoTextParams());
            }else {
                for (int i = 0; i < combineVideoTextParams.size(); i++) {
                    combineVideoTextParams.get(i).resetAnimation();
                }
                VideoCombineUtils.getInstance().setCombineVideoTextParams(combineVideoTextParams);
            }
        }
    }

    private void updateStickerTex(int videoProgress) {
        if (sticker != null || fonts != null) {
            if (stickerTexID == -1) {
                stickerTexID = StickerManager.getInstance().getStickerTexID();
            }
            updateStickerTexture(stickerTexID, videoProgress);
        }
    }

    Paint resetPaint = null;

    /**
     * Drawing with PorterDuff CLEAR wipes every pixel to transparent so the previous frame's
     * stickers vanish; the paint's old xfermode is restored afterwards.
     */
    private void resetCanvas(Canvas canvas) {
        if (canvas != null) {
            if (resetPaint == null) {
                resetPaint = new Paint();
            }
            Xfermode old = resetPaint.getXfermode();
            resetPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(resetPaint);
            resetPaint.setXfermode(old);
        }
    }

    public void updateStickerTexture(int texId, int videoProgress) {
        Bitmap bitmap = StickerManager.getInstance().getStickerBitmap();
        if (bitmap != null) {
            if (stickerCanvas != null) {
                // A new Canvas is built only when the bitmap's width or height differs from the
                // cached canvas.
                if (stickerCanvas.getWidth() != bitmap.getWidth()
                        || stickerCanvas.getHeight() != bitmap.getHeight()) {
                    stickerCanvas = null;
                }
            }
            if (stickerCanvas == null) {
                stickerCanvas = new Canvas(bitmap);
            }
            // Clearing must come before combineOnProgressUpdate draws, or the bitmap would keep
            // every earlier frame.
            resetCanvas(stickerCanvas);
            Log.d("Sticker", "updateStickerTexture progress:" + videoProgress + " stickerTexID:" + texId);
            StickerManager.getInstance().combineOnProgressUpdate(videoProgress, stickerCanvas);
        }

        // Uploads the bitmap into texId so the GL side sees this frame's stickers and text.
        TextureUtil.updateTexture(texId, bitmap);
    }

    /**
     * Returns the texture to StickerManager; resetting the id to -1 makes the next getStickerID
     * acquire a new one.
     */
    public void releaseStickerTex() {
        if (stickerTexID != -1) {
            StickerManager.getInstance().releaseStickerTexID();
            stickerTexID = -1;
        }
    }

    /**
     * Cycles transition ids by position like getSingleEffect; with no entries and a non-negative
     * position it returns -1.
     */
    public int getTransType(int position) {
        if (transType.size() > 0 || position < transType.size()) {
            int index = position % transType.size();
            return transType.get(index);
        }
        return -1;
    }

    /**
     * One selectable theme: its asset folder path, display name and icon, plus the AlbumTheme
     * cached after the first parse.
     */
    public static class AlbumThemeListItem {
        boolean isAsset = true;

        public boolean isAsset() {
            return isAsset;
        }

        String url;

        public String getUrl() {
            return url;
        }

        String name;

        public String getName() {
            return name;
        }

        String iconUrl;

        public String getIconUrl() {
            return iconUrl;
        }

        public AlbumThemeListItem(boolean isAsset, String url, String name, String iconUrl) {
            this.isAsset = isAsset;
            this.url = url;
            this.name = name;
            this.iconUrl = iconUrl;
        }

        /**
         * Raw JSON text of config.json, filled by parseConfig for asset items.
         */
        String config = null;

        /**
         * Lets a caller install a ready-built theme; parseConfig then returns it without parsing.
         */
        public void setAlbumTheme(AlbumTheme albumTheme) {
            this.albumTheme = albumTheme;
        }

        AlbumTheme albumTheme;

        public AlbumTheme getAlbumTheme() {
            return albumTheme;
        }

        /**
         * Re-reads config.json on every call for asset items but parses it only while no theme is
         * cached; the returned theme gets the application context, which prepare uses for text
         * overlays. Returns null when parsing fails.
         */
        AlbumTheme parseConfig(Context context) {
            Log.d("Album", "isSameFontSize AlbumThemeListItem parseConfig albumTheme:" + albumTheme + " this:" + this);
            if (isAsset) {
                config = FileUtils.readAssetText(context, url + CONFIG_NAME);
                Log.d(TAG, "parseConfig:" + config + " name:" + name);
            }
            if(albumTheme==null){
                albumTheme = parseConfigImpl();
            }

            if (albumTheme != null) {
                albumTheme.context = context.getApplicationContext();
            }
            return albumTheme;
        }

        /**
         * Every top-level key (name, singleEffect, transType, bgSound, sticker, filter, font) must
         * be present; a missing one throws JSONException and the whole theme becomes null. Integer
         * arrays are stored under keys 0..n-1, which the position-modulo lookups rely on.
         */
        AlbumTheme parseConfigImpl() {
            try {
                JSONObject jsonObject = new JSONObject(config);
                String name = jsonObject.getString("name");
                JSONArray singleEffectArr = jsonObject.getJSONArray("singleEffect");
                SparseIntArray singleEffect = new SparseIntArray(singleEffectArr.length());
                for (int i = 0; i < singleEffectArr.length(); i++) {
                    singleEffect.put(i, singleEffectArr.getInt(i));
                }

                JSONArray transTypeArr = jsonObject.getJSONArray("transType");
                SparseIntArray transType = new SparseIntArray(transTypeArr.length());
                for (int i = 0; i < transTypeArr.length(); i++) {
                    transType.put(i, transTypeArr.getInt(i));
                }

                JSONArray bgSoundArr = jsonObject.getJSONArray("bgSound");
                List<BgSoundModel> bgSound = new ArrayList<>(bgSoundArr.length());
                for (int i = 0; i < bgSoundArr.length(); i++) {
                    BgSoundModel bgSoundModel = parseBgSoune(bgSoundArr.getJSONObject(i));
                    // Keys beginning with "music_sc" are resolved through the static query
                    // interface; other sounds stay as paths inside the theme's asset folder.
                    if (!bgSoundModel.isAsset) {
                        bgSoundModel.url = mQueryScInterface.queryMusic(bgSoundModel.url);
                    }
                    bgSound.add(bgSoundModel);
                }

                JSONArray stickerArr = jsonObject.getJSONArray("sticker");
                List<StickerModel> sticker = new ArrayList<>(stickerArr.length());
                for (int i = 0; i < stickerArr.length(); i++) {
                    StickerModel stickerModel = parseSticker(stickerArr.getJSONObject(i));
                    // Sticker files live in the theme folder, so they take the item's asset flag.
                    stickerModel.isAsset = isAsset;
                    sticker.add(stickerModel);
                }

                JSONArray filterArr = jsonObject.getJSONArray("filter");
                SparseIntArray filter = new SparseIntArray(filterArr.length());
                for (int i = 0; i < filterArr.length(); i++) {
                    filter.put(i, filterArr.getInt(i));
                }

                JSONArray fontArr = jsonObject.getJSONArray("font");
                List<AlbumTheme.FontModel> font = new ArrayList<>(fontArr.length());
                for (int i = 0; i < fontArr.length(); i++) {
                    font.add(parseFont(fontArr.getJSONObject(i)));
                }

                return new AlbumTheme(name, singleEffect, transType, bgSound, sticker, filter, font);
            } catch (JSONException e) {
                Log.e(TAG, "AlbumTheme JSONException:" + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Relative names are joined to the folder path: "album/fresh/" with "bg.mp3" gives
         * "album/fresh/bg.mp3". A missing key stops reading there without failing the theme;
         * fields already read are kept and the rest keep their defaults.
         */
        BgSoundModel parseBgSoune(JSONObject jsonObject) {
            BgSoundModel bgSoundModel = new BgSoundModel();
            try {
                bgSoundModel.start = jsonObject.getInt("start");
                bgSoundModel.end = jsonObject.getInt("end");
                String urlTemp = jsonObject.getString("url");
                if (urlTemp.startsWith("music_sc")) {
                    bgSoundModel.url = urlTemp;
                    bgSoundModel.isAsset = false;
                } else {
                    bgSoundModel.url = url + urlTemp;
                    bgSoundModel.isAsset = true;
                }
                bgSoundModel.isLoop = jsonObject.getInt("isLoop") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bgSoundModel;
        }

        /**
         * The file name gets the theme folder prefix as in parseBgSoune, and a missing key leaves
         * later fields at their defaults; isLoop is true only for 1.
         */
        StickerModel parseSticker(JSONObject jsonObject) {
            StickerModel stickerModel = new StickerModel();
            try {
                stickerModel.start = jsonObject.getInt("start");
                stickerModel.end = jsonObject.getInt("end");
                stickerModel.url = url + jsonObject.getString("url");
                stickerModel.type = jsonObject.getString("type");
                stickerModel.isLoop = jsonObject.getInt("isLoop") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return stickerModel;
        }

        /**
         * rotation is read as an integer and widened to float; scale is kept both as text and as
         * its Float.parseFloat value.
         */
        FontModel parseFont(JSONObject jsonObject){
            FontModel fontModel = new FontModel();
            try {
                fontModel.start = jsonObject.getInt("start");
                fontModel.end = jsonObject.getInt("end");
                fontModel.x = jsonObject.getInt("x");
                fontModel.y = jsonObject.getInt("y");
                fontModel.rotation = jsonObject.getInt("rotation");
                fontModel.scale = jsonObject.getString("scale");
                fontModel.scaleFloat = Float.parseFloat(fontModel.scale);
                fontModel.color = jsonObject.getString("color");
                fontModel.type = jsonObject.getInt("type");
                fontModel.size = jsonObject.getInt("size");
                fontModel.text = jsonObject.getString("text");
                Log.d(TAG, "fontModel text:" + fontModel.text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return fontModel;
        }
    }

    /**
     * Matches the folder path exactly, e.g. "album/simple/" finds the second built-in entry;
     * returns null for null, empty or unmatched input.
     */
    public static AlbumThemeListItem getAlbumThemeListItemByUrl(String url) {
        Log.d(TAG, "AlbumTheme getAlbumThemeListItemByUrl url:" + url);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        AlbumThemeListItem albumThemeListItem = null;
        for (AlbumThemeListItem albumThemeListItemCur:mAlbumThemeListItems){
            if( url.equals(albumThemeListItemCur.url) ) {
                albumThemeListItem = albumThemeListItemCur;
                break;
            }
        }
        return albumThemeListItem;
    }
}
