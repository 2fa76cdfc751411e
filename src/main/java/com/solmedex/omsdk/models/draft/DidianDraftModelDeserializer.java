/*
 * Turns one saved draft entry, a JSON object, into the DidianDraftModel subclass that its
 * didianType names, ignoring letter case. The subclasses are courseware, album, audiobooks or
 * audioreading (both become ABDidianDraftModel), sound, or a plain DidianDraftModel for any other
 * tag. Every branch copies the shared fields didianID, didianType, hasExportVideo and
 * generateVideoUrl, and the overlay lists subtitle, videos, sticker, voiceOver and effects plus
 * bgMusic, along with the kind's own fields. Each list item and nested object is bound by a fresh
 * default Gson rather than by the passed context. Arrays that are not null-checked must be
 * present, since getAsJsonArray returns null for a missing key and size() then throws.
 */
package com.solmedex.omsdk.models.draft;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solmedex.omsdk.models.draft.album.AlbumDidianDraftModel;
import com.solmedex.omsdk.models.draft.album.AlbumFilterDraftModel;
import com.solmedex.omsdk.models.draft.album.AlbumThemeDraftModel;
import com.solmedex.omsdk.models.draft.album.PhotoPartDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.models.draft.courseware.CoursewareDidianDraftModel;
import com.solmedex.omsdk.models.draft.courseware.CoursewarePicModel;
import com.solmedex.omsdk.net.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
public class DidianDraftModelDeserializer implements JsonDeserializer<DidianDraftModel> {
    /**
     * The result type comes only from the didianType field; typeOfT and context are not read.
     */
    @Override
    public DidianDraftModel deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context)
            throws JsonParseException {
        // The element must be a JSON object; Gson's getAsJsonObject throws IllegalStateException
        // for an array, a primitive or a JSON null.
        JsonObject jsonObject = json.getAsJsonObject();
        // This tag picks the branch below. It is read again later into the model's own didianType
        // field, so the original letter case is kept there; for example "Album" selects the album
        // branch and is stored as "Album".
        String didianType = JsonUtils.getString(jsonObject.get("didianType"));
        DidianDraftModel didianDraftModel;

        // Courseware reads coursewareType, isExported, audioPath, picModels and scriptModels
        // besides the shared fields. It is one of two branches, with the fallback, that also read
        // the optional logo and pipSticker arrays.
        if (didianType.equalsIgnoreCase(DraftConstant.DIDIAN_TYPE_COURSEWARE)) {
            CoursewareDidianDraftModel coursewareDidianDraftModel = new CoursewareDidianDraftModel();
            didianDraftModel = coursewareDidianDraftModel;

            coursewareDidianDraftModel.coursewareType = JsonUtils.getInt(jsonObject.get("coursewareType"));
            // isExported is read with getBoolean, while hasExportVideo below is compared as text.
            coursewareDidianDraftModel.isExported = JsonUtils.getBoolean(jsonObject.get("isExported"));
            coursewareDidianDraftModel.audioPath = JsonUtils.getString(jsonObject.get("audioPath"));

            // picModels is required: a missing key gives a null JsonArray and size() throws
            // NullPointerException. An empty array yields an empty list.
            JsonArray array = jsonObject.getAsJsonArray("picModels");
            List<CoursewarePicModel> coursewarePicModels = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JsonElement item = array.get(i);
                // A fresh Gson with default settings binds each item by field reflection, so
                // adapters registered on the Gson that is running this deserializer are not
                // consulted for nested items.
                Gson gson = new Gson();
                CoursewarePicModel newFilter = gson.fromJson(item, CoursewarePicModel.class);
                coursewarePicModels.add(newFilter);
            }
            coursewareDidianDraftModel.picModels = coursewarePicModels;

            // scriptModels items are bound to the same CoursewarePicModel class as picModels but
            // kept in a separate list. This array is required as well.
            JsonArray array2 = jsonObject.getAsJsonArray("scriptModels");
            List<CoursewarePicModel> coursewareScriptModels = new ArrayList<>();
            for (int i = 0; i < array2.size(); i++) {
                JsonElement item = array2.get(i);
                Gson gson = new Gson();
                CoursewarePicModel newFilter = gson.fromJson(item, CoursewarePicModel.class);
                coursewareScriptModels.add(newFilter);
            }
            coursewareDidianDraftModel.scriptModels = coursewareScriptModels;

            coursewareDidianDraftModel.didianID = JsonUtils.getString(jsonObject.get("didianID"));
            coursewareDidianDraftModel.didianType = JsonUtils.getString(jsonObject.get("didianType"));
            // The flag is true only when the value's text from JsonUtils.getString equals "true"
            // in any letter case, so "TRUE" counts and anything else, such as "yes" or "1", leaves
            // it false.
            if (JsonUtils.getString(jsonObject.get("hasExportVideo")).equalsIgnoreCase("true")) {
                coursewareDidianDraftModel.hasExportVideo = true;
            } else {
                coursewareDidianDraftModel.hasExportVideo = false;
            }
            coursewareDidianDraftModel.generateVideoUrl = JsonUtils.getString(jsonObject.get("generateVideoUrl"));

            // subtitle is required here; unlike logo just below, it is not null-checked before
            // size() is called.
            JsonArray array3 = jsonObject.getAsJsonArray("subtitle");
            List<VideoSubtitleDraftModel> subtitle = new ArrayList<>();
            for (int i = 0; i < array3.size(); i++) {
                JsonElement item = array3.get(i);
                Gson gson = new Gson();
                VideoSubtitleDraftModel newFilter = gson.fromJson(item, VideoSubtitleDraftModel.class);
                subtitle.add(newFilter);
            }
            coursewareDidianDraftModel.subtitle = subtitle;

            // logo is optional. When the key is absent, the model's logo field keeps whatever
            // value it was constructed with, instead of becoming an empty list.
            JsonArray array6 = jsonObject.getAsJsonArray("logo");
            if (array6 != null) {
                List<VideoLogoDraftModel> logo = new ArrayList<>();
                for (int i = 0; i < array6.size(); i++) {
                    JsonElement item = array6.get(i);
                    Gson gson = new Gson();
                    VideoLogoDraftModel newLogo = gson.fromJson(item, VideoLogoDraftModel.class);
                    logo.add(newLogo);
                }
                coursewareDidianDraftModel.logo = logo;
            }

            // videos, sticker, voiceOver and effects follow the same required-array pattern, and
            // each item is bound to its own draft class in JSON order.
            JsonArray array7 = jsonObject.getAsJsonArray("videos");
            List<VideoPartDraftModel> videos = new ArrayList<>();
            for (int i = 0; i < array7.size(); i++) {
                JsonElement item = array7.get(i);
                Gson gson = new Gson();
                VideoPartDraftModel newVideoPart = gson.fromJson(item, VideoPartDraftModel.class);
                videos.add(newVideoPart);
            }
            coursewareDidianDraftModel.videos = videos;

            // pipSticker items use VideoStickerDraftModel like sticker but go into a separate
            // optional list. An absent key leaves the field untouched.
            JsonArray array13 = jsonObject.getAsJsonArray("pipSticker");
            if (array13 != null) {
                List<VideoStickerDraftModel> pipSticker = new ArrayList<>();
                for (int i = 0; i < array13.size(); i++) {
                    JsonElement item = array13.get(i);
                    Gson gson = new Gson();
                    VideoStickerDraftModel newPipSticker = gson.fromJson(item, VideoStickerDraftModel.class);
                    pipSticker.add(newPipSticker);
                }
                coursewareDidianDraftModel.pipSticker = pipSticker;
            }

            JsonArray array9 = jsonObject.getAsJsonArray("sticker");
            List<VideoStickerDraftModel> stickers = new ArrayList<>();
            for (int i = 0; i < array9.size(); i++) {
                JsonElement item = array9.get(i);
                Gson gson = new Gson();
                VideoStickerDraftModel newSticker = gson.fromJson(item, VideoStickerDraftModel.class);
                stickers.add(newSticker);
            }
            coursewareDidianDraftModel.sticker = stickers;

            JsonArray array10 = jsonObject.getAsJsonArray("voiceOver");
            List<VideoVoiceOverDraftModel> voiceovers = new ArrayList<>();
            for (int i = 0; i < array10.size(); i++) {
                JsonElement item = array10.get(i);
                Gson gson = new Gson();
                VideoVoiceOverDraftModel newVoiceover = gson.fromJson(item, VideoVoiceOverDraftModel.class);
                voiceovers.add(newVoiceover);
            }
            coursewareDidianDraftModel.voiceOver = voiceovers;

            JsonArray array11 = jsonObject.getAsJsonArray("effects");
            List<VideoEffectDraftModel> effects = new ArrayList<>();
            for (int i = 0; i < array11.size(); i++) {
                JsonElement item = array11.get(i);
                Gson gson = new Gson();
                VideoEffectDraftModel newEffect = gson.fromJson(item, VideoEffectDraftModel.class);
                effects.add(newEffect);
            }
            coursewareDidianDraftModel.effects = effects;

            // The instanceof test skips only an explicit JSON null, which leaves bgMusic as
            // constructed. A missing key makes get() return null, which passes the test;
            // getAsJsonObject then returns null and Gson's fromJson on a null element returns
            // null, so bgMusic is set to null.
            if (!(jsonObject.get("bgMusic") instanceof JsonNull)) {
                JsonObject array12 = jsonObject.getAsJsonObject("bgMusic");
                Gson gson = new Gson();
                coursewareDidianDraftModel.bgMusic = gson.fromJson(array12, VideoBgMusicDraftModel.class);
            }
        } else if (didianType.equalsIgnoreCase(DraftConstant.DIDIAN_TYPE_ALBUM)) {
            // Album reads filter, photoList and albumSingleDuration besides the shared fields,
            // plus an optional albumThemeDraftModel object. It reads no logo, pipSticker or
            // courseware fields.
            AlbumDidianDraftModel albumDidianDraftModel = new AlbumDidianDraftModel();
            didianDraftModel = albumDidianDraftModel;

            // A missing filter key makes getAsJsonObject return null, and fromJson then returns
            // null, so filter is set to null rather than left as constructed.
            JsonObject array1 = jsonObject.getAsJsonObject("filter");
            Gson gson = new Gson();
            albumDidianDraftModel.filter = gson.fromJson(array1, AlbumFilterDraftModel.class);

            // photoList is required, and the photos keep their JSON order.
            JsonArray array2 = jsonObject.getAsJsonArray("photoList");
            List<PhotoPartDraftModel> photos = new ArrayList<>();
            for (int i = 0; i < array2.size(); i++) {
                JsonElement item = array2.get(i);
                Gson photoGson = new Gson();
                PhotoPartDraftModel newPhoto = photoGson.fromJson(item, PhotoPartDraftModel.class);
                photos.add(newPhoto);
            }
            albumDidianDraftModel.photoList = photos;

            albumDidianDraftModel.didianID = JsonUtils.getString(jsonObject.get("didianID"));
            albumDidianDraftModel.didianType = JsonUtils.getString(jsonObject.get("didianType"));

            // Only an absent key triggers the default of 3000. Any present value, even a JSON
            // null, goes to the parse branch.
            if (jsonObject.get("albumSingleDuration") == null) {
                // 默认相片播放间隔
                albumDidianDraftModel.setAlbumSingleDuration(3000);
            } else {
                // The value's text goes through Integer.parseInt, so it must be a plain integer
                // such as "2500". Text like "2500.0" throws NumberFormatException, which is not
                // caught here and leaves deserialize.
                albumDidianDraftModel.setAlbumSingleDuration(Integer.parseInt(JsonUtils.getString(jsonObject.get("albumSingleDuration"))));
            }

            if (JsonUtils.getString(jsonObject.get("hasExportVideo")).equalsIgnoreCase("true")) {
                albumDidianDraftModel.hasExportVideo = true;
            } else {
                albumDidianDraftModel.hasExportVideo = false;
            }
            albumDidianDraftModel.generateVideoUrl = JsonUtils.getString(jsonObject.get("generateVideoUrl"));

            // subtitle, videos, sticker, voiceOver and effects are all required arrays in this
            // branch, read the same way as in courseware.
            JsonArray array3 = jsonObject.getAsJsonArray("subtitle");
            List<VideoSubtitleDraftModel> subtitle = new ArrayList<>();
            for (int i = 0; i < array3.size(); i++) {
                JsonElement item = array3.get(i);
                Gson newGson = new Gson();
                VideoSubtitleDraftModel newFilter = newGson.fromJson(item, VideoSubtitleDraftModel.class);
                subtitle.add(newFilter);
            }
            albumDidianDraftModel.subtitle = subtitle;

            JsonArray array7 = jsonObject.getAsJsonArray("videos");
            List<VideoPartDraftModel> videos = new ArrayList<>();
            for (int i = 0; i < array7.size(); i++) {
                JsonElement item = array7.get(i);
                Gson newGson = new Gson();
                VideoPartDraftModel newVideoPart = newGson.fromJson(item, VideoPartDraftModel.class);
                videos.add(newVideoPart);
            }
            albumDidianDraftModel.videos = videos;

            JsonArray array9 = jsonObject.getAsJsonArray("sticker");
            List<VideoStickerDraftModel> stickers = new ArrayList<>();
            for (int i = 0; i < array9.size(); i++) {
                JsonElement item = array9.get(i);
                Gson newGson = new Gson();
                VideoStickerDraftModel newSticker = newGson.fromJson(item, VideoStickerDraftModel.class);
                stickers.add(newSticker);
            }
            albumDidianDraftModel.sticker = stickers;

            JsonArray array10 = jsonObject.getAsJsonArray("voiceOver");
            List<VideoVoiceOverDraftModel> voiceovers = new ArrayList<>();
            for (int i = 0; i < array10.size(); i++) {
                JsonElement item = array10.get(i);
                Gson newGson = new Gson();
                VideoVoiceOverDraftModel newVoiceover = newGson.fromJson(item, VideoVoiceOverDraftModel.class);
                voiceovers.add(newVoiceover);
            }
            albumDidianDraftModel.voiceOver = voiceovers;

            JsonArray array11 = jsonObject.getAsJsonArray("effects");
            List<VideoEffectDraftModel> effects = new ArrayList<>();
            for (int i = 0; i < array11.size(); i++) {
                JsonElement item = array11.get(i);
                Gson newGson = new Gson();
                VideoEffectDraftModel newEffect= newGson.fromJson(item, VideoEffectDraftModel.class);
                effects.add(newEffect);
            }
            albumDidianDraftModel.effects = effects;

            // bgMusic has the same null handling as in courseware: an explicit JSON null keeps the
            // constructed value, and a missing key sets it to null.
            if (!(jsonObject.get("bgMusic") instanceof JsonNull)) {
                JsonObject array12 = jsonObject.getAsJsonObject("bgMusic");
                Gson newGson = new Gson();
                albumDidianDraftModel.bgMusic = newGson.fromJson(array12, VideoBgMusicDraftModel.class);
            }

            // albumThemeDraftModel follows the same rule: an explicit JSON null is skipped, and a
            // missing key stores null.
            if (!(jsonObject.get("albumThemeDraftModel") instanceof JsonNull)) {
                JsonObject array = jsonObject.getAsJsonObject("albumThemeDraftModel");
                Gson newGson = new Gson();
                albumDidianDraftModel.albumThemeDraftModel = newGson.fromJson(array, AlbumThemeDraftModel.class);
            }
        } else if (DraftConstant.DIDIAN_TYPE_AUDIOBOOKS.equalsIgnoreCase(didianType)
                || DraftConstant.DIDIAN_TYPE_AUDIOREADING.equalsIgnoreCase(didianType)) {
            // Audiobooks and audioreading share ABDidianDraftModel, and afterwards only the stored
            // didianType string tells them apart. The branch reads coverUrl, outputAudioUrl,
            // recordType and the audios list beside the shared fields.
            ABDidianDraftModel ABDidianDraftModel = new ABDidianDraftModel();
            didianDraftModel = ABDidianDraftModel;
            ABDidianDraftModel.coverUrl = JsonUtils.getString(jsonObject.get("coverUrl"));
            ABDidianDraftModel.outputAudioUrl = JsonUtils.getString(jsonObject.get("outputAudioUrl"));
            // Only a missing key gets the default 0. A present value, JSON null included, goes
            // through JsonUtils.getInt.
            if (jsonObject.get("recordType") != null) {
                ABDidianDraftModel.recordType = JsonUtils.getInt(jsonObject.get("recordType"));
            }else {
                // 草稿中没有录音类型时默认为 0
                ABDidianDraftModel.recordType = 0;
            }
            ABDidianDraftModel.didianID = JsonUtils.getString(jsonObject.get("didianID"));
            ABDidianDraftModel.didianType = JsonUtils.getString(jsonObject.get("didianType"));
            if (JsonUtils.getString(jsonObject.get("hasExportVideo")).equalsIgnoreCase("true")) {
                ABDidianDraftModel.hasExportVideo = true;
            } else {
                ABDidianDraftModel.hasExportVideo = false;
            }
            ABDidianDraftModel.generateVideoUrl = JsonUtils.getString(jsonObject.get("generateVideoUrl"));

            // audios is required, and each entry becomes an ABPartDraftModel in JSON order.
            JsonArray array5 = jsonObject.getAsJsonArray("audios");
            List<ABPartDraftModel> audios = new ArrayList<>();
            for (int i = 0; i < array5.size(); i++) {
                JsonElement item = array5.get(i);
                Gson gson = new Gson();
                ABPartDraftModel newAudioPart = gson.fromJson(item, ABPartDraftModel.class);
                audios.add(newAudioPart);
            }
            ABDidianDraftModel.audios = audios;

            JsonArray array3 = jsonObject.getAsJsonArray("subtitle");
            List<VideoSubtitleDraftModel> subtitle = new ArrayList<>();
            for (int i = 0; i < array3.size(); i++) {
                JsonElement item = array3.get(i);
                Gson gson = new Gson();
                VideoSubtitleDraftModel newFilter = gson.fromJson(item, VideoSubtitleDraftModel.class);
                subtitle.add(newFilter);
            }
            ABDidianDraftModel.subtitle = subtitle;

            JsonArray array7 = jsonObject.getAsJsonArray("videos");
            List<VideoPartDraftModel> videos = new ArrayList<>();
            for (int i = 0; i < array7.size(); i++) {
                JsonElement item = array7.get(i);
                Gson gson = new Gson();
                VideoPartDraftModel newVideoPart = gson.fromJson(item, VideoPartDraftModel.class);
                videos.add(newVideoPart);
            }
            ABDidianDraftModel.videos = videos;

            // sticker, voiceOver and effects are required here too; this branch has no logo or
            // pipSticker arrays.
            JsonArray array9 = jsonObject.getAsJsonArray("sticker");
            List<VideoStickerDraftModel> stickers = new ArrayList<>();
            for (int i = 0; i < array9.size(); i++) {
                JsonElement item = array9.get(i);
                Gson gson = new Gson();
                VideoStickerDraftModel newSticker = gson.fromJson(item, VideoStickerDraftModel.class);
                stickers.add(newSticker);
            }
            ABDidianDraftModel.sticker = stickers;

            JsonArray array10 = jsonObject.getAsJsonArray("voiceOver");
            List<VideoVoiceOverDraftModel> voiceovers = new ArrayList<>();
            for (int i = 0; i < array10.size(); i++) {
                JsonElement item = array10.get(i);
                Gson gson = new Gson();
                VideoVoiceOverDraftModel newVoiceover = gson.fromJson(item, VideoVoiceOverDraftModel.class);
                voiceovers.add(newVoiceover);
            }
            ABDidianDraftModel.voiceOver = voiceovers;

            JsonArray array11 = jsonObject.getAsJsonArray("effects");
            List<VideoEffectDraftModel> effects = new ArrayList<>();
            for (int i = 0; i < array11.size(); i++) {
                JsonElement item = array11.get(i);
                Gson newGson = new Gson();
                VideoEffectDraftModel newEffect= newGson.fromJson(item, VideoEffectDraftModel.class);
                effects.add(newEffect);
            }
            ABDidianDraftModel.effects = effects;

            if (!(jsonObject.get("bgMusic") instanceof JsonNull)) {
                JsonObject array12 = jsonObject.getAsJsonObject("bgMusic");
                Gson newGson = new Gson();
                ABDidianDraftModel.bgMusic = newGson.fromJson(array12, VideoBgMusicDraftModel.class);
            }
        } else if (didianType.equalsIgnoreCase(DraftConstant.DIDIAN_TYPE_SOUND)) {
            // Sound reads coverUrl, mp3Url and duration besides the shared fields and lists. It
            // reads no logo, pipSticker or theme.
            SoundDraftModel soundDraftModel = new SoundDraftModel();
            didianDraftModel = soundDraftModel;
            soundDraftModel.coverUrl = JsonUtils.getString(jsonObject.get("coverUrl"));
            soundDraftModel.mp3Url = JsonUtils.getString(jsonObject.get("mp3Url"));
            // duration is kept as the text from getString and is not converted to a number.
            soundDraftModel.duration = JsonUtils.getString(jsonObject.get("duration"));
            soundDraftModel.didianID = JsonUtils.getString(jsonObject.get("didianID"));
            soundDraftModel.didianType = JsonUtils.getString(jsonObject.get("didianType"));
            if (JsonUtils.getString(jsonObject.get("hasExportVideo")).equalsIgnoreCase("true")) {
                soundDraftModel.hasExportVideo = true;
            } else {
                soundDraftModel.hasExportVideo = false;
            }
            soundDraftModel.generateVideoUrl = JsonUtils.getString(jsonObject.get("generateVideoUrl"));

            JsonArray array3 = jsonObject.getAsJsonArray("subtitle");
            List<VideoSubtitleDraftModel> subtitle = new ArrayList<>();
            for (int i = 0; i < array3.size(); i++) {
                JsonElement item = array3.get(i);
                Gson gson = new Gson();
                VideoSubtitleDraftModel newFilter = gson.fromJson(item, VideoSubtitleDraftModel.class);
                subtitle.add(newFilter);
            }
            soundDraftModel.subtitle = subtitle;

            JsonArray array7 = jsonObject.getAsJsonArray("videos");
            List<VideoPartDraftModel> videos = new ArrayList<>();
            for (int i = 0; i < array7.size(); i++) {
                JsonElement item = array7.get(i);
                Gson gson = new Gson();
                VideoPartDraftModel newVideoPart = gson.fromJson(item, VideoPartDraftModel.class);
                videos.add(newVideoPart);
            }
            soundDraftModel.videos = videos;

            JsonArray array9 = jsonObject.getAsJsonArray("sticker");
            List<VideoStickerDraftModel> stickers = new ArrayList<>();
            for (int i = 0; i < array9.size(); i++) {
                JsonElement item = array9.get(i);
                Gson gson = new Gson();
                VideoStickerDraftModel newSticker = gson.fromJson(item, VideoStickerDraftModel.class);
                stickers.add(newSticker);
            }
            soundDraftModel.sticker = stickers;

            JsonArray array10 = jsonObject.getAsJsonArray("voiceOver");
            List<VideoVoiceOverDraftModel> voiceovers = new ArrayList<>();
            for (int i = 0; i < array10.size(); i++) {
                JsonElement item = array10.get(i);
                Gson gson = new Gson();
                VideoVoiceOverDraftModel newVoiceover = gson.fromJson(item, VideoVoiceOverDraftModel.class);
                voiceovers.add(newVoiceover);
            }
            soundDraftModel.voiceOver = voiceovers;

            JsonArray array11 = jsonObject.getAsJsonArray("effects");
            List<VideoEffectDraftModel> effects = new ArrayList<>();
            for (int i = 0; i < array11.size(); i++) {
                JsonElement item = array11.get(i);
                Gson newGson = new Gson();
                VideoEffectDraftModel newEffect= newGson.fromJson(item, VideoEffectDraftModel.class);
                effects.add(newEffect);
            }
            soundDraftModel.effects = effects;

            // bgMusic has the same rule as the other branches: an explicit JSON null keeps the
            // constructed value, and a missing key gives null.
            if (!(jsonObject.get("bgMusic") instanceof JsonNull)) {
                JsonObject array12 = jsonObject.getAsJsonObject("bgMusic");
                Gson newGson = new Gson();
                soundDraftModel.bgMusic = newGson.fromJson(array12, VideoBgMusicDraftModel.class);
            }
        } else {
            // Fallback for every other tag, including DraftConstant.DIDIAN_TYPE_VIDEO, which has
            // no branch of its own. It builds a base DidianDraftModel with the shared fields and
            // the same optional logo and pipSticker handling as courseware.
            didianDraftModel = new DidianDraftModel();
            didianDraftModel.didianID = JsonUtils.getString(jsonObject.get("didianID"));
            didianDraftModel.didianType = JsonUtils.getString(jsonObject.get("didianType"));
            if (JsonUtils.getString(jsonObject.get("hasExportVideo")).equalsIgnoreCase("true")) {
                didianDraftModel.hasExportVideo = true;
            } else {
                didianDraftModel.hasExportVideo = false;
            }
            didianDraftModel.generateVideoUrl = JsonUtils.getString(jsonObject.get("generateVideoUrl"));

            JsonArray array3 = jsonObject.getAsJsonArray("subtitle");
            List<VideoSubtitleDraftModel> subtitle = new ArrayList<>();
            for (int i = 0; i < array3.size(); i++) {
                JsonElement item = array3.get(i);
                Gson gson = new Gson();
                VideoSubtitleDraftModel newFilter = gson.fromJson(item, VideoSubtitleDraftModel.class);
                subtitle.add(newFilter);
            }
            didianDraftModel.subtitle = subtitle;

            // logo and pipSticker are optional here as in courseware, while subtitle, videos,
            // sticker, voiceOver and effects must be present.
            JsonArray array6 = jsonObject.getAsJsonArray("logo");
            if (array6 != null) {
                List<VideoLogoDraftModel> logo = new ArrayList<>();
                for (int i = 0; i < array6.size(); i++) {
                    JsonElement item = array6.get(i);
                    Gson gson = new Gson();
                    VideoLogoDraftModel newLogo = gson.fromJson(item, VideoLogoDraftModel.class);
                    logo.add(newLogo);
                }
                didianDraftModel.logo = logo;
            }

            JsonArray array7 = jsonObject.getAsJsonArray("videos");
            List<VideoPartDraftModel> videos = new ArrayList<>();
            for (int i = 0; i < array7.size(); i++) {
                JsonElement item = array7.get(i);
                Gson gson = new Gson();
                VideoPartDraftModel newVideoPart = gson.fromJson(item, VideoPartDraftModel.class);
                videos.add(newVideoPart);
            }
            didianDraftModel.videos = videos;

            JsonArray array13 = jsonObject.getAsJsonArray("pipSticker");
            if (array13 != null) {
                List<VideoStickerDraftModel> pipSticker = new ArrayList<>();
                for (int i = 0; i < array13.size(); i++) {
                    JsonElement item = array13.get(i);
                    Gson gson = new Gson();
                    VideoStickerDraftModel newPipSticker = gson.fromJson(item, VideoStickerDraftModel.class);
                    pipSticker.add(newPipSticker);
                }
                didianDraftModel.pipSticker = pipSticker;
            }

            JsonArray array9 = jsonObject.getAsJsonArray("sticker");
            List<VideoStickerDraftModel> stickers = new ArrayList<>();
            for (int i = 0; i < array9.size(); i++) {
                JsonElement item = array9.get(i);
                Gson gson = new Gson();
                VideoStickerDraftModel newSticker = gson.fromJson(item, VideoStickerDraftModel.class);
                stickers.add(newSticker);
            }
            didianDraftModel.sticker = stickers;

            JsonArray array10 = jsonObject.getAsJsonArray("voiceOver");
            List<VideoVoiceOverDraftModel> voiceovers = new ArrayList<>();
            for (int i = 0; i < array10.size(); i++) {
                JsonElement item = array10.get(i);
                Gson gson = new Gson();
                VideoVoiceOverDraftModel newVoiceover = gson.fromJson(item, VideoVoiceOverDraftModel.class);
                voiceovers.add(newVoiceover);
            }
            didianDraftModel.voiceOver = voiceovers;

            JsonArray array11 = jsonObject.getAsJsonArray("effects");
            List<VideoEffectDraftModel> effects = new ArrayList<>();
            for (int i = 0; i < array11.size(); i++) {
                JsonElement item = array11.get(i);
                Gson newGson = new Gson();
                VideoEffectDraftModel newEffect= newGson.fromJson(item, VideoEffectDraftModel.class);
                effects.add(newEffect);
            }
            didianDraftModel.effects = effects;

            if (!(jsonObject.get("bgMusic") instanceof JsonNull)) {
                JsonObject array12 = jsonObject.getAsJsonObject("bgMusic");
                Gson newGson = new Gson();
                didianDraftModel.bgMusic = newGson.fromJson(array12, VideoBgMusicDraftModel.class);
            }
        }

        // Every branch assigns didianDraftModel, so when no exception was thrown the result is a
        // new, non-null model.
        return didianDraftModel;
    }
}
