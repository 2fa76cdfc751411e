/*
 * Keeps one film draft as a list of per-location DidianDraftModel entries and edits them by
 * location ID, compared ignoring case. Most save methods replace a field of the matching entry
 * and, when none matches, append a new entry holding only that field; saveDidianEffect,
 * saveDidianStickers, saveDidianPipStickers and removeVideoBgSound instead do nothing for an
 * unknown ID. Most edits reset the touched entry's hasExportVideo to false.
 * loadYyFilmDraftModelFromFile reads a saved draft back from JSON and fills defaults that older
 * drafts lack.
 */
package com.solmedex.omsdk.models.draft;

import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.models.VideoSubtitleModel;
import com.solmedex.omsdk.net.JsonUtils;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.jallefen.filter.EYyFilter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 电影的草稿数据模型
 */
public class YyFilmDraftModel implements Serializable{

    /** 电影工程ID */
    public  String movieID;

    /** 电影工程文件的名称 */
    public  String movieName;

    /** 电影封面图 */
    public  String thumbnail;

    /** 电影制作开始时间 */
    public String createTime;

    /** 电影中涉及的地点及视频路径 ，基于地点才能获取视频的信息  */
    public List<DidianDraftModel> didianList;


    public YyFilmDraftModel(String movieID){
        this.movieID = movieID;
        // The name is today's date string from DateTimeUtils with every space removed; createTime
        // keeps the full date-time pattern.
        this.movieName = DateTimeUtils.getStringToday().replace(" ", "");
        this.createTime = DateTimeUtils.getUserDate("yyyy-MM-dd HH:mm:ss");
        this.didianList = new ArrayList<>();
    }

    /** 获取资源对象模型 */
    public DidianDraftModel getDidianDraftModel(String didianID){
        // Returns the first entry whose ID matches ignoring case, and null for an empty ID or when
        // nothing matches.
        if(StringUtils.isEmpty(didianID)) return null;
        for (DidianDraftModel m : didianList){
            if(m.didianID.equalsIgnoreCase(didianID)){
                return m;
            }
        }
        return null;
    }

    /**
     * 删除地点
     */
    public void delDidian(String didianID){
        if(StringUtils.isEmpty(didianID)) return;
        int position = -1;
        // The loop has no break, so with duplicate IDs the last match is the one removed, and at
        // most one entry goes per call.
        for (int i=0; i < didianList.size(); i++){
            DidianDraftModel m = didianList.get(i);
            if(m.didianID.equalsIgnoreCase(didianID)){
                position = i;
            }
        }

        if(position!=-1){
            didianList.remove(position);
        }
    }

    /** 给相同的地点添加视频 */
    public void addNewVideo(String didianID,List<VideoModel>videoModelList){
        // A null list is ignored, but an empty one still creates the location entry when it is
        // missing.
        if (StringUtils.isEmpty(didianID) || videoModelList==null) return;
        DidianDraftModel draftModel = getDidianDraftModel(didianID);
        List<VideoPartDraftModel> videoList = new ArrayList<>();
        for (VideoModel model : videoModelList) {
            // Each part points at the video's project path and keeps its local thumbnail.
            VideoPartDraftModel arrVideo = new VideoPartDraftModel(model.getPathInProject());
            arrVideo.thumbnailUrl = model.getLocalThumbnailPath();
            videoList.add(arrVideo);
        }
        if(draftModel!=null){
            draftModel.videos.addAll(videoList);
        }else{
            draftModel = new DidianDraftModel();
            draftModel.didianID = didianID;
            draftModel.videos.addAll(videoList);
            this.didianList.add(draftModel);
        }
    }

    /** 填补地点下的视频数据 */
    public void addNewVideo(String didianID, String videoUrl) {
        // Only didianID is checked; videoUrl is stored as given.
        if(StringUtils.isEmpty(didianID)) return;

        DidianDraftModel draftModel = getDidianDraftModel(didianID);
        VideoPartDraftModel arrVideo = new VideoPartDraftModel(videoUrl);
        if(draftModel!=null){
            draftModel.videos.add(arrVideo);
        }else{
            draftModel = new DidianDraftModel();
            draftModel.didianID = didianID;
            draftModel.videos.add(arrVideo);
            this.didianList.add(draftModel);
        }
    }

    /** 保存地点草稿，替换同ID的地点或追加 */
    public void saveDidianDraftModel(DidianDraftModel model){
        int position = -1;
        for (int i = 0; i< didianList.size(); i++){
            // Stops at the first match, so the replacement keeps that entry's position in the
            // list; an unknown ID is appended at the end.
            if(didianList.get(i).didianID.equalsIgnoreCase(model.didianID)){
                position = i;
                break;
            }
        }
        model.hasExportVideo = false; //是否生成了成片!
        if(position==-1){
            didianList.add(model);
        }else{
            didianList.remove(position);
            didianList.add(position, model);
        }
    }


    /** 保存字幕样式 效果 */
    public void saveDidianSubtitle(String didianID, List<VideoSubtitleModel> subtitle) {
        if (StringUtils.isEmpty(didianID)) return;

        List<VideoSubtitleDraftModel> subtitleDraftList = new ArrayList<>();
        // Each incoming model is converted, and the result replaces the whole subtitle list rather
        // than being merged into it.
        for (VideoSubtitleModel model : subtitle) {
            VideoSubtitleDraftModel sm = model.toVideoSubtitleDraftModel();
            subtitleDraftList.add(sm);
        }

        DidianDraftModel didianDraft = this.getDidianDraftModel(didianID);
        if(didianDraft!=null){
            didianDraft.subtitle = subtitleDraftList;
        }else{
            didianDraft = new DidianDraftModel();
            didianDraft.didianID = didianID;
            didianDraft.subtitle = subtitleDraftList;
            this.didianList.add(didianDraft);
        }
    }

    /** 保存字幕 样式 效果 */
    public void saveSubtitle(String didianID, List<VideoSubtitleDraftModel> subtitles){
        if (StringUtils.isEmpty(didianID)) return;
        DidianDraftModel didianDraft = this.getDidianDraftModel(didianID);
        if(didianDraft!=null){
            // The given list itself is stored, so later changes the caller makes to it show up in
            // the draft.
            didianDraft.subtitle = subtitles;
        }else{
            didianDraft = new DidianDraftModel();
            didianDraft.didianID = didianID;
            didianDraft.subtitle = subtitles;
            this.didianList.add(didianDraft);
        }
    }

    /** 保存特效 */
    public void saveDidianEffect(String didianID, List<VideoEffectDraftModel> melodyEffectList) {
        if (StringUtils.isEmpty(didianID)) return;

        DidianDraftModel didianDraft = this.getDidianDraftModel(didianID);
        // An unknown ID is ignored here, unlike saveDidianSubtitle, which creates the entry.
        if(didianDraft!=null){
            didianDraft.hasExportVideo = false;
            didianDraft.effects = melodyEffectList;
        }

    }

    /** 保存贴纸效果 */
    public void saveDidianStickers(String didianID, List<VideoStickerDraftModel> stickerDraftModels) {
        if (StringUtils.isEmpty(didianID)) return;

        DidianDraftModel didianDraft = this.getDidianDraftModel(didianID);
        if(didianDraft!=null){
            didianDraft.hasExportVideo = false;
            didianDraft.sticker = stickerDraftModels;
        }

    }

    /** 保存画中画效果 */
    public void saveDidianPipStickers(String didianID, List<VideoStickerDraftModel> stickerDraftModels) {
        if (StringUtils.isEmpty(didianID)) return;

        DidianDraftModel didianDraft = this.getDidianDraftModel(didianID);
        if(didianDraft!=null){
            didianDraft.hasExportVideo = false;
            didianDraft.pipSticker = stickerDraftModels;
        }
    }

    /** 保存Logo贴纸，并同步到匹配地点及其之前的地点 */
    public void saveDidianLogoStickers(DidianDraftModel draft) {
        int position=-1;

        // Copies the logo onto each entry up to and including the match, then stops. Example:
        // entries A, B, C and a draft for B: A and B get the logo and a reset flag, C is
        // untouched, and B is then replaced by draft. With no match every entry gets the logo and
        // draft is appended.
        for (int i = 0; i< didianList.size(); i++){
            didianList.get(i).logo = draft.logo;
            didianList.get(i).hasExportVideo = false;
            if(didianList.get(i).didianID.equalsIgnoreCase(draft.didianID)){
                position = i;
                break;
            }
        }
        draft.hasExportVideo = false;
        if(position==-1){
            didianList.add(draft);
        }else{
            didianList.remove(position);
            didianList.add(position, draft);
        }
    }


    /** 保存视频的滤镜 */
    public void saveDidianFilter(String didianID, VideoFilterDraftModel filter) {
        if (StringUtils.isEmpty(didianID)) return;

        // An existing didian with no video gets a placeholder one; only the first video gets the filter.
        DidianDraftModel didianDraft = this.getDidianDraftModel(didianID);
        if(didianDraft!=null){
            didianDraft.hasExportVideo = false;
            if(didianDraft.videos.isEmpty()){
                didianDraft.videos.add(new VideoPartDraftModel(""));
            }
            didianDraft.videos.get(0).filter = filter;
        }else{
            // A new location gets a single part with an empty path that carries the filter.
            didianDraft = new DidianDraftModel();
            didianDraft.didianID = didianID;
            VideoPartDraftModel arrVideo = new VideoPartDraftModel("");
            arrVideo.filter = filter;
            didianDraft.videos.add(arrVideo);
            this.didianList.add(didianDraft);
        }

    }

    /** 保存配音 */
    public DidianDraftModel saveVoiceOver(String didianID, List<VideoVoiceOverDraftModel> voiceOverList) {
        if (StringUtils.isEmpty(didianID)) return null;

        DidianDraftModel didianDraft = this.getDidianDraftModel(didianID);
        if(didianDraft!=null){
            didianDraft.hasExportVideo = false;
            didianDraft.voiceOver = voiceOverList;
        }else{
            didianDraft = new DidianDraftModel();
            didianDraft.didianID = didianID;
            didianDraft.voiceOver = voiceOverList;
            this.didianList.add(didianDraft);
        }
        // The affected entry is returned whether found or newly created; null comes back only for
        // an empty ID.
        return  didianDraft;
    }

    /** 删除视频的背景音乐 */
    public void removeVideoBgSound(String didianID) {
        if (StringUtils.isEmpty(didianID)) return;

        DidianDraftModel didianDraft = this.getDidianDraftModel(didianID);
        if(didianDraft!=null){
            // Only the music is cleared; hasExportVideo is left as it was.
            didianDraft.bgMusic = null;
        }

    }

    /** 保存视频的背景音乐 */
    public DidianDraftModel saveVideoBgSound(String didianID, String musicID, String musicUrl, String videoUrl, float volume) {

        // Both the location ID and the music URL are required; if either is empty, null is
        // returned and nothing changes.
        if (StringUtils.isEmpty(didianID) || StringUtils.isEmpty(musicUrl)) return null;

        DidianDraftModel didianDraft = this.getDidianDraftModel(didianID);
        if(didianDraft!=null){
            didianDraft.hasExportVideo = false;
            // Any previous music is replaced by a new object; musicID overrides its id only when
            // non-empty, otherwise the id set by VideoBgMusicDraftModel stays.
            didianDraft.bgMusic = new VideoBgMusicDraftModel(musicUrl);
            didianDraft.bgMusic.volume = volume;
            if(!StringUtils.isEmpty(musicID)){
                didianDraft.bgMusic.id = musicID;
            }
        }else{
            didianDraft = new DidianDraftModel();
            // A new location gets one part built from videoUrl alongside the music.
            VideoPartDraftModel arrVideo = new VideoPartDraftModel(videoUrl);
            didianDraft.bgMusic = new VideoBgMusicDraftModel(musicUrl);
            if(!StringUtils.isEmpty(musicID)){
                didianDraft.bgMusic.id = musicID;
            }
            didianDraft.bgMusic.volume = volume;

            didianDraft.didianID = didianID;
            didianDraft.videos = new ArrayList<>();
            didianDraft.videos.add(arrVideo);
            this.didianList.add(didianDraft);
        }
        LogUtil.d("YyFilmDraftModel====saveVideoBgSound===="+musicUrl);
        return didianDraft;
    }

    /** 获取背景声音的url */
    public String getBgSoundUrl(String didianID) {
        if(StringUtils.isEmpty(didianID)) return "";
        for(DidianDraftModel m : didianList){
            // An entry counts only when it has both a video list and music; otherwise the search
            // goes on to later entries.
            if(didianID.equalsIgnoreCase(m.didianID) && m.videos!=null && m.bgMusic!=null){
                return m.bgMusic.url;
            }
        }
        // Callers get an empty string, not null, when nothing is found.
        return "";
    }

    public  static  YyFilmDraftModel loadYyFilmDraftModelFromFile(String draftID){
        // The draft is read from sMoviePath/draftID/draft.json.
        String designJsonPath = FilePathManager.sMoviePath + File.separator+draftID+File.separator+"draft.json";
        File designJsonFile = new File(designJsonPath);
        // A missing file yields null rather than an empty draft.
        if(!designJsonFile.exists()) return null;
        String designJson = FileUtils.readFileText(designJsonPath);
        LogUtil.d("  designJson == "+designJson);
        YyFilmDraftModel draft = JsonUtils.fromJson(designJson,YyFilmDraftModel.class);
         return adapterOldVersion(draft); //兼容处理
    }

    /**
     * 兼容旧版草稿：转场或滤镜为空时填入默认值
     */
    private static YyFilmDraftModel adapterOldVersion(YyFilmDraftModel draft) {
        // Each part with no transition gets style0 and each filter with no effect gets eNull, so
        // drafts saved without these fields load with usable defaults.
        for(DidianDraftModel didianDraft :draft.didianList){
            for(VideoPartDraftModel d :didianDraft.videos){
                if(d.transitions==null){
                    d.transitions = EVideoTransitions.style0; //场景切换
                }
                if(d.filter.mEYyFilter ==null){
                    d.filter.mEYyFilter = EYyFilter.eNull; //滤镜
                }
            }
        }
        return draft;
    }

}
