/*
 * Holds an album slideshow draft: the photo list, a filter, a theme and one display duration
 * shared by every photo. The list-based constructor and resetData turn Photo objects into
 * PhotoPartDraftModel entries that keep both the project copy path and the original path. Both
 * constructors pick the first theme that AlbumTheme lists as the default. getAlbumImageParamList
 * and getAlbumDuration read the photo list back out for rendering.
 */
package com.solmedex.omsdk.models.draft.album;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.jallefen.album.AlbumImageParam;
import com.jallefen.album.AlbumTheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumDidianDraftModel extends DidianDraftModel implements Serializable {


    public List<PhotoPartDraftModel> photoList;
    public AlbumFilterDraftModel filter;
    public AlbumThemeDraftModel albumThemeDraftModel;


    public static final int DURATION = 3000;
    public static final int MIN_DURATION = 1000;

    /**
     * Display time of each photo; setAlbumSingleDuration keeps it at MIN_DURATION or above.
     */
    private int albumSingleDuration = DURATION;

    public int getAlbumSingleDuration() {
        return albumSingleDuration;
    }

    public void setAlbumSingleDuration(int albumSingleDuration) {
        // Values below the floor are raised, so 500 becomes 1000, while larger values such as 4500
        // are kept as given.
        this.albumSingleDuration = albumSingleDuration < MIN_DURATION ? MIN_DURATION :albumSingleDuration ;

    }

    /**
     * 由最原始的List<Photo>转换
     */
    public AlbumDidianDraftModel(List<Photo> photoList) {
        this.photoList = new ArrayList<>();
       for(Photo photo : photoList){
           PhotoPartDraftModel p = new PhotoPartDraftModel();
           p.photoUrl = photo.getPathInProject();
           p.oriPhotoUrl = photo.getPath();
           this.photoList.add(p);
       }
        this.filter = new AlbumFilterDraftModel();
        List<AlbumTheme.AlbumThemeListItem> items = AlbumTheme.getAlbumThemeListItems();
        // Needs at least one theme item, since get(0) throws on an empty list.
        albumThemeDraftModel = AlbumThemeDraftModel.toAlbumThemeDraftModel(items.get(0));
    }

    /**
     * photoList and filter stay null here, so photoList must be assigned before
     * getAlbumImageParamList, getAlbumDuration or resetData loop over it.
     */
    public AlbumDidianDraftModel() {
        List<AlbumTheme.AlbumThemeListItem> items = AlbumTheme.getAlbumThemeListItems();
        albumThemeDraftModel = AlbumThemeDraftModel.toAlbumThemeDraftModel(items.get(0));
    }

    public List<AlbumImageParam> getAlbumImageParamList(){
        List<AlbumImageParam> list = new ArrayList<>();
        for(PhotoPartDraftModel photoPartDraftModel : photoList){
            AlbumImageParam param = new AlbumImageParam();
            // Uses the original file while it still exists on disk and falls back to the project
            // copy otherwise.
            if (FileUtils.fileExists(photoPartDraftModel.oriPhotoUrl)) {
                param.setUrl(photoPartDraftModel.oriPhotoUrl);
            } else {
                param.setUrl(photoPartDraftModel.photoUrl);
            }
            param.setDuration(albumSingleDuration);
            // The renderer receives the ordinal of the transition enum, not the enum itself.
            param.setTransitionType(photoPartDraftModel.transitions.ordinal());
            list.add(param);
        }
        return list;
    }

    public int getAlbumDuration(){
       int dur = 0;
       for(PhotoPartDraftModel photoPartDraftModel : photoList) {
           // Every photo adds the same duration, so 4 photos at 3000 give 12000, and an empty list
           // gives 0.
           dur += albumSingleDuration;
      }
       return dur;
    }

    /**
     * 根据新的照片列表重建数据
     */
    public void resetData(List<Photo> photoList){
        // Clears the existing list in place, so the same list object is refilled; the filter and
        // theme are left as they are.
        this.photoList.clear();
        for(Photo photo : photoList){
            PhotoPartDraftModel p = new PhotoPartDraftModel();
            p.photoUrl = photo.getPathInProject();
            p.oriPhotoUrl = photo.getPath();
            this.photoList.add(p);
        }
    }

}
