/*
 * Singleton that wires the SDK's local material storage together: it owns the DAO objects, unpacks
 * the bundled asset archive into the material directory on a background thread, and syncs the
 * music entries of local.config into the music table. The sync is version driven: the caller's
 * asset version is compared with the one in local.config to pick a full wipe-and-reload, a
 * throttled re-sync, or an overwrite unzip that applies change_info deletions. initDb (or the lazy
 * fallback in the DAO getters) must run before the database paths are used. The class also builds
 * the tab lists for the prop and studio pages, caches decoded bitmaps by path, and reads media
 * durations through one reused MediaPlayer.
 */
package com.solmedex.omsdk.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.dao.LabelDao;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.db.dao.MusicDao;
import com.solmedex.omsdk.db.dao.PropDao;
import com.solmedex.omsdk.db.dao.RadioStationDao;
import com.solmedex.omsdk.db.dao.ReadingHistoryDao;
import com.solmedex.omsdk.db.model.LocalAssetConfigModel;
import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.models.ViewpageModel;
import com.solmedex.omsdk.modules.videomovie.CustomPropRightFragment;
import com.solmedex.omsdk.modules.videomovie.GifStickerPropFragment;
import com.solmedex.omsdk.modules.videomovie.PropRightFragment;
import com.solmedex.omsdk.modules.videomovie.studio.VideoVSBgFragment;
import com.solmedex.omsdk.modules.videomovie.studio.VideoVSCutoutFragment;
import com.solmedex.omsdk.modules.videomovie.studio.VideoVSPropFragment;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.YoyaZip4jUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.jallefen.album.AlbumTheme;
import com.jallefen.media.YyMediaProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One process-wide instance obtained through getInstance; destory drops it so the next getInstance
 * builds a fresh one.
 */
public class LocalDataManager {

    /**
     * Lazily created by getInstance and reset to null by destory.
     */
    private static LocalDataManager sInstance;

    /**
     * The six DAOs are only assigned together in initDb, so a null one means initDb has not run
     * yet.
     */
    private MovieDao mMovieDao;
    private MusicDao mMusicDao;
    private PropDao mPropDao;
    private RadioStationDao mRadioStationDao;
    private LabelDao mLabelDao;
    private ReadingHistoryDao mReadingHistoryDao;

    /**
     * Set by initDb; getDataBaseHelper, asset copying and SP access all need it to be non-null.
     */
    private Context mContext;
    private DataBaseHelper mDbHelper;
    /**
     * False while initLocalAssets is working and true once its thread has finished, so callers can
     * poll hasFinishInitData.
     */
    private boolean mHasInitData;
    /**
     * Guards initLocalAssets so a second call made while the worker thread runs returns at once
     * instead of starting another copy.
     */
    private boolean mIsInitDataThreadRunning;

    /**
     * Shared parser used to turn local.config text into LocalAssetConfigModel.
     */
    private Gson mGson;
    /**
     * SP file and key that hold the counter used to throttle the same-version music re-sync in
     * setUpLocalMaterialToDb.
     */
    private static final String SETUPDB_SP_FILENAME = "setupDbSp";
    private static final String SETUPDB_COUNT = "setDbCount";

    /**
     * Registers with AlbumTheme a lookup from a music material id to its absolute file path, so
     * album themes can resolve their background music through the music table.
     */
    private LocalDataManager() {
        mHasInitData = false;
        mIsInitDataThreadRunning = false;
        mGson = new Gson();

        // 通过MusicDao查询素材库中背景音乐的路径
        AlbumTheme.setQueryScInterface(new AlbumTheme.QueryScInterface() {
            // Returns null when the id has no row; otherwise joins the material root with the
            // stored relative download path, for example root plus "music/a.mp3".
            @Override
            public String queryMusic(String id) {
                // Goes through getMusicDao so the DAOs are created from OneMoviSDK.ctx if initDb
                // has not been called yet.
                MusicScModel model = LocalDataManager.this.getMusicDao().querById(id);
                Log.d("BgUrl", "querById id:" + id);
                if (model == null) {
                    return null;
                }
                return FilePathManager.sMaterialPath + model.getDownloadPath();
            }
        });
    }

    /**
     * Returns the media length in milliseconds as MediaPlayer reports it, or 0 when the source
     * cannot be opened with an IOException; other runtime exceptions from MediaPlayer reach the
     * caller.
     */
    public int getDuration(String pathname) {
        if (mMediaPlayerTemp == null) {
            mMediaPlayerTemp = new MediaPlayer();
        }

        try {
            // reset returns the shared player to the idle state, which setDataSource requires, so
            // one player can be reused across calls.
            mMediaPlayerTemp.reset();
            mMediaPlayerTemp.setDataSource(pathname);
            mMediaPlayerTemp.prepare();
            return mMediaPlayerTemp.getDuration();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    private List<String> mAdditionalPropName = new ArrayList<>();

    /**
     * Created on the first getDuration call and released in destory.
     */
    MediaPlayer mMediaPlayerTemp;

    private Map<String, ViewpageModel> mPropNameToViewpageModel = new HashMap<>();
    private List<ViewpageModel> mPropViewpageModels = new ArrayList<>();

    /**
     * Builds new fragments on every call, with one tab for cutout colour (page 6) and one for
     * background choice (page 7).
     */
    public List<ViewpageModel> getVSCutoutViewPageModel() {
        List<ViewpageModel> models = new ArrayList<>();
        ViewpageModel vpModel = new ViewpageModel("抠图颜色", VideoVSCutoutFragment.newInstance(6));
        models.add(vpModel);
        vpModel = new ViewpageModel("背景选择", VideoVSBgFragment.newInstance(7));
        models.add(vpModel);
        return models;
    }

    /**
     * Returns a single-tab list whose fragment shows every studio prop, built fresh on each call.
     */
    public List<ViewpageModel> getVSPropViewPageModel() {
        List<ViewpageModel> models = new ArrayList<>();
        ViewpageModel vpModel = new ViewpageModel("全部", VideoVSPropFragment.newInstance(6));
        models.add(vpModel);

        return models;
    }

    /**
     * The five tabs are built only once; later calls return the same mutable list, so its
     * fragments are shared by every caller.
     */
    public List<ViewpageModel> getPropViewPageModel() {
        // Each PropRightFragment tab is given a category key string that decides which props it
        // lists.
        if (mPropViewpageModels.isEmpty()) {
            ViewpageModel vpModel = new ViewpageModel("默认", PropRightFragment.newInstance("prop_default"));
            mPropViewpageModels.add(vpModel);

            vpModel = new ViewpageModel("动态贴纸", GifStickerPropFragment.newInstance(1));
            mPropViewpageModels.add(vpModel);

            vpModel = new ViewpageModel("环保材料", PropRightFragment.newInstance("SFL003999"));
            mPropViewpageModels.add(vpModel);

            vpModel = new ViewpageModel("自定义道具", CustomPropRightFragment.newInstance("Custom"));
            mPropViewpageModels.add(vpModel);

            vpModel = new ViewpageModel("已下载", PropRightFragment.newInstance("down"));
            mPropViewpageModels.add(vpModel);

        }

        return mPropViewpageModels;
    }

    /**
     * Decodes an image file once and keeps it in mPathToBitmap until destory; later calls with the
     * same path get the cached object.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        // The path string is the cache key, so two different spellings of the same file are
        // decoded and stored separately.
        if (mPathToBitmap.containsKey(path)) {
            bitmap = mPathToBitmap.get(path);
        }
        else {
            File bitmapFile = new File(path);
            if (bitmapFile.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
                // A missing file or failed decode returns null and is not cached, so the next call
                // tries again.
                if (bitmap != null) {
                    mPathToBitmap.put(path, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Applies both the material list and the change_info list of a parsed config; a null config is
     * logged and ignored.
     */
    private void updateAssetIfNecessory(LocalAssetConfigModel configModel) {
        if (configModel == null) {
            LogUtil.e("LocalDataManager", "updateAssetIfNecessory configModel == null");
            return;
        }

        updateAssetIfNecessory(configModel.getLocalMaterial(), configModel);
    }

    /**
     * Same-version sync path: with no config passed, change_info is ignored and nothing is
     * deleted.
     */
    private void updateAssetIfNecessory(List<LocalAssetConfigModel.LocalMaterialBean> localMaterialBeanList) {
        updateAssetIfNecessory(localMaterialBeanList, null);
    }

    /**
     * Writes music materials from the config into the music table. Entries whose file is not
     * present under the material root are skipped, as are scene, prop and actor types, and json
     * needs no work. localMaterialBeanList must not be null.
     */
    private void updateAssetIfNecessory(List<LocalAssetConfigModel.LocalMaterialBean> localMaterialBeanList,
                                        LocalAssetConfigModel localAssetConfigModel) {

        // Index of change_info by material id; if an id appears twice, the later entry replaces
        // the earlier one.
        Map<String, LocalAssetConfigModel.ChangeInfoBean> changeInfoBeanMap = new HashMap<>();
        if (localAssetConfigModel != null && localAssetConfigModel.getChangeInfo() != null) {
            for (LocalAssetConfigModel.ChangeInfoBean changeInfoBean : localAssetConfigModel.getChangeInfo()) {
                changeInfoBeanMap.put(changeInfoBean.getId(), changeInfoBean);
            }
        }

        String materialPath = FilePathManager.sMaterialPath;

        Map<String, Object> params = new HashMap<>();
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("type", "custom");

        LocalAssetConfigModel.LocalMaterialBean localMaterialBean;
        LocalAssetConfigModel.ChangeInfoBean changeInfoBean;
        boolean delteFlag;
        // mMusicDao is used directly here, so initDb or one of the DAO getters must have run
        // first.
        for (int index = 0; index < localMaterialBeanList.size(); ++index) {
            localMaterialBean = localMaterialBeanList.get(index);

            // change_info 中标记为删除的项需要从数据库删除
            changeInfoBean = changeInfoBeanMap.get(localMaterialBean.getId());
            // A change type of 0 marks a delete; any other type, or no entry at all, leads to
            // insert or update.
            delteFlag = changeInfoBean != null && changeInfoBean.getChangeType() == 0; // 0 表示删除

            LogUtil.d("===== " + localMaterialBean.getId() + "  ==  " + localMaterialBean.getName());

            // local_path is relative to the material root, so the file check and the stored
            // download path share the same base.
            File materialFile = new File(materialPath + localMaterialBean.getLocal_path());

            // The params map is reused on each pass; clearing it leaves sc_id as the only filter
            // for hasRecord and update.
            params.clear();
            params.put("sc_id", localMaterialBean.getId());

            // The file check comes first, so a delete mark on a material whose file is already
            // gone leaves its row untouched.
            if (!materialFile.exists()) {
                continue;
            }
            else {
                if ("scene".equals(localMaterialBean.getType())
                        || "prop".equals(localMaterialBean.getType())
                        || "actor".equals(localMaterialBean.getType())) {
                    continue;
                }

                if ("music".equals(localMaterialBean.getType())) {
                    MusicScModel musicScModel = new MusicScModel();
                    musicScModel.setId(localMaterialBean.getId());
                    musicScModel.setName(localMaterialBean.getName());
                    musicScModel.setDownloadPath(localMaterialBean.getLocal_path());
                    // The config's size field is stored as the duration.
                    musicScModel.setDuration(localMaterialBean.getSize());
                    musicScModel.setDownloadTime(String.valueOf(System.currentTimeMillis()));
                    musicScModel.setmVersion("20160616");

                    // The model built above is passed to delete, so the row is matched from its
                    // fields.
                    if (delteFlag) {
                        // 删除本地的记录所在的行
                        mMusicDao.delete(musicScModel, null);
                    }
                    else {
                        if (!mMusicDao.hasRecord(params)) {
                            // 数据库中不存在数据，就插入
                            mMusicDao.insert(musicScModel);
                        }
                        else if (!mIsSameVersion) {
                            // An existing row is rewritten only on a version-mismatch run. On
                            // same-version runs mIsSameVersion is true, so only rows that are
                            // still missing are inserted.
                            mMusicDao.update(musicScModel, params);
                        }
                    }
                }
                else if ("json".equals(localMaterialBean.getType())) {
                    // json 类型无需处理
                }

            }

        }
    }

    /**
     * Creates the instance on first use; after destory a new instance is built with empty caches
     * and DAOs that need initDb again.
     */
    public static LocalDataManager getInstance() {
        if(sInstance == null) {
            sInstance = new LocalDataManager();
        }

        return sInstance;
    }

    /**
     * After this, bitmaps returned by getBitmap are recycled and must not be drawn.
     */
    public void destory(){
        if (mMediaPlayerTemp != null) {
            mMediaPlayerTemp.release();
        }

        // Every cached bitmap is recycled, freeing its pixel memory before the instance is
        // dropped.
        for (Map.Entry<String, Bitmap> entry : mPathToBitmap.entrySet()) {
            entry.getValue().recycle();
        }

        // Clearing the singleton makes the next getInstance construct a new manager, which also
        // registers a fresh AlbumTheme callback.
        sInstance = null;

        // Only closes the database when the helper was created here through getDataBaseHelper.
        if (mDbHelper != null) {
            mDbHelper.getReadableDatabase().close();
        }

        System.gc();
    }

    /**
     * Must be called before initLocalAssets or getDataBaseHelper; it only builds DAO objects and
     * does no disk work.
     */
    public void initDb(Context context) {
        mContext = context;
        
        mMovieDao = new MovieDao(mContext);
        mMusicDao = new MusicDao(mContext);
        mPropDao = new PropDao(mContext);
        mRadioStationDao = new RadioStationDao(mContext);
        mLabelDao = new LabelDao(mContext);
        mReadingHistoryDao = new ReadingHistoryDao(context);
    }
    
    public Context getContext() {
        return mContext;
    }
    
    /**
     * Built lazily from mContext, so initDb has to run first.
     */
    public DataBaseHelper getDataBaseHelper() {
        if (mDbHelper == null) {
            mDbHelper = new DataBaseHelper(mContext);
        }
        return mDbHelper;
    }

    public boolean hasFinishInitData() {
        return mHasInitData;
    }

    public boolean isInitDataThreadRunning() {
        return mIsInitDataThreadRunning;
    }

    /**
     * assetVersion must be a decimal integer string such as "20170704", because
     * setUpLocalMaterialToDb parses it with Integer.parseInt.
     */
    public void initLocalAssets(final String assetVersion) {
        // A call made while the worker thread is running is dropped, and its assetVersion is not
        // used.
        if (mIsInitDataThreadRunning) {
            return;
        }
        mIsInitDataThreadRunning = true;

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The silent AAC clip is copied out of the APK assets only when the target file is
                // missing, so later launches reuse it.
                File file = new  File(YyMediaProcessor.SILENT_SILENT_PATH
                        + "silent_10.uniform.aac");
                if (!file.exists()) {
                    Log.i("CopySilent", "copy to file:" + file);
                    FileUtils.copyAssetToDir(mContext, "silent_10.aac",
                            YyMediaProcessor.SILENT_SILENT_PATH, "silent_10.uniform.aac");
                }
                
                YyMediaProcessor.generateSilent600IfNecessory();

                // Cleared before the disk and database work so hasFinishInitData reports false
                // until the work is done.
                mHasInitData = false;

                setUpAssetEnvironment();

                // Runs before the database step because setUpLocalMaterialToDb reads local.config
                // from the unpacked archive.
                copyAndUnzipIfNecessary();

                String materialDir = FilePathManager.sMaterialPath;
                String localConfigPath = materialDir + File.separator + "local.config";
                setUpLocalMaterialToDb(localConfigPath, assetVersion, materialDir);
                // Both flags change only after the database work returns, so polling callers see
                // completion only when the music table is ready.
                mIsInitDataThreadRunning = false;
                mHasInitData = true;
            }

        }).start();
    }

    /**
     * Creates the .nomedia marker in the root directory so Android's media scanner skips the
     * bundled media, then makes the material and default material directories if they are missing.
     */
    private void setUpAssetEnvironment() {
        File nomediaFile = new File(FilePathManager.sRootDirectoryPath + File.separator + ".nomedia");

        if (!nomediaFile.exists()) {
            LogUtil.d("LocalAsset", "create nomedia file");
            try {
                nomediaFile.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        String materialDir = FilePathManager.sMaterialPath;
        File materialDirFile = new File(materialDir);
        // mkdirs is also tried when a plain file sits at the material path.
        if(!materialDirFile.exists() || !materialDirFile.isDirectory()){
            materialDirFile.mkdirs();
        }

        String prodDefDir = FilePathManager.sMaterialDefPath;
        File prodDirFile = new File(prodDefDir);
        if (!prodDirFile.exists()) {
            prodDirFile.mkdirs();
        }
    }

    private void copyAndUnzipIfNecessary() {
        copyAndUnzipIfNecessary(false);
    }

    /**
     * The presence of local.config marks a finished unpack; overrideUnzip forces a fresh copy and
     * unzip over the existing files.
     */
    private void copyAndUnzipIfNecessary(boolean overrideUnzip) {
        String materialDir = FilePathManager.sMaterialPath;
        String localConfigPath = materialDir + File.separator + "local.config";
        File localConfig = new File(localConfigPath);
        LogUtil.d("LocalAsset", "check local config file exisit:" + localConfig.exists());

        // With no config present, or when forced, the archive is copied out of the APK assets and
        // unzipped in place.
        if (!localConfig.exists() || overrideUnzip) {

            LogUtil.d("LocalAsset", "copyAsses to:" + materialDir);
            FileUtils.copyAssetToDir(mContext, "assets.zip",
                    materialDir, "assets.zip");
            File zipfile = new File(materialDir + File.separator + "assets.zip");
            try {
                LogUtil.d("LocalAsset", "unzip file to:" + materialDir);
                YoyaZip4jUtils.unzip(zipfile, materialDir, null);
                // The zip is deleted only after a successful unzip; on failure the exception is
                // printed and the copied archive stays in the directory.
                zipfile.delete();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when local.config is missing or empty. Otherwise it compares the caller's asset
     * version with the config version to choose a full reload, a throttled re-sync or an overwrite
     * unzip.
     */
    private void setUpLocalMaterialToDb(String localConfigPath, String assetVersion ,  String materialDir) {
        String info = "";

        File configFile = new File(localConfigPath);
        if (configFile.exists()) {

            info = FileUtils.readFileText(configFile);
            if (!TextUtils.isEmpty(info)) {
                // A non-numeric assetVersion throws here, on the worker thread.
                int intAssetVersion = Integer.parseInt(assetVersion);
                LogUtil.d("LocalAsset", "setUpLocalMaterialToDb intAssetVersion:" + intAssetVersion);

                // Below 20170118 everything is wiped and reloaded; for example assetVersion
                // "20170101" takes this branch whatever the config says.
                if (intAssetVersion < ALL_CLEAR_VERSIONf) {
                    LogUtil.d("LocalAsset", "old version clearAndCopy");
                    clearAndCopy(materialDir);

                } else {

                    LocalAssetConfigModel localAssetConfigModel = null;
                    try {
                        localAssetConfigModel = mGson.fromJson(info, LocalAssetConfigModel.class);
                    }
                    catch (Exception e) {
                        LogUtil.e("LocalAsset", "setUpLocalMaterialToDb failed parse json fail!!!");
                    }

                    // Equal version strings mean the unpacked files already match the app, so only
                    // rows missing from the table are inserted.
                    if (localAssetConfigModel != null && localAssetConfigModel.getVersion().equals(assetVersion)) {
                        mIsSameVersion = true;

                        // SP 中记录的调用次数为0或达到10次时才重新写入数据库
                        int invokeCount = 0;

                        String countStr = SpUtils.readData(mContext, SETUPDB_SP_FILENAME, SETUPDB_COUNT);
                        if (TextUtils.isEmpty(countStr)) {
                            countStr = "0";
                        }
                        invokeCount = Integer.parseInt(countStr);

                        LogUtil.d("LocalAsset", "setUpLocalMaterialToDb --- updateAssetIfNecessory invokeCount:" + invokeCount);

                        // The counter throttles syncs: stored 0 syncs and becomes 1, values 1 to 9
                        // skip and count up, 10 syncs and resets to 1, so after the first run
                        // every tenth run re-syncs.
                        if (invokeCount == 0 || invokeCount >= 10) {
                            List<LocalAssetConfigModel.LocalMaterialBean> localMaterialBeanList = localAssetConfigModel
                                    .getLocalMaterial();
                            updateAssetIfNecessory(localMaterialBeanList);
                        }
                        // Any count below 10 is incremented; 10 or more is reset to 1.
                        if (invokeCount == 0 || (invokeCount < 10 && invokeCount != 10)) {
                            invokeCount += 1 ;
                        }else{
                            invokeCount = 1;
                        }

                        Map<String, String> data = new HashMap<>();
                        data.put(SETUPDB_COUNT, String.valueOf(invokeCount));
                        SpUtils.writeData(mContext, SETUPDB_SP_FILENAME, data);

                    } else {

                        //version not the same
                        mIsSameVersion = false;
                        LogUtil.d("LocalAsset", "version not the same localVersion:"
                                + (localAssetConfigModel != null ? localAssetConfigModel.getVersion() : "")
                                + " assetVersoin:"
                                + assetVersion);

                        // A config that could not be parsed is handled in the else branch below by
                        // wiping and reloading the materials.
                        if (localAssetConfigModel != null) {
                            // The version in the config on disk must also be a decimal integer
                            // string.
                            int liLocalVersion = Integer.parseInt(localAssetConfigModel.getVersion());

                            // 覆盖解压后重新读取配置并更新数据库
                            if (liLocalVersion >= ADD_CHANGE_VERSION) {
                                // Configs at or above 20170704 carry change_info. The archive is
                                // unpacked over the old files, and the fresh config is read so its
                                // deletions and updates can be applied.
                                copyAndUnzipIfNecessary(true);

                                // configFile still points at local.config, which the overwrite
                                // unzip has just replaced.
                                String info1 = FileUtils.readFileText(configFile);
                                LocalAssetConfigModel localAssetConfigModel1 = null;

                                try {
                                    localAssetConfigModel1 = mGson.fromJson(info1, LocalAssetConfigModel.class);
                                }
                                catch (Exception e) {
                                    LogUtil.e("setUpLocalMaterialToDb failed parse json overridUnzip fail!!!");
                                }
                                // If the new config fails to parse, the single-argument overload
                                // logs it and returns.
                                updateAssetIfNecessory(localAssetConfigModel1);
                            }

                        } else {

                            // An unreadable config cannot be trusted, so the materials are wiped
                            // and reloaded from the APK.
                            clearAndCopy(materialDir);

                        }
                    }
                }
            }
        }
    }

    /**
     * Config version from which change_info handling by overwrite unzip applies.
     */
    private int ADD_CHANGE_VERSION = 20170704;
    /**
     * Read by updateAssetIfNecessory to decide whether existing music rows are rewritten; set on
     * each setUpLocalMaterialToDb pass that parses a config and keeps its last value otherwise.
     */
    private boolean mIsSameVersion = true;
    /**
     * Asset versions below this value force clearAndCopy.
     */
    private int ALL_CLEAR_VERSIONf = 20170118;

    /**
     * Empties the prop and music tables and deletes the whole material directory. It then
     * recreates the directories, unpacks the archive again (local.config no longer exists, so the
     * copy runs), and loads every music entry from the new config.
     */
    private void clearAndCopy(String materialDir) {
        String info;
        mPropDao.clear();
        mMusicDao.clear();
        // Deleting the directory removes local.config, which is what makes the following
        // copyAndUnzipIfNecessary call unpack the archive.
        FileUtils.deleteFile(new File(materialDir));

        setUpAssetEnvironment();
        // Both tables were just cleared, so every music entry that has a file is inserted as a new
        // row.
        copyAndUnzipIfNecessary();

        // 本地json文件
        String localConfigPath = FilePathManager.sMaterialPath + File.separator + "local.config";

        File jsonFileLocal = new File(localConfigPath);
        if (jsonFileLocal.exists()) {

            info = FileUtils.readFileText(jsonFileLocal);

            if (!TextUtils.isEmpty(info)) {

                LocalAssetConfigModel localAssetConfigModel;
                // A parse failure here is not caught and ends the worker thread with the
                // exception.
                localAssetConfigModel = mGson.fromJson(info, LocalAssetConfigModel.class);

                List<LocalAssetConfigModel.LocalMaterialBean> localMaterialBeenList = localAssetConfigModel
                        .getLocalMaterial();
                updateAssetIfNecessory(localMaterialBeenList);

            }
        }
    }

    /**
     * Decoded bitmaps keyed by file path, filled by getBitmap and recycled in destory.
     */
    private Map<String, Bitmap> mPathToBitmap = new HashMap<>();

    private String checkAndGenThumbnail(String localPreviewPath) {
        int indexOfDot = localPreviewPath.indexOf('.');
        String materialPath = FilePathManager.sMaterialPath;
        String thumbnailPath = localPreviewPath.substring(0, indexOfDot) + "_thumbnail";
        File thumbnailFile = new File(materialPath + thumbnailPath);
        if (!thumbnailFile.exists()) {
            LogUtil.e("", "");
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(FilePathManager.sMaterialPath + localPreviewPath, opts);

            int scale = (int) (opts.outHeight / (float) 200);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = scale > 0 ? scale : 1;
            bitmap = BitmapFactory.decodeFile(FilePathManager.sMaterialPath + localPreviewPath, opts);
            try {
                FileOutputStream fos = new FileOutputStream(thumbnailFile);
                if (bitmap.compress(localPreviewPath.endsWith("jpg") ? Bitmap.CompressFormat.JPEG
                        : Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                    fos.close();
                }
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return thumbnailPath;
    }
    
    /**
     * Fallback when a DAO getter runs before initDb: it builds the DAOs from the SDK's global
     * context.
     */
    private void checkAndHandleWhileNotInit() {
        if (mPropDao == null || mMusicDao == null || mRadioStationDao == null || mLabelDao == null
                || mReadingHistoryDao == null) {
            initDb(OneMoviSDK.ctx);
        }
    }

    /**
     * Each DAO getter makes sure the DAOs exist first, so it does not return null after destory or
     * before initDb.
     */
    public PropDao getPropDao() {
        checkAndHandleWhileNotInit();
        return mPropDao;
    }

    public MusicDao getMusicDao() {
        checkAndHandleWhileNotInit();
        return mMusicDao;
    }
    
    public MovieDao getMovieDao() {
        checkAndHandleWhileNotInit();
        return mMovieDao;
    }
    
    public RadioStationDao getRadioStationDao() {
        checkAndHandleWhileNotInit();
        return mRadioStationDao;
    }
    
    public LabelDao getLabelDao() {
        checkAndHandleWhileNotInit();
        return mLabelDao;
    }

    public ReadingHistoryDao getReadingHistoryDao() {
        checkAndHandleWhileNotInit();
        return mReadingHistoryDao;
    }

    
    /**
     * Adds a built-in radio station with the fixed id "yoya_radio_station" and writes an SP marker
     * under that same id. Its logo is saved from the app's resources to a file with a generated
     * name in the radio station directory.
     */
    public void insertYoyaRadioStation() {
        RadioStationDao radioStationDao = LocalDataManager.getInstance().getRadioStationDao();
        // Writes the marker into the "cache" SP file before the insert runs.
        SpUtils.writeData(mContext, "cache", "yoya_radio_station",
                "yoya_radio_station");
        // 处理普通广播站
        RadioStationModel radioStationModel = new RadioStationModel();
        ArrayList<Object> objList = new ArrayList<>();
        // Gson turns the empty list into "[]", so the station is stored with no interfaces.
        String jsonListx = new Gson().toJson(objList);
        radioStationModel.setInterfaces(jsonListx);
        radioStationModel.setRef_id(null);
        radioStationModel.setStatus("1");
        radioStationModel.setType("3");
        radioStationModel.setAppSchema(null);
        radioStationModel.setDetailUrl("http://www.sample-edu.example/");
        radioStationModel.setFollowTime(DateTimeUtils.getStringDate());
        radioStationModel.setId("yoya_radio_station");
        radioStationModel.setIntro("示例站是教学资源分享、交流的综合性在线教育服务平台");
        radioStationModel.setIs_sj("1");
        // A new file name is generated on each call, so repeated calls write another copy of the
        // logo.
        String imgPath = FilePathManager.RADIO_STATION_PATH + File.separator
                + FileNameUtil.generateName() + ".jpg";
        PictureUtil.saveBitmap(imgPath, BitmapFactory.decodeResource(
                mContext.getResources(), R.mipmap.logo_yoya));
        // 本地Url
        radioStationModel.setLocalUrl(imgPath);
        radioStationModel.setName("示例站");
        radioStationModel.setProvider("示例");
        radioStationModel.setUrl("http://www.sample-edu.example/");
        radioStationModel.setWebUrl("http://www.sample-edu.example/");
        radioStationModel.setCan_upload("1");

        // Goes through the DAO taken from getInstance, which holds this same manager's DAO in the
        // usual case.
        radioStationDao.insert(radioStationModel);
    }
}
