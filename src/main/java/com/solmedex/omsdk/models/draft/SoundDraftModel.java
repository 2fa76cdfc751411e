/*
 * Sound draft that extends DidianDraftModel with audio and cover paths; getAllCovers builds one
 * model per preset cover image.
 */
package com.solmedex.omsdk.models.draft;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SoundDraftModel extends DidianDraftModel implements Serializable {
    public String mp3Url;
    public String coverUrl;
    public String duration;

    public  static List<SoundDraftModel> getAllCovers() {
        List<SoundDraftModel> list = new ArrayList<>();
        for (int i = 1; i < 6; i++) {
            SoundDraftModel covers = new SoundDraftModel();
            // i runs from 1 to 5, giving fm_bg/fm_bg_01.jpg through fm_bg/fm_bg_05.jpg; only
            // coverUrl is set.
            covers.coverUrl = "fm_bg/fm_bg_0" + i + ".jpg";
            list.add(covers);
        }
        return list;
    }
}
