package com.solmedex.omsdk.models.draft;

import com.solmedex.common.utils.FileNameUtil;

import io.apptik.widget.TimelineTrackDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 画面配音的草稿类
 */
public class VideoVoiceOverDraftModel implements Serializable{
    
    /** 标识符 */
    public String id;
    
    /** 配音的URL地址 */
    public String url;

    /** 配音开始时间 */
    public String start;
    
    /** 配音结束时间 */
    public String end;

    public int voiceParamType = 0; //变声类型

    public VideoVoiceOverDraftModel() {
        this.id = FileNameUtil.generateId();
    }

    /**
     * Only start and end are replaced; id, url and voiceParamType keep their values.
     */
    public void syncFromSelectParam(TimelineTrackDrawable.Range selectItem) {
        this.start = String.valueOf(selectItem.getStart());
        this.end = String.valueOf(selectItem.getEnd());
    }

    /**
     * Copies by serializing to bytes and reading back, so every field must stay Serializable. Any
     * failure returns null, so callers must check the result.
     */
    public Object deepCopy() {
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }


    public String getTempChangeUrl() {
        // Example: url "a/v.mp3" with voiceParamType 2 gives "a/v.mp3.2.mp3".
        return this.url+"."+voiceParamType+".mp3";
    }
}
