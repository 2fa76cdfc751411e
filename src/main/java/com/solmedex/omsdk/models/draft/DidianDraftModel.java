/*
 * Keeps one editing draft: an ordered list of clip parts (videos) plus timed overlays, namely
 * subtitles, stickers, picture-in-picture stickers, effects, voice-overs and logos. Each overlay's
 * start and end are decimal strings on the joined timeline, in the units of the clip durations,
 * which the 600000 cap treats as milliseconds. Most overlays also record belongVideoId and
 * belongVideoStart, which give their owning clip and their offset inside it. The updateTime
 * methods use these two views to re-map overlays after a clip is split, cropped, inserted, deleted
 * or reordered. Every timeline position is rebuilt by summing the durations of the clips before a
 * clip in videos, so each update's result depends on whether videos has already been changed when
 * it is called.
 */
package com.solmedex.omsdk.models.draft;

import android.text.TextUtils;
import android.util.Log;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.cropview.RrccCropView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description：草稿model
 **/
public class DidianDraftModel implements Serializable {

    public boolean hasExportVideo = false;

    /**
     * Inclusive cap on the summed clip duration: a total of exactly 600000 still passes
     * isOverLimitedDuration.
     */
    public static final int MAX_VIDEO_DURATION_LIMITTED = 600000;// 视频最大10min,600s

    public static final long VIDEO_SIZE_300M = 1024 * 1024 * 3;

    /**
     * The int product 1024 * 1024 is cast to long before being multiplied by 2048, giving
     * 2147483648 without int overflow.
     */
    public static final long VIDEO_SIZE_2G = (long) (1024 * 1024) * 2048l;
    public String generateVideoUrl = "";

    /**
     * Generated once when an instance is constructed; a deepCopy keeps the same id because
     * deserialization restores stored field values instead of running this initializer.
     */
    public String didianID = FileNameUtil.generateId();
    public String didianType;

    public VideoBgMusicDraftModel bgMusic;

    public List<VideoSubtitleDraftModel> subtitle = new ArrayList<>();

    public List<VideoPartDraftModel> videos = new ArrayList<>();

    public List<VideoStickerDraftModel> sticker = new ArrayList<>();

    public List<VideoVoiceOverDraftModel> voiceOver = new ArrayList<>();

    public List<VideoEffectDraftModel> effects = new ArrayList<>();

    public List<VideoStickerDraftModel> pipSticker = new ArrayList<>();

    public List<VideoLogoDraftModel> logo = new ArrayList<>();

    // 删除VoiceOver
    public void removeVoiceOver(String id) {
        // Only the first item with a matching id is removed. The break right after remove matters,
        // because continuing a for-each over an ArrayList after a structural change makes its
        // iterator throw ConcurrentModificationException. An item whose id is null throws
        // NullPointerException at equals.
        for (VideoVoiceOverDraftModel voiceOverModel : voiceOver) {
            if (voiceOverModel.id.equals(id)) {
                voiceOver.remove(voiceOverModel);
                break;
            }
        }
    }

    // 删除Effect
    public void removeEffect(String id) {
        // Same first-match removal as removeVoiceOver, with the break keeping the for-each from
        // going on over the changed list.
        for (VideoEffectDraftModel effectModel : effects) {
            if (effectModel.id.equals(id)) {
                effects.remove(effectModel);
                Log.i("RemoveEffect", "--->remove model");
                break;
            }
        }
    }

    // 获取VideoPartDraftModel在列表中的位置，使用videoID判断
    public int getIndexOfVideoPartDraftModel(VideoPartDraftModel videoDraftModel) {
        // Matches on videoID ignoring case; when no clip matches, the loop runs out and the method
        // returns videos.size(), one past the last valid index, rather than -1.
        int index = 0;
        for (VideoPartDraftModel videoPart : videos) {
            if (videoPart.videoID.equalsIgnoreCase(videoDraftModel.videoID)) {
                break;
            }
            index++;
        }
        return index;
    }

    public boolean isOverLimitedDuration() {
        // True only when the summed clip durations are strictly above the cap.
        int duration = getTotalVideoDuration();
        if (duration > MAX_VIDEO_DURATION_LIMITTED) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOverDurationLimit(int addDuration) {
        // Remaining room under the cap. For example, a total of 590000 leaves 10000, so adding
        // 10000 returns false and adding 10001 returns true; if the total is already above the cap
        // the room is negative and any non-negative addDuration returns true.
        int durationAllowed = MAX_VIDEO_DURATION_LIMITTED - getTotalVideoDuration();
        if (addDuration > durationAllowed) {
            return true;
        } else {
            return false;
        }
    }

    public int getTotalVideoDuration() {
        // Plain sum of each part's duration field; an empty videos list gives 0, which makes every
        // getValid list empty.
        int duration = 0;
        for (VideoPartDraftModel videoPart : videos) {
            duration += videoPart.duration;
        }
        return duration;
    }


    public VideoPartDraftModel getVideoById(String videoID) {
        // Null or empty ids return null at once; otherwise the first clip whose videoID equals the
        // id ignoring case is returned, or null when none does.
        if (TextUtils.isEmpty(videoID))
            return null;
        for (VideoPartDraftModel videoPart : videos) {
            if (videoPart.videoID.equalsIgnoreCase(videoID)) {
                return videoPart;
            }
        }
        return null;
    }

    public List<VideoSubtitleDraftModel> getValidSubtitleList() {
        // Keeps only subtitles that start before the end of the current timeline; one starting
        // exactly at the total is dropped because the test is >=. The returned list is new but
        // holds the same item objects, so edits to them change the draft. Integer.valueOf throws
        // NumberFormatException on a null or non-numeric start.
        List<VideoSubtitleDraftModel> list = new ArrayList<>();
        int totalDuration = getTotalVideoDuration();
        for (VideoSubtitleDraftModel subtitle : subtitle) {
            if (Integer.valueOf(subtitle.start) >= totalDuration) {
                continue;
            }
            list.add(subtitle);
        }
        return list;
    }

    public List<VideoStickerDraftModel> getValidStickerList() {
        // Same start-before-total filter as getValidSubtitleList, applied to the sticker list.
        List<VideoStickerDraftModel> list = new ArrayList<>();
        int totalDuration = getTotalVideoDuration();
        for (VideoStickerDraftModel sticker : sticker) {
            if (Integer.valueOf(sticker.start) >= totalDuration) {
                continue;
            }
            list.add(sticker);
        }
        return list;
    }

    public List<VideoStickerDraftModel> getValidPipStickerList() {
        // Same start-before-total filter, applied to pipSticker.
        List<VideoStickerDraftModel> list = new ArrayList<>();
        int totalDuration = getTotalVideoDuration();
        for (VideoStickerDraftModel sticker : pipSticker) {
            if (Integer.valueOf(sticker.start) >= totalDuration) {
                continue;
            }
            list.add(sticker);
        }
        return list;
    }

    public List<VideoEffectDraftModel> getValidEffectList() {
        // Same start-before-total filter, applied to effects.
        List<VideoEffectDraftModel> list = new ArrayList<>();
        int totalDuration = getTotalVideoDuration();
        for (VideoEffectDraftModel effect : effects) {
            if (Integer.valueOf(effect.start) >= totalDuration) {
                continue;
            }
            list.add(effect);
        }
        return list;
    }

    // 重新设置裁剪参数
    public void reSetCropParams(){
        // Restores every clip to its full range, cropStart 0 and cropEnd equal to its duration,
        // which is the window that updateTimeWhenCrop() reads.
        for(VideoPartDraftModel videoPartDraftModel : videos){
            videoPartDraftModel.cropStart = 0;
            videoPartDraftModel.cropEnd = videoPartDraftModel.duration;
        }
    }

    public List<VideoModel> toVideoModelList(){
        // Builds one VideoModel per clip in timeline order from its videoUrl and thumbnailUrl. The
        // duration comes from VideoUtils.getVideoDuration on the model's original path, not from
        // the draft's stored duration, so the two can differ.
        List<VideoModel> list = new ArrayList<>();
        for(VideoPartDraftModel mVideoModel : videos){
            VideoModel videoModel = new VideoModel(mVideoModel.videoUrl);
            videoModel.setLocalThumbnailPath(mVideoModel.thumbnailUrl);
            videoModel.setDuration(VideoUtils.getVideoDuration(videoModel.getOriginalPath()));
            list.add(videoModel);
        }
        return list;
    }

    public List<VideoLogoDraftModel> getValidLogoList() {
        // Same start-before-total filter, applied to logo.
        List<VideoLogoDraftModel> list = new ArrayList<>();
        int totalDuration = getTotalVideoDuration();
        for (VideoLogoDraftModel logoModel : logo) {
            if (Integer.valueOf(logoModel.start) >= totalDuration) {
                continue;
            }
            list.add(logoModel);
        }
        return list;
    }

    public Object deepCopy() {
        // Copies the whole object graph by writing it with ObjectOutputStream and reading it back,
        // so every object reachable from the draft must be Serializable. Any exception, including
        // NotSerializableException, is caught and null is returned, and the caller must cast the
        // result to DidianDraftModel.
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(this);
            ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bin);
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public void updateTimeWhenDivide(VideoPartDraftModel videoPartDraftModel, int splitPosition, List<VideoPartDraftModel> lsDivideVideo) {
        // Re-assigns overlays of the clip being split to the two halves in lsDivideVideo, with
        // index 0 as the first half and index 1 as the second. Only belongVideoId and
        // belongVideoStart change; start and end on the timeline stay put, since splitting moves
        // no frame. Voice-overs, pipSticker and logos are not re-assigned here.
        for (VideoSubtitleDraftModel subtitleDraftModel : subtitle) {// SubTitle
            if (subtitleDraftModel.belongVideoId.equalsIgnoreCase(videoPartDraftModel.videoID)) {
                int startInBelongVideo = Integer.valueOf(subtitleDraftModel.belongVideoStart);// 在自己属的Video的位置
                int duration = Integer.valueOf(subtitleDraftModel.end) - Integer.valueOf(subtitleDraftModel.start);// 持续多长时间
                // 在分割点之后，归到后一段VideoPart, 把时间点换一下
                if (startInBelongVideo + duration > splitPosition && startInBelongVideo > splitPosition) {
                    if (startInBelongVideo > splitPosition) {
                        // lsDivideVideo needs a second element only when some item of this clip
                        // lies past the split; get(0) is read for every other item.
                        subtitleDraftModel.belongVideoId = lsDivideVideo.get(1).videoID;
                        subtitleDraftModel.belongVideoStart = (startInBelongVideo - splitPosition) + "";
                    }
                } else { // 在分割点之前，归到前一段VideoPart
                    subtitleDraftModel.belongVideoId = lsDivideVideo.get(0).videoID;
                }
            }
        }

        for (VideoEffectDraftModel effectDraftModel : effects) {// Effect
            // Same split rule as for subtitles, applied to effects.
            if (effectDraftModel.belongVideoId.equalsIgnoreCase(videoPartDraftModel.videoID)) {
                int startInBelongVideo = Integer.valueOf(effectDraftModel.belongVideoStart);// 在自己属的Video的位置
                int duration = Integer.valueOf(effectDraftModel.end) - Integer.valueOf(effectDraftModel.start);// 持续多长时间
                // 在分割点之后，归到后一段VideoPart, 把时间点换一下
                if (startInBelongVideo + duration > splitPosition && startInBelongVideo > splitPosition) {
                    if (startInBelongVideo > splitPosition) {
                        effectDraftModel.belongVideoId = lsDivideVideo.get(1).videoID;
                        effectDraftModel.belongVideoStart = (startInBelongVideo - splitPosition) + "";
                    }
                } else { // 在分割点之前，归到前一段VideoPart
                    effectDraftModel.belongVideoId = lsDivideVideo.get(0).videoID;
                }
            }
        }

        for (VideoStickerDraftModel stickerModel : sticker) {// stickerModel
            // Same split rule as for subtitles, applied to stickers.
            if (stickerModel.belongVideoId.equalsIgnoreCase(videoPartDraftModel.videoID)) {
                int startInBelongVideo = Integer.valueOf(stickerModel.belongVideoStart);// 在自己属的Video的位置
                int duration = Integer.valueOf(stickerModel.end) - Integer.valueOf(stickerModel.start);// 持续多长时间
                // 在分割点之后，归到后一段VideoPart, 把时间点换一下
                if (startInBelongVideo + duration > splitPosition && startInBelongVideo > splitPosition) {
                    if (startInBelongVideo > splitPosition) {
                        stickerModel.belongVideoId = lsDivideVideo.get(1).videoID;
                        stickerModel.belongVideoStart = (startInBelongVideo - splitPosition) + "";
                    }
                } else { // 在分割点之前，归到前一段VideoPart
                    stickerModel.belongVideoId = lsDivideVideo.get(0).videoID;
                }
            }
        }
    }

    public void updateTimeWhenCrop(List<RrccCropView.CropRange> ranges, String videoPartDraftModelId) {// 裁剪之后
        // Re-maps the overlays of one clip after the ranges in ranges are cut out of it. Items
        // whose offset falls inside any range are dropped. The rest get a new offset and a new
        // timeline start, each reduced by the ranges lying before them. Items of other clips are
        // kept unchanged. Voice-overs are then checked against the total read from videos at call
        // time.
        List<VideoSubtitleDraftModel> lsSubtitle = new ArrayList<>();
        for (VideoSubtitleDraftModel subtitleDraftModel : subtitle) {// 字幕
            if (subtitleDraftModel.belongVideoId.equalsIgnoreCase(videoPartDraftModelId)) {
                // A matching id whose clip is no longer in videos makes the item skip the add, so
                // it is dropped from the list rather than kept.
                VideoPartDraftModel parePartDraftModel = getVideoById(subtitleDraftModel.belongVideoId);
                if (parePartDraftModel == null) {
                    continue;
                }
                int startInBelongVideo = Integer.valueOf(subtitleDraftModel.belongVideoStart);// 在自己属的Video的位置
                int duration = Integer.valueOf(subtitleDraftModel.end) - Integer.valueOf(subtitleDraftModel.start);// 持续多长时间
                // Timeline start of the owning clip, summed from the durations of the clips before
                // it in videos as they are now.
                int lastDuration = getBeforeDuration(subtitleDraftModel.belongVideoId);

                boolean isInCrop = false;
                // Each range is tested against the item's start offset only, with both ends
                // inclusive, so an item that starts before a range and runs into it is kept.
                for (RrccCropView.CropRange cropRange : ranges) {
                    if (startInBelongVideo >= cropRange.start && startInBelongVideo <= cropRange.end) {
                        isInCrop = true;
                        break;
                    }
                }

                if (!isInCrop) {  // 不在剪切范围中时，减去之前裁剪掉的时长
                    // Example: the owner clip follows 3000 of earlier clips, ranges are
                    // [1000,2000] and [5000,6000] with length() 1000 each, and the offset is 7000.
                    // Then start = 3000 + 7000 - 2000 = 8000, end = 8000 plus the old length, and
                    // belongVideoStart = 7000 - 2000 = 5000. A kept item never has a range ending
                    // exactly at its offset, since that case counts as inside the crop, so both
                    // helpers give the same sum here.
                    subtitleDraftModel.start = lastDuration + startInBelongVideo - getBeforeCropRangeDuration(ranges, startInBelongVideo) + "";
                    subtitleDraftModel.end = Integer.valueOf(subtitleDraftModel.start) + duration + "";
                    subtitleDraftModel.belongVideoStart = (Integer.valueOf(subtitleDraftModel.belongVideoStart) - getBelongCropDuration(ranges, startInBelongVideo)) + "";
                    lsSubtitle.add(subtitleDraftModel);
                }// 在剪切范围中, 直接删除，不处理了
            } else {
                lsSubtitle.add(subtitleDraftModel);
            }
        }
        // The field is swapped for the filtered list rather than edited in place, so a reference
        // to the old list taken before the call still holds the dropped items.
        subtitle = lsSubtitle;

        List<VideoStickerDraftModel> lsSticker = new ArrayList<>();
        for (VideoStickerDraftModel stickerModel : sticker) {// 图贴
            // Same drop-or-shift rule as the subtitle loop, applied to stickers.
            if (stickerModel.belongVideoId.equalsIgnoreCase(videoPartDraftModelId)) {
                VideoPartDraftModel parePartDraftModel = getVideoById(stickerModel.belongVideoId);
                if (parePartDraftModel == null) {
                    continue;
                }
                int startInBelongVideo = Integer.valueOf(stickerModel.belongVideoStart);// 在自己属的Video的位置
                int duration = Integer.valueOf(stickerModel.end) - Integer.valueOf(stickerModel.start);// 持续多长时间
                int lastDuration = getBeforeDuration(stickerModel.belongVideoId);

                boolean isInCrop = false;
                for (RrccCropView.CropRange cropRange : ranges) {
                    if (startInBelongVideo >= cropRange.start && startInBelongVideo <= cropRange.end) {
                        isInCrop = true;
                        break;
                    }
                }
                if (!isInCrop) {
                    stickerModel.start = lastDuration + startInBelongVideo - getBeforeCropRangeDuration(ranges, startInBelongVideo) + "";
                    stickerModel.end = Integer.valueOf(stickerModel.start) + duration + "";
                    stickerModel.belongVideoStart = (Integer.valueOf(stickerModel.belongVideoStart) - getBelongCropDuration(ranges, startInBelongVideo)) + "";
                    lsSticker.add(stickerModel);
                }// 在剪切范围中, 直接删除
            } else {
                lsSticker.add(stickerModel);
            }
        }
        sticker = lsSticker;

        List<VideoStickerDraftModel> lsPipSticker = new ArrayList<>();
        for (VideoStickerDraftModel stickerModel : pipSticker) {// 图贴
            // Same drop-or-shift rule, applied to pipSticker.
            if (stickerModel.belongVideoId.equalsIgnoreCase(videoPartDraftModelId)) {
                VideoPartDraftModel parePartDraftModel = getVideoById(stickerModel.belongVideoId);
                if (parePartDraftModel == null) {
                    continue;
                }
                int startInBelongVideo = Integer.valueOf(stickerModel.belongVideoStart);// 在自己属的Video的位置
                int duration = Integer.valueOf(stickerModel.end) - Integer.valueOf(stickerModel.start);// 持续多长时间
                int lastDuration = getBeforeDuration(stickerModel.belongVideoId);

                boolean isInCrop = false;
                for (RrccCropView.CropRange cropRange : ranges) {
                    if (startInBelongVideo >= cropRange.start && startInBelongVideo <= cropRange.end) {
                        isInCrop = true;
                        break;
                    }
                }
                if (!isInCrop) {
                    stickerModel.start = lastDuration + startInBelongVideo - getBeforeCropRangeDuration(ranges, startInBelongVideo) + "";
                    stickerModel.end = Integer.valueOf(stickerModel.start) + duration + "";
                    stickerModel.belongVideoStart = (Integer.valueOf(stickerModel.belongVideoStart) - getBelongCropDuration(ranges, startInBelongVideo)) + "";
                    lsPipSticker.add(stickerModel);
                }// 在剪切范围中, 直接删除
            } else {
                lsPipSticker.add(stickerModel);
            }
        }
        pipSticker = lsPipSticker;


        List<VideoEffectDraftModel> lsEffect = new ArrayList<>();
        for (VideoEffectDraftModel effectDraftModel : effects) {// Effect
            // Same drop-or-shift rule, applied to effects.
            if (effectDraftModel.belongVideoId.equalsIgnoreCase(videoPartDraftModelId)) {
                VideoPartDraftModel parePartDraftModel = getVideoById(effectDraftModel.belongVideoId);
                if (parePartDraftModel == null) {
                    continue;
                }
                int startInBelongVideo = Integer.valueOf(effectDraftModel.belongVideoStart);// 在自己属的Video的位置
                int duration = Integer.valueOf(effectDraftModel.end) - Integer.valueOf(effectDraftModel.start);// 持续多长时间
                int lastDuration = getBeforeDuration(effectDraftModel.belongVideoId);

                boolean isInCrop = false;
                for (RrccCropView.CropRange cropRange : ranges) {
                    if (startInBelongVideo >= cropRange.start && startInBelongVideo <= cropRange.end) {
                        isInCrop = true;
                        break;
                    }
                }
                if (!isInCrop) {
                    effectDraftModel.start = lastDuration + startInBelongVideo - getBeforeCropRangeDuration(ranges, startInBelongVideo) + "";
                    effectDraftModel.end = Integer.valueOf(effectDraftModel.start) + duration + "";
                    effectDraftModel.belongVideoStart = (Integer.valueOf(effectDraftModel.belongVideoStart) - getBelongCropDuration(ranges, startInBelongVideo)) + "";
                    lsEffect.add(effectDraftModel);
                }
            } else {
                lsEffect.add(effectDraftModel);
            }
        }
        effects = lsEffect;

        // Read from the clip durations as they stand at call time. Voice-overs with a negative
        // start or with an end past this total are dropped, and FileUtils.deleteFile is called on
        // their url.
        int videoLimitDuration = getTotalVideoDuration();

        List<VideoVoiceOverDraftModel> lsVoiceOver = new ArrayList<>();
        for (VideoVoiceOverDraftModel voiceOverModel : voiceOver) {// 录音 裁剪的时候，录音可能会超出，需要删除
            int voiceStart = Integer.valueOf(voiceOverModel.start);
            int voiceEnd = Integer.valueOf(voiceOverModel.end);
            if (voiceStart < 0 || voiceEnd > videoLimitDuration) {
                FileUtils.deleteFile(voiceOverModel.url);
            } else {
                lsVoiceOver.add(voiceOverModel);
            }
        }
        voiceOver = lsVoiceOver;
    }

    private int getBelongCropDuration(List<RrccCropView.CropRange> ranges, int pos) {// 属于所有裁剪之和
        // Sums length() of the ranges from the front of the list while each range ends at or
        // before pos, and stops at the first range that does not. This matches "every range before
        // pos" only when ranges is ordered by position. For example, ranges [1000,2000] and
        // [5000,6000] with pos 5500 give the first length only.
        int duration = 0;
        for (RrccCropView.CropRange cropRange : ranges) {
            if (cropRange.end <= pos) {
                duration += cropRange.length();
            } else {// 不属于
                return duration;
            }
        }
        return duration;
    }

    private int getBeforeCropRangeDuration(List<RrccCropView.CropRange> ranges, int pos) {// 之前裁剪之和
        // Same walk as getBelongCropDuration but with a strict end < pos, so a range ending
        // exactly at pos is not counted. With pos 2000 and range [1000,2000] this gives 0, where
        // getBelongCropDuration gives that range's length.
        int duration = 0;
        for (RrccCropView.CropRange cropRange : ranges) {
            if (cropRange.end < pos) {
                duration += cropRange.length();
            } else {// 不属于
                return duration;
            }
        }
        return duration;
    }

    public void updateTimeWhenCrop() {
        // Re-maps every subtitle, sticker and effect against its owning clip's cropStart..cropEnd
        // window, then rebuilds timeline times from the clip order. Items whose clip is missing
        // from videos, or which lie wholly outside the window, are dropped. pipSticker and logos
        // are not touched. Voice-overs are filtered against the total, as in the ranged overload.
        // The total here is read once, before any list is rebuilt.
        int videoLimitDuration = getTotalVideoDuration();
        List<VideoSubtitleDraftModel> lsSubtitle = new ArrayList<>();
        for (VideoSubtitleDraftModel subtitleDraftModel : subtitle) {// 字幕
            VideoPartDraftModel parePartDraftModel = getVideoById(subtitleDraftModel.belongVideoId);
            if (parePartDraftModel == null) {
                continue;
            }
            int startInBelongVideo = Integer.valueOf(subtitleDraftModel.belongVideoStart);// 在自己属的Video的位置
            int duration = Integer.valueOf(subtitleDraftModel.end) - Integer.valueOf(subtitleDraftModel.start);// 持续多长时间

            int cropStart = parePartDraftModel.cropStart;
            int cropEnd = parePartDraftModel.cropEnd;

            int validStart = 0;
            // Four cases on the item's offset o and length d in its clip: o at or past cropEnd
            // drops it; cropStart <= o keeps it at o - cropStart; cropStart inside (o, o + d)
            // keeps it at offset 0, since it overlaps the window's start; otherwise it ends at or
            // before cropStart and is dropped. Example: with window 2000..8000, o = 3000 gives
            // offset 1000; o = 1500 with d = 1000 gives 0; o = 500 with d = 1000 is dropped.
            if (cropEnd <= startInBelongVideo)
                continue;
            else if (cropStart <= startInBelongVideo)
                validStart = startInBelongVideo - cropStart;
            else if (cropStart > startInBelongVideo && cropStart < (startInBelongVideo + duration)) {
                validStart = 0;
            }// 左边在裁剪区域内
            else {
                continue;
            }

            // 获取Start of before videos
            int videoStart = 0;
            // Same sum as getBeforeDuration: the durations of the clips before the owner, in
            // videos order.
            for (VideoPartDraftModel part : videos) {
                if (part.videoID.equalsIgnoreCase(subtitleDraftModel.belongVideoId)) {
                    break;
                } else {
                    videoStart += part.duration;
                }
            }

            subtitleDraftModel.belongVideoStart = validStart + "";
            subtitleDraftModel.start = (videoStart + validStart) + "";
            // End is clamped to the timeline total. Example: earlier clips of 5000, offset 1000
            // and length 1000 give start 6000 and end 7000, or end 6500 if the total is only 6500.
            // The length is not shortened when the item was moved to offset 0.
            if (videoStart + validStart + duration > videoLimitDuration) {
                subtitleDraftModel.end = videoLimitDuration + "";
            } else {
                subtitleDraftModel.end = (videoStart + validStart + duration) + "";
            }
            lsSubtitle.add(subtitleDraftModel);
        }
        subtitle = lsSubtitle;

        List<VideoStickerDraftModel> lsSticker = new ArrayList<>();
        for (VideoStickerDraftModel stickerModel : sticker) {// stickerModel
            // Same four-case window rule, timeline rebuild and end clamp as for subtitles, applied
            // to stickers.
            VideoPartDraftModel parePartDraftModel = getVideoById(stickerModel.belongVideoId);
            if (parePartDraftModel == null) {
                continue;
            }
            int startInBelongVideo = Integer.valueOf(stickerModel.belongVideoStart);// 在自己属的Video的位置
            int duration = Integer.valueOf(stickerModel.end) - Integer.valueOf(stickerModel.start);// 持续多长时间

            int cropStart = parePartDraftModel.cropStart;
            int cropEnd = parePartDraftModel.cropEnd;

            int validStart = 0;
            if (cropEnd <= startInBelongVideo)
                continue;
            else if (cropStart <= startInBelongVideo)
                validStart = startInBelongVideo - cropStart;
            else if (cropStart > startInBelongVideo && cropStart < (startInBelongVideo + duration)) {
                validStart = 0;
            }// 左边在裁剪区域内
            else {
                continue;
            }

            // 获取Start of before videos
            int videoStart = 0;
            for (VideoPartDraftModel part : videos) {
                if (part.videoID.equalsIgnoreCase(stickerModel.belongVideoId)) {
                    break;
                } else {
                    videoStart += part.duration;
                }
            }

            stickerModel.belongVideoStart = validStart + "";
            stickerModel.start = (videoStart + validStart) + "";
            if (videoStart + validStart + duration > videoLimitDuration) {
                stickerModel.end = videoLimitDuration + "";
            } else {
                stickerModel.end = (videoStart + validStart + duration) + "";
            }
            lsSticker.add(stickerModel);
        }
        sticker = lsSticker;


        List<VideoEffectDraftModel> lsEffect = new ArrayList<>();
        for (VideoEffectDraftModel effectDraftModel : effects) {// Effect
            // Same four-case window rule, timeline rebuild and end clamp, applied to effects.
            VideoPartDraftModel parePartDraftModel = getVideoById(effectDraftModel.belongVideoId);
            if (parePartDraftModel == null) {
                continue;
            }
            int startInBelongVideo = Integer.valueOf(effectDraftModel.belongVideoStart);// 在自己属的Video的位置
            int duration = Integer.valueOf(effectDraftModel.end) - Integer.valueOf(effectDraftModel.start);// 持续多长时间

            int cropStart = parePartDraftModel.cropStart;
            int cropEnd = parePartDraftModel.cropEnd;

            int validStart = 0;
            if (cropEnd <= startInBelongVideo)
                continue;
            else if (cropStart <= startInBelongVideo)
                validStart = startInBelongVideo - cropStart;
            else if (cropStart > startInBelongVideo && cropStart < (startInBelongVideo + duration)) {
                validStart = 0;
            }// 左边在裁剪区域内
            else {
                continue;
            }

            // 获取Start of before videos
            int videoStart = 0;
            for (VideoPartDraftModel part : videos) {
                if (part.videoID.equalsIgnoreCase(effectDraftModel.belongVideoId)) {
                    break;
                } else {
                    videoStart += part.duration;
                }
            }

            effectDraftModel.belongVideoStart = validStart + "";
            effectDraftModel.start = (videoStart + validStart) + "";
            if (videoStart + validStart + duration > videoLimitDuration) {
                effectDraftModel.end = videoLimitDuration + "";
            } else {
                effectDraftModel.end = (videoStart + validStart + duration) + "";
            }
            lsEffect.add(effectDraftModel);
        }
        effects = lsEffect;

        List<VideoVoiceOverDraftModel> lsVoiceOver = new ArrayList<>();
        for (VideoVoiceOverDraftModel voiceOverModel : voiceOver) {// 录音 裁剪的时候，录音可能会超出，需要删除
            // Same voice-over filter as the ranged overload: a negative start or an end past the
            // total removes the item and deletes its file.
            int voiceStart = Integer.valueOf(voiceOverModel.start);
            int voiceEnd = Integer.valueOf(voiceOverModel.end);
            if (voiceStart < 0 || voiceEnd > videoLimitDuration) {
                FileUtils.deleteFile(voiceOverModel.url);
            } else {
                lsVoiceOver.add(voiceOverModel);
            }
        }
        voiceOver = lsVoiceOver;
    }

    public void updateTimeWhenAdd(int addIndex, List<VideoPartDraftModel> listResult) {// 插入位置之后的时间后移
        // The insert point is the sum of the durations of the first addIndex clips. Only those
        // clips are read, so the result is the same whether the new clips already sit at addIndex
        // or not, and an addIndex past the end throws IndexOutOfBoundsException. Example: with
        // clips of 3000 and 4000 and 2000 inserted at index 1, items starting at 3000 or later
        // move by 2000 and one at 2500 stays. pipSticker, voice-overs, logos and belongVideoStart
        // are not changed.
        int start = 0;
        for (int i = 0; i < addIndex; i++) {
            start += videos.get(i).duration;
        }
        int duration = 0;
        for (VideoPartDraftModel pdm : listResult) {
            duration += pdm.duration;
        }

        for (VideoSubtitleDraftModel subtitle : subtitle) {
            if (Integer.valueOf(subtitle.start) < start) {
                continue;
            }
            subtitle.start = (Integer.valueOf(subtitle.start) + duration) + "";
            subtitle.end = (Integer.valueOf(subtitle.end) + duration) + "";
        }

        for (VideoEffectDraftModel effect : effects) {
            if (Integer.valueOf(effect.start) < start) {
                continue;
            }
            effect.start = (Integer.valueOf(effect.start) + duration) + "";
            effect.end = (Integer.valueOf(effect.end) + duration) + "";
        }

        for (VideoStickerDraftModel sticker : sticker) {
            if (Integer.valueOf(sticker.start) < start) {
                continue;
            }
            sticker.start = (Integer.valueOf(sticker.start) + duration) + "";
            sticker.end = (Integer.valueOf(sticker.end) + duration) + "";
        }
    }

    /**
     * Items starting inside the deleted clip's span are removed, and those after it have start
     * and end moved back by its duration. The span is built from the clips before delIndex plus this
     * clip's duration, so delIndex must be the clip's index.
     */
    public void updateTimeWhenDel(int delIndex, VideoPartDraftModel videoPartDraftModel) {// 直接删除，把后面的时间都前移
        List<VideoSubtitleDraftModel> lsSubtitle = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < delIndex; i++) {
            start += videos.get(i).duration;
        }
        // The span is half-open, [start, end). Example: clips of 3000, 4000 and 5000 with delIndex
        // 1 give [3000, 7000), so an item at 7000 is kept and moves to 3000, one at 6999 is
        // removed, and one at 2999 is unchanged. Voice-overs and logos are not adjusted here.
        int end = start + videoPartDraftModel.duration;

        for (VideoSubtitleDraftModel subtitle : subtitle) {
            int curStart = Integer.valueOf(subtitle.start);
            if (curStart < start) {
                lsSubtitle.add(subtitle);
                continue;
            } else if (curStart >= start && curStart < end) { // 在删除的区间中
                continue;
            }
            subtitle.start = (Integer.valueOf(subtitle.start) - videoPartDraftModel.duration) + "";
            subtitle.end = (Integer.valueOf(subtitle.end) - videoPartDraftModel.duration) + "";
            lsSubtitle.add(subtitle);
        }
        subtitle = lsSubtitle;

        List<VideoEffectDraftModel> lsEffect = new ArrayList<>();
        for (VideoEffectDraftModel effect : effects) {
            int curStart = Integer.valueOf(effect.start);
            if (curStart < start) {
                lsEffect.add(effect);
                continue;
            } else if (curStart >= start && curStart < end) { // 在删除的区间中
                continue;
            }
            effect.start = (Integer.valueOf(effect.start) - videoPartDraftModel.duration) + "";
            effect.end = (Integer.valueOf(effect.end) - videoPartDraftModel.duration) + "";
            lsEffect.add(effect);
        }
        effects = lsEffect;

        List<VideoStickerDraftModel> lsSticker = new ArrayList<>();
        for (VideoStickerDraftModel sticker : sticker) {
            int curStart = Integer.valueOf(sticker.start);
            if (curStart < start) {
                lsSticker.add(sticker);
                continue;
            } else if (curStart >= start && curStart < end) { // 在删除的区间中
                continue;
            }
            sticker.start = (Integer.valueOf(sticker.start) - videoPartDraftModel.duration) + "";
            sticker.end = (Integer.valueOf(sticker.end) - videoPartDraftModel.duration) + "";
            lsSticker.add(sticker);
        }
        sticker = lsSticker;


        // Same keep, drop or shift rule, applied to pipSticker.
        List<VideoStickerDraftModel> picStickers = new ArrayList<>();
        for (VideoStickerDraftModel sticker : pipSticker) {
            int curStart = Integer.valueOf(sticker.start);
            if (curStart < start) {
                picStickers.add(sticker);
                continue;
            } else if (curStart >= start && curStart < end) { // 在删除的区间中
                continue;
            }
            sticker.start = (Integer.valueOf(sticker.start) - videoPartDraftModel.duration) + "";
            sticker.end = (Integer.valueOf(sticker.end) - videoPartDraftModel.duration) + "";
            picStickers.add(sticker);
        }
        pipSticker = picStickers;
    }

    public void updateTimeAfterSort() {
        // 算出来视频顺序，再根据相对视频算
        for (VideoSubtitleDraftModel subtitleDraftModel : subtitle) {
            LogUtil.d("updateTimeAfterSort before:" + "start:" + subtitleDraftModel.start + ";end:" + subtitleDraftModel.end + ";duration:" + (Integer.valueOf(subtitleDraftModel.end) + Integer.valueOf(subtitleDraftModel.start)));
            int before = getBeforeDuration(subtitleDraftModel.belongVideoId);
            int duration = Integer.valueOf(subtitleDraftModel.end) - Integer.valueOf(subtitleDraftModel.start);
            subtitleDraftModel.start = before + Integer.valueOf(subtitleDraftModel.belongVideoStart) + "";
            subtitleDraftModel.end = Integer.valueOf(subtitleDraftModel.start) + duration + "";
            LogUtil.d("updateTimeAfterSort before:" + "start:" + subtitleDraftModel.start + ";end:" + subtitleDraftModel.end + ";duration:" + (Integer.valueOf(subtitleDraftModel.end) + Integer.valueOf(subtitleDraftModel.start)));
        }

        for (VideoStickerDraftModel stickerDraftModel : sticker) {
            int before = getBeforeDuration(stickerDraftModel.belongVideoId);
            int duration = Integer.valueOf(stickerDraftModel.end) - Integer.valueOf(stickerDraftModel.start);
            stickerDraftModel.start = before + Integer.valueOf(stickerDraftModel.belongVideoStart) + "";
            stickerDraftModel.end = Integer.valueOf(stickerDraftModel.start) + duration + "";
        }

        for (VideoEffectDraftModel effectDraftModel : effects) {
            int before = getBeforeDuration(effectDraftModel.belongVideoId);
            int duration = Integer.valueOf(effectDraftModel.end) - Integer.valueOf(effectDraftModel.start);
            effectDraftModel.start = before + Integer.valueOf(effectDraftModel.belongVideoStart) + "";
            effectDraftModel.end = Integer.valueOf(effectDraftModel.start) + duration + "";
        }
    }

    public int getBeforeDuration(String videoID) {
        // Sums the durations of the clips before the first one whose videoID equals videoID
        // ignoring case. If none matches, it returns the full total, so an item whose clip is gone
        // is placed at the end of the timeline.
        int before = 0;
        for (VideoPartDraftModel part : videos) {
            if (part.videoID.equalsIgnoreCase(videoID)) {
                break;
            } else {
                before += part.duration;
            }
        }
        return before;
    }

    public void updateTimeWhenSort(int fromPosition, int toPositon) {
        // 算出来视频顺序，再根据相对视频算
        int start = 0;
        for (int i = 0; i < fromPosition; i++) {
            start += videos.get(i).duration;
        }
        // fromPosition and toPositon must both be valid indexes into videos; otherwise get throws
        // IndexOutOfBoundsException.
        int end = start + videos.get(fromPosition).duration;
        int[] fromPos = {start, end};

        int start2 = 0;
        for (int i = 0; i < toPositon; i++) {
            start2 += videos.get(i).duration;
        }
        int end2 = start2 + videos.get(toPositon).duration;
        int[] toPos = {start2, end2};

        for (int i = 0; i < subtitle.size(); i++) {
            VideoSubtitleDraftModel subtitleDraftModel = subtitle.get(i);
            int cur = Integer.valueOf(subtitleDraftModel.start);
            // Example with clips A 1000 and B 2000, fromPosition 0 and toPositon 1, read before
            // the list changes: fromPos is [0,1000] and toPos is [1000,3000]. An item in A at 500
            // becomes 500 - 0 + 3000 - 1000 = 2500, and an item in B at 1500 becomes 1500 - 1000 +
            // 0 = 500, matching the order B then A.
            if (fromPosition < toPositon) {// from -> to
                if (cur >= fromPos[0] && cur < fromPos[1]) {// 开始的区间上
                    int curDuration = fromPos[1] - fromPos[0];
                    subtitleDraftModel.start = Integer.valueOf(subtitleDraftModel.start) - fromPos[0] + toPos[1] - curDuration + "";
                    subtitleDraftModel.end = Integer.valueOf(subtitleDraftModel.end) - fromPos[0] + toPos[1] - curDuration + "";
                } else if (cur >= toPos[0] && cur < toPos[1]) {// 结束的区间上
                    subtitleDraftModel.start = Integer.valueOf(subtitleDraftModel.start) - toPos[0] + fromPos[0] + "";
                    subtitleDraftModel.end = Integer.valueOf(subtitleDraftModel.end) - toPos[0] + fromPos[0] + "";
                }
            } else {// from >= to
                // For from > to, the moved clip's items are placed from toPos[0], and the other
                // clip's items end where the moved span ended. With A 1000, B 2000, fromPosition 1
                // and toPositon 0, an item in B at 1500 becomes 500 and one in A at 500 becomes
                // 2500. When fromPosition equals toPositon, this branch maps every item to itself.
                if (cur >= fromPos[0] && cur < fromPos[1]) {// 开始的区间上
                    subtitleDraftModel.start = Integer.valueOf(subtitleDraftModel.start) - fromPos[0] + toPos[0] + "";
                    subtitleDraftModel.end = Integer.valueOf(subtitleDraftModel.end) - fromPos[0] + toPos[0] + "";
                } else if (cur >= toPos[0] && cur < toPos[1]) {// 结束的区间上
                    int curDuration = toPos[1] - toPos[0];
                    subtitleDraftModel.start = Integer.valueOf(subtitleDraftModel.start) - toPos[0] + fromPos[1] - curDuration + "";
                    subtitleDraftModel.end = Integer.valueOf(subtitleDraftModel.end) - toPos[0] + fromPos[1] - curDuration + "";
                }
            }
        }

        for (int i = 0; i < effects.size(); i++) {
            // Same span swap as for subtitles, applied to effects.
            VideoEffectDraftModel effectDraftModel = effects.get(i);
            int cur = Integer.valueOf(effectDraftModel.start);
            if (fromPosition < toPositon) {// from -> to
                if (cur >= fromPos[0] && cur < fromPos[1]) {// 开始的区间上
                    int curDuration = fromPos[1] - fromPos[0];
                    effectDraftModel.start = Integer.valueOf(effectDraftModel.start) - fromPos[0] + toPos[1] - curDuration + "";
                    effectDraftModel.end = Integer.valueOf(effectDraftModel.end) - fromPos[0] + toPos[1] - curDuration + "";
                } else if (cur >= toPos[0] && cur < toPos[1]) {// 结束的区间上
                    effectDraftModel.start = Integer.valueOf(effectDraftModel.start) - toPos[0] + fromPos[0] + "";
                    effectDraftModel.end = Integer.valueOf(effectDraftModel.end) - toPos[0] + fromPos[0] + "";
                }
            } else {// from >= to
                if (cur >= fromPos[0] && cur < fromPos[1]) {// 开始的区间上
                    effectDraftModel.start = Integer.valueOf(effectDraftModel.start) - fromPos[0] + toPos[0] + "";
                    effectDraftModel.end = Integer.valueOf(effectDraftModel.end) - fromPos[0] + toPos[0] + "";
                } else if (cur >= toPos[0] && cur < toPos[1]) {// 结束的区间上
                    int curDuration = toPos[1] - toPos[0];
                    effectDraftModel.start = Integer.valueOf(effectDraftModel.start) - toPos[0] + fromPos[1] - curDuration + "";
                    effectDraftModel.end = Integer.valueOf(effectDraftModel.end) - toPos[0] + fromPos[1] - curDuration + "";
                }
            }
        }

        for (int i = 0; i < sticker.size(); i++) {
            // Same span swap as for subtitles, applied to stickers.
            VideoStickerDraftModel curStickerDraftModel = sticker.get(i);
            int cur = Integer.valueOf(curStickerDraftModel.start);
            if (fromPosition < toPositon) {// from -> to
                if (cur >= fromPos[0] && cur < fromPos[1]) {// 开始的区间上
                    int curDuration = fromPos[1] - fromPos[0];
                    curStickerDraftModel.start = Integer.valueOf(curStickerDraftModel.start) - fromPos[0] + toPos[1] - curDuration + "";
                    curStickerDraftModel.end = Integer.valueOf(curStickerDraftModel.end) - fromPos[0] + toPos[1] - curDuration + "";
                } else if (cur >= toPos[0] && cur < toPos[1]) {// 结束的区间上
                    curStickerDraftModel.start = Integer.valueOf(curStickerDraftModel.start) - toPos[0] + fromPos[0] + "";
                    curStickerDraftModel.end = Integer.valueOf(curStickerDraftModel.end) - toPos[0] + fromPos[0] + "";
                }
            } else {// from >= to
                if (cur >= fromPos[0] && cur < fromPos[1]) {// 开始的区间上
                    curStickerDraftModel.start = Integer.valueOf(curStickerDraftModel.start) - fromPos[0] + toPos[0] + "";
                    curStickerDraftModel.end = Integer.valueOf(curStickerDraftModel.end) - fromPos[0] + toPos[0] + "";
                } else if (cur >= toPos[0] && cur < toPos[1]) {// 结束的区间上
                    int curDuration = toPos[1] - toPos[0];
                    curStickerDraftModel.start = Integer.valueOf(curStickerDraftModel.start) - toPos[0] + fromPos[1] - curDuration + "";
                    curStickerDraftModel.end = Integer.valueOf(curStickerDraftModel.end) - toPos[0] + fromPos[1] - curDuration + "";
                }
            }
        }
    }

}
