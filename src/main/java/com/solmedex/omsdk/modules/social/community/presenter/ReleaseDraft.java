/*
 * Holds a post draft made of text and an ordered list of chosen image or video files, saves it as
 * JSON to one fixed temp file through FileCacheHelper, and restores it from there. It sends the
 * draft through ReleaseDStateManager. Adding a file runs compressItems at once, which writes a
 * resized image copy or starts an asynchronous video transcode on the shared VideoCombineManager,
 * and records the output path in the item's compressUrl. publish repeats that pass, then blocks
 * until the first item's transcode reports completion or failure before choosing a photo, video or
 * text-only request. Results and list changes are pushed to the ReleaseView.
 */
package com.solmedex.omsdk.modules.social.community.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.solmedex.common.utils.FileCacheHelper;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.ReleaseDStateManager;
import com.solmedex.omsdk.modules.social.community.view.ReleaseView;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.jallefen.JallefenManager;
import com.jallefen.combine.VideoCombineManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both writer and reader for FileCacheHelper: toWriteString supplies the JSON on save, and
 * parseData and onReadResult consume it on restore.
 */
public class ReleaseDraft implements FileCacheHelper.WriteListener, FileCacheHelper.ReadListener {

    /**
     * One chosen file. compressItems treats type 1 as a video and any other value as an image,
     * while publish sends photos only when the first item's type is 0.
     */
    public class DraftItem {

        public final String url;
        public final int type;

        /**
         * Path of the compressed or transcoded copy. This is what publish uploads, and it is saved
         * with the draft so a restored item can reuse an existing copy.
         */
        String compressUrl = "";
        /**
         * Stays true from the start of a transcode, so compressItems does not mark the item
         * combined just because a partly written output file already exists.
         */
        boolean combining = false;
        boolean combined = false;


        /**
         * When this is already true at onStart, the transcode that just began is cancelled.
         */
        boolean cancelRequested = false;
        boolean combineFailed = false;

        /**
         * Installed on the shared VideoCombineManager. combined turns true only when onProgress
         * reports current == total, and publish polls that flag. onError clears combining, leaves
         * combined false and sets combineFailed, which also ends the wait in publish.
         */
        JallefenManager.OnVideoCombineCallback combineCallback = new JallefenManager.OnVideoCombineCallback() {
            @Override
            public void onStart() {
                DraftItem.this.combining = true;
                if(cancelRequested){
                    VideoCombineManager.getInstance().cancelCombine();
                }
            }

            @Override
            public void onError(int error) {
                DraftItem.this.combining = false;
                DraftItem.this.combineFailed = true;
            }

            @Override
            public void onProgress(int current,int total) {
                if(current == total)
                    DraftItem.this.combined = true;
            }
        };

        public DraftItem(String url,int type) {
            this.url = url;
            this.type = type;
        }

        public boolean isVideo(){
            return type == 1;
        }

        /**
         * Keys match what parseData reads. The combining flags are not saved, so after a restore
         * the next compressItems pass marks a video combined when its saved compressUrl file still
         * exists.
         */
        public String toJson(){
            return "{\"url\":\""+this.url+"\", \"type\":"+this.type+", \"compressUrl\":\""+this.compressUrl+"\"}";
        }

        /**
         * Called just before the transcode starts, because onStart arrives later and the flag must
         * already block the early combined check in compressItems.
         */
        void markCombining(){
            this.combining = true;
        }
    }

    /**
     * One fixed file for all instances, so only a single draft is kept at a time.
     */
    private static final String draftPath = FilePathManager.getTempPath()+ File.separator+"dstate.dat";
    /**
     * Set by cancelRelease and checked by publish only after the wait for the video. It is reset
     * there, on a failed transcode and in onCancelled.
     */
    private boolean cancelled = false;

    /**
     * Order matters: the first item's type picks the request kind in publish and the type passed
     * to updateChooseItems.
     */
    List<DraftItem> chooseItems = new ArrayList<>();
    private ReleaseView view;
    private String content = "";
    private ReleaseDStateManager releaseManager;

    public ReleaseDraft(ReleaseView view) {
        this.view = view;
    }

    /**
     * Content goes through JSONObject.quote, and items are joined with commas only between
     * entries. For example, two items give {"content":"hi","chooseItems":[{...},{...}]}.
     */
    @Override
    public String toWriteString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"content\":"+JSONObject.quote(this.content)+",");
        sb.append("\"chooseItems\":[");
        for(int i=0;i<chooseItems.size();i++){
            sb.append(chooseItems.get(i).toJson() + (i< chooseItems.size()-1?",":""));
        }
        sb.append("]");
        sb.append("}");
        LogUtil.i("CacheDState","toWriteString jsonStr:"+sb);
        return sb.toString();
    }

    /**
     * The view is notified whatever the value of b; the outcome is only logged.
     */
    @Override
    public void onWriteResult(final boolean b, final String s) {
        LogUtil.i("CacheDState","WriteResult writeUrl:"+s+" isOK:"+b);
        this.view.onDataChanged();
    }

    /**
     * Sets content as a side effect while parsing, so it is already in place when onReadResult
     * reads it back. A null string gives an empty list, and on a JSONException the entries parsed
     * before the bad one are still returned.
     */
    @Override
    public Object parseData(String s) {
        List<DraftItem> items = new ArrayList<>();
        if(s != null){
            try {
                JSONObject jsonObject = new JSONObject(s);
                setContent(jsonObject.getString("content"));
                JSONArray jsonArray = jsonObject.getJSONArray("chooseItems");
                int len = jsonArray.length();
                for(int i=0;i<len;i++){
                    JSONObject jo = jsonArray.getJSONObject(i);
                    DraftItem item = new DraftItem(jo.getString("url"),jo.getInt("type"));
                    item.compressUrl = jo.getString("compressUrl");
                    items.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Appends restored items to the current list rather than replacing it, then refreshes the
     * view's item count, list and content text.
     */
    @Override
    public void onReadResult(Object o) {
        if(o != null){
            List<DraftItem> items = ((List<DraftItem>) o);
            this.chooseItems.addAll(items);
            notifyItemsChanged();
            view.refresh();
            view.setContentText(getContent());
        }
    }

    /**
     * Stores the text and writes the whole draft, current items included, to draftPath. This
     * object is registered as listener before the write so the outcome reaches onWriteResult.
     */
    public void init(String content){
        this.setContent(content);
        FileCacheHelper.getInstance().setListener(this);
        FileCacheHelper.getInstance().write(draftPath, this);
    }

    /**
     * True only when the given text is null or empty and no file has been chosen; the stored
     * content is not consulted.
     */
    public boolean isEmptyDraft(String text) {
        return TextUtils.isEmpty(text) && chooseItems.isEmpty();
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Called after a successful publish so the sent post is not offered for restore again.
     */
    public void deleteDraftFile(){
        File file = new File(draftPath);
        if(file.exists())
            file.delete();
    }

    /**
     * Returns true when a draft file exists and a read was requested; the data itself arrives
     * later through parseData and onReadResult.
     */
    public boolean restoreDraft(){
        File file = new File(draftPath);
        if(file.exists()){
            FileCacheHelper.getInstance().setListener(this);
            FileCacheHelper.getInstance().read(draftPath);
            return true;
        }
        return false;
    }

    /**
     * If publish has not yet created releaseManager, only the flag is set, and publish returns
     * after its video wait. Once the manager exists, the running request is cancelled as well.
     */
    public void cancelRelease() {
        cancelled = true;
        if(releaseManager != null){
            releaseManager.cancel();
        }
    }

    /**
     * Runs on the calling thread and may block it. compressItems works on chooseItems, so
     * compressUrl is filled only for argument items that are also in that list.
     */
    public void publish(String content, List<DraftItem> items) {
        compressItems();

        // only the first item decides whether to wait for the video transcode
        Iterator<DraftItem> iterator = items.iterator();
        if(iterator.hasNext()){
            DraftItem item = iterator.next();
            // Polls every 50 ms. A first item that is an image skips the loop, and a video leaves
            // it when onProgress reaches total or onError fires.
            while (item.isVideo() && !item.combined && !item.combineFailed) {
                try {
                    Thread.sleep(50);
                    LogUtil.i("releaseDState wait video finish combine!!  isCombine:"+item.combining+" finishCombine:"+item.combined+" item:"+item);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A failed transcode clears the failure flag, the compressed path and any pending
            // cancel, then reports the error and sends nothing.
            if(item.combineFailed){
                item.combineFailed = false;
                item.compressUrl = "";
                cancelled = false;
                view.showError("video transcode failed");
                return;
            }
        }

        // A cancel that arrived during the wait stops here, before any request is made.
        if(cancelled){
            cancelled = false;
            return;
        }

        final Context context = this.view.getContext();

        // Final because the onSuccess callback uses it for the posted event.
        final String communityId = SpUtils.readData(context, "community_config", "community_id");
        String token = SpUtils.readData(context, "community_config", "community_token");

        // A new manager is made for each publish and kept in the field so cancelRelease can reach
        // the running request.
        releaseManager = new ReleaseDStateManager();
        releaseManager.setListener(new ReleaseDStateManager.PublishCallback() {

            @Override
            public void onError(Throwable throwable) {
                view.showError(throwable.getMessage());
            }

            @Override
            public void onCancelled() {
                cancelled = false;
            }

            // On success the draft file is removed and an ItemWrapper with code 116 and the
            // community id is posted on EventBus. The view is told the data changed after that.
            @Override
            public void onSuccess() {
                view.showToast("发布成功");
                deleteDraftFile();
                EventBus.getDefault().post(new ItemWrapper(116,communityId));
                view.onDataChanged();
            }

        });

        releaseManager.setToken(token);
        // The first item decides the request. Type 0 sends every item's compressUrl as photos, so
        // three images give three paths. Any other type sends only the first item's compressUrl as
        // a video with the site category, and an empty or null list sends text only.
        if(items != null && items.size() != 0){
            if(items.get(0).type == 0){
                List<String> urls = new ArrayList<>();
                for(DraftItem item : items){
                    urls.add(item.compressUrl);
                }
                releaseManager.publishPhotos(communityId, content, urls);
            } else{
                String category = SpUtils.readData(context, "config", "community_site_id");
                releaseManager.setCategory(category);
                releaseManager.publishVideo(communityId, content, items.get(0).compressUrl);
            }
        } else{
            releaseManager.publish(communityId, content);
        }
    }

    /**
     * Files that do not exist are ignored. Compression starts at once so a video transcode can run
     * while the user is still editing.
     */
    public void addVideo(String url){
        if(FileUtils.fileExists(url)) {
            this.chooseItems.add(new DraftItem(url, 1));
            compressItems();
            notifyItemsChanged();
        }
    }

    public void addImage(String url){
        if(FileUtils.fileExists(url)) {
            this.chooseItems.add(new DraftItem(url, 0));
            compressItems();
            notifyItemsChanged();
        }
    }

    /**
     * DraftItem does not override equals, so this matches only the same object and gives -1
     * otherwise.
     */
    public int indexOfItem(DraftItem item){
        return chooseItems.indexOf(item);
    }

    /**
     * Returns the former index, or -1 when the item was not in the list. The view is refreshed in
     * both cases, and the compressed file is left on disk.
     */
    public int removeItem(DraftItem item) {
        int r = chooseItems.indexOf(item);
        if(r != -1){
            chooseItems.remove(r);
        }
        item.isVideo();
        notifyItemsChanged();
        return r;
    }

    /**
     * Returns the live list, so changes made through it bypass notifyItemsChanged.
     */
    public List<DraftItem> getItems() {
        return chooseItems;
    }

    private void notifyItemsChanged(){
        if(view != null){
            LogUtil.i("notifyDataSetChange chooseItems size:"+chooseItems.size());
            // An empty list reports type 0, the same value as an image.
            view.updateChooseItems(chooseItems.size(),chooseItems.isEmpty() ? 0 : chooseItems.get(0).type);
        }
    }

    /**
     * Skips a pass requested while another one is still running; it is reset at the end of
     * compressItems.
     */
    private boolean compressing = false;
    public void compressAll(){
        compressItems();
    }

    /**
     * Walks a copy so items added during the pass do not disturb the iteration. Items whose
     * compressUrl file already exists are not processed again.
     */
    private void compressItems(){
        if(compressing) return;
        compressing = true;

        List<DraftItem> items = new ArrayList<>();
        items.addAll(chooseItems);
        for(DraftItem item : items){
            File file = new File(item.url);
            if(item.isVideo()){
                if(!FileUtils.fileExists(item.compressUrl)){
                    item.compressUrl = FilePathManager.getTempPath()+ File.separator+"compress."+file.getName();
                    LogUtil.i("Compress compress video url:"+item.compressUrl);
                    item.markCombining();
                    // Installs this item's callback on the shared manager right before starting
                    // its transcode.
                    VideoCombineManager.getInstance().setmOnVideoCombineCallback(item.combineCallback);
                    VideoCombineManager.getInstance().transcode(item.url,item.compressUrl);
                } else{
                    // An existing output with no transcode in progress counts as a finished
                    // earlier result, for example after restoring a draft, so publish need not
                    // wait.
                    if(!item.combining) item.combined = true;
                    LogUtil.i("Compress compress exist item.isCombining:"+item.combining+" finishCombine:"+item.combined+" item:"+item);
                }
            } else{
                if(!FileUtils.fileExists(item.compressUrl)){
                    // The image path mixes the url's hash with the source's last-modified time, as
                    // in compress.<hex hash>.<millis>.a.jpg, so editing the source file yields a
                    // new copy instead of a stale one.
                    String compressPath = FilePathManager.getTempPath()+File.separator+"compress."
                            +Integer.toHexString(item.url.hashCode())+"."+file.lastModified()+"."+file.getName();
                    // An existing file at that path is reused without compressing again.
                    if (!new File(compressPath).exists()) {
                        PictureUtil.compressWithLuban(this.view.getContext(), new File(item.url),
                                new File(compressPath), 1535);
                    }
                    LogUtil.i("Compress compress image url:"+compressPath);
                    item.compressUrl = compressPath;
                }
            }
        }

        compressing = false;
    }
}
