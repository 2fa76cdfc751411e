/*
 * Runs the poster editor screen: three fragments (template list, text entry and the editing
 * canvas) share one container, and only one is visible at a time. Every edit is written both to
 * the poster model held in posterDataManager and to the canvas inside editFragment, so the two
 * stay in step. Pictures come back from picker, crop, filter and cut-out screens through
 * startActivityForResult request codes and become picture elements or the background. curEditPicId
 * and selectedElementId decide which element a returning result or a font change applies to.
 * Saving syncs the canvas into the model in the background, stores it, renders a JPEG through
 * PosterCombine, and opens the save screen from the combine callback.
 */
package com.solmedex.omsdk.modules.poster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.modules.matting.ImageMattingActivity;
import com.solmedex.omsdk.modules.poster.activity.CropPortraitActivity;
import com.solmedex.omsdk.modules.poster.activity.FilterPortraitActivity;
import com.solmedex.omsdk.modules.poster.activity.PosterSaveActivity;
import com.solmedex.omsdk.modules.poster.adapter.FontColorAdapter;
import com.solmedex.omsdk.modules.poster.adapter.FontSizeAdapter;
import com.solmedex.omsdk.modules.poster.fragment.PosterEditFragment;
import com.solmedex.omsdk.modules.poster.fragment.PosterEditTextFragment;
import com.solmedex.omsdk.modules.poster.fragment.PosterStencilListFragment;
import com.solmedex.omsdk.modules.videomovie.adapter.VideoSubtitleTypefaceAdapter;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.BaseSticker;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.views.dialog.SaveMovieDialogNew;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableText;
import com.jallefen.poster.PosterCombine;
import com.jallefen.poster.model.ESketchPadType;
import com.jallefen.poster.model.Poster;
import com.jallefen.poster.model.PosterElement;
import com.jallefen.poster.model.PosterPicElement;
import com.jallefen.poster.model.PosterTextElement;
import com.jallefen.poster.model.PosterTheme;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The overridden callbacks (setTextContent, applyTheme, hideBottomBar, showFragment2,
 * removePosterElement and others) are how the hosted fragments drive this activity.
 */
public class PosterActivity extends BaseFragmentActivity implements IMainPosterOpListener, PosterCallback {

    /**
     * Three alternative footers; setBottomType hides all of them and then shows at most one, so no
     * two are visible together.
     */
    View addPicFooter;
    View editPicFooter;
    View fontFooter;
    FrameLayout fontContainer;
    LinearLayout fontLayout;
    TextView fontTypefaceTextView, fontStyleTextView;
    TextView addBgPicTextView;
    RecyclerView fontListView, fontColorListView, fontSizeListView;
    private VideoSubtitleTypefaceAdapter typefaceAdapter;
    private FontColorAdapter fontColorAdapter;
    private FontSizeAdapter fontSizeAdapter;

    /**
     * Poster model used by every edit path; created in initData, and it must exist before
     * loadPosterFromIntent and the adapter listeners use it.
     */
    private PosterEditor posterDataManager;
    /**
     * Fragment currently shown; switchToFragment updates it and onKeyDown reads it to decide what
     * Back does.
     */
    private BasePosterFragment currentPosterFragment;
    private BasePosterFragment textFragment;
    private BasePosterFragment stencilFragment;
    private BasePosterFragment editFragment;
    private ESketchPadType sketchPadType;
    /**
     * Null means the next picked image is added as a new element; otherwise it is the id of the
     * picture element that the image will replace.
     */
    private String curEditPicId;
    /**
     * Text element that the typeface, colour and size listeners change; it is set only when the
     * typeface or style tab is tapped on a selected text.
     */
    private String selectedElementId;

    /**
     * Runs the delayed tab highlights and the photo preload; onDestroy empties its queue.
     */
    private WeakActivityHandler uiHandler;

    /**
     * One listener serves every footer button and dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_add_pic) {
                // Cleared so that the result for request 273 adds a new picture instead of
                // overwriting the last edited one.
                curEditPicId = null;
                Intent intent = new Intent(PosterActivity.this, PosterPhotoPickActivity.class);
                // The current background is passed to the picker only when the poster already has
                // one.
                if (!posterDataManager.isBackgroundEmpty()) {
                    intent.putExtra("vs_bg_poster", posterDataManager.getBackgroundUrl());
                }
                startActivityForResult(intent, 273);
            } else if (v.getId() == R.id.tv_add_bg_pic) {
                curEditPicId = null;
                Intent intent = new Intent(PosterActivity.this, PosterPhotoPickActivity.class);
                // Background pictures take two steps: this pick (1092) and then a crop (1365),
                // both handled in onActivityResult.
                startActivityForResult(intent, 1092);
            } else if (v.getId() == R.id.tv_add_text || v.getId() == R.id.tv_edit_text) {
                // Both the add-text and edit-text buttons open the text fragment; hideBottomBar
                // decides whether it edits the selected text or starts a new one.
                hideBottomBar();
            } else if (v.getId() == R.id.tv_btn_filter || v.getId() == R.id.tv_btn_crop || v.getId() == R.id.tv_btn_cutout) {
                // Picture elements are selected on the canvas as BaseSticker; any other non-null
                // selection is treated as text.
                Object obj = ((PosterEditFragment) editFragment).getSelectedObject();
                Log.i("Poster","onClick obj:"+obj);
                if (obj == null) {
                    return;
                }
                // Crop, filter and cut-out act only on pictures; a selected text does nothing
                // here.
                if (obj instanceof BaseSticker) {
                    BaseSticker basePosterElement = (BaseSticker) obj;
                    PosterPicElement picElement = (PosterPicElement) posterDataManager.getElement(basePosterElement.id);
                    Intent intent = null;
                    Log.i("Poster","onClick picElement:"+picElement);
                    if (v.getId() == R.id.tv_btn_crop) {
                        intent = new Intent(PosterActivity.this,CropPortraitActivity.class);
                    } else if (v.getId() == R.id.tv_btn_filter) {
                        intent = new Intent(PosterActivity.this, FilterPortraitActivity.class);
                    } else if (v.getId() == R.id.tv_btn_cutout) {
                        Log.i("PosterActivity","jump to ImageMattingActivity activity");
                        intent = new Intent(PosterActivity.this, ImageMattingActivity.class);
                        // Cut-out also receives the picture path under a second extra name, in
                        // addition to img_path set below.
                        intent.putExtra("handlingBitmapUrl", picElement.url);
                    }
                    // Remembered so that the edited image returned under 546 replaces this element
                    // rather than adding a new one.
                    curEditPicId = picElement.elementId;
                    Log.i("Poster","onClick picElement.url:"+picElement.url);
                    intent.putExtra("img_path", picElement.url);
                    // All three editors share request 546; their saved file goes through
                    // addPicElement, which updates the element named by curEditPicId.
                    startActivityForResult(intent, 546);
                }
            } else if (v.getId() == R.id.tv_font_typeface || v.getId() == R.id.tv_font_style) {
                Object obj = ((PosterEditFragment) editFragment).getSelectedObject();
                // Only a selected text continues; no selection or a picture selection is ignored.
                if (obj == null||obj instanceof BaseSticker) {
                    return;
                }
                Movable movable = (Movable)obj;
                // Stored so that later list taps in the font panels are applied to this element.
                selectedElementId = movable.id;
                PosterTextElement posterTextElement = (PosterTextElement)posterDataManager.getElement(selectedElementId);
                if (v.getId() == R.id.tv_font_typeface) {
                    // Preselects the element's current typeface, or its colour and size, so the
                    // panel opens showing the element's present values.
                    typefaceAdapter.updateSearchState(posterTextElement.fontStyle.fontType);
                    setBottomType(EnumBottmType.typeEditFontTypeFace);
                } else {
                    fontColorAdapter.selectColor(posterTextElement.fontStyle.color);
                    fontSizeAdapter.selectSize(posterTextElement.fontStyle.fontSize);
                    setBottomType(EnumBottmType.typeEditFontStyle);
                }
            }
        }
    };

    @Override
    public void hideBottomBar() {
        // Switches to the text fragment and hides every footer, then fills the text editor from
        // the canvas selection.
        showFragment2(EnumPosterFragment.editTextFragment);
        setBottomType(EnumBottmType.typeNone);
        Object obj = ((PosterEditFragment)editFragment).getSelectedObject();
        // A selected text loads its content and id, so setTextContent later updates that element;
        // with no text selected, the id is null and the text empty, so a new text element is
        // created.
        if (obj != null && !(obj instanceof BaseSticker)) {
            MovableText text = (MovableText)obj;
            ((PosterEditTextFragment)textFragment).setEditText(text.getText());
            ((PosterEditTextFragment)textFragment).setEditingId(text.id);
        } else {
            ((PosterEditTextFragment)textFragment).setEditingId(null);
            ((PosterEditTextFragment)textFragment).setEditText("");
        }
    }

    @Override
    public void setBottomType(EnumBottmType type) {
        // Reset step: hide every footer and panel, unpress and grey both font tabs, and put the
        // canvas back at zero top margin; each case below then turns on only what it needs.
        addPicFooter.setVisibility(View.GONE);
        editPicFooter.setVisibility(View.GONE);
        fontFooter.setVisibility(View.GONE);
        fontContainer.setVisibility(View.GONE);
        fontLayout.setVisibility(View.GONE);
        fontStyleTextView.setPressed(false);
        fontTypefaceTextView.setPressed(false);
        fontStyleTextView.setTextColor(Color.parseColor("#999999"));
        fontTypefaceTextView.setTextColor(Color.parseColor("#999999"));
        ((PosterEditFragment)editFragment).setTopMargin(ScreenUtils.dpToPx(this,0f));
        switch (type) {
            case typeAdd:
                addPicFooter.setVisibility(View.VISIBLE);
                break;
            case typeEditPic:
                editPicFooter.setVisibility(View.VISIBLE);
                break;
            case typeEditFont:
                // The plain font footer is 60 dp tall and shows only the two tabs.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fontFooter.getLayoutParams();
                params.height = ScreenUtils.dpToPx(this,60f);
                fontFooter.setLayoutParams(params);
                fontFooter.setVisibility(View.VISIBLE);
                break;
            case typeEditFontTypeFace:
                // The typeface and style panels make the footer 180 dp tall and move the canvas up
                // with a -100 dp top margin.
                params = (FrameLayout.LayoutParams) fontFooter.getLayoutParams();
                params.height = ScreenUtils.dpToPx(this,180f);
                fontFooter.setLayoutParams(params);
                // The pressed, green tab state is posted 100 ms later on uiHandler, so it is
                // applied after this call's reset has already greyed both tabs.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fontTypefaceTextView.setPressed(true);
                        fontTypefaceTextView.setTextColor(Color.parseColor("#55be50"));
                    }
                },100);
                fontContainer.setVisibility(View.VISIBLE);
                fontFooter.setVisibility(View.VISIBLE);
                ((PosterEditFragment)editFragment).setTopMargin(ScreenUtils.dpToPx(this,-100f));
                break;
            case typeEditFontStyle:
                params = (FrameLayout.LayoutParams) fontFooter.getLayoutParams();
                params.height = ScreenUtils.dpToPx(this,180f);
                fontFooter.setLayoutParams(params);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fontStyleTextView.setPressed(true);
                        fontStyleTextView.setTextColor(Color.parseColor("#55be50"));
                    }
                },100);
                fontLayout.setVisibility(View.VISIBLE);
                fontFooter.setVisibility(View.VISIBLE);
                ((PosterEditFragment)editFragment).setTopMargin(ScreenUtils.dpToPx(this,-100f));
                break;
            // typeNone and any other value leave everything hidden by the reset above.
            default:
        }
    }


    /**
     * Copies the image into the poster's element folder, decodes it, adds or updates the model
     * element with the decoded size, and places it on the canvas.
     */
    public void addPicElement(String imagePath) {
        showFragment2(EnumPosterFragment.editFragment);
        setBottomType(EnumBottmType.typeEditPic);
        // A newly generated file name gives the poster its own copy; the copy is skipped if a file
        // already exists at that path.
        final String copyToUrl = FilePathManager.sPosterElementPath + FileNameUtil.generateName() + ".jpg";
        FileUtils.createParentDirs(copyToUrl);
        if (!new File(copyToUrl).exists()) {
            Log.i("ThemeCopy", "assetUrl:" + copyToUrl + " copyToUrl:" + copyToUrl);
            FileUtils.copyFile(new File(imagePath),new File(copyToUrl));
        }

        // The decoded bitmap's width and height are stored in the model, so the element's size
        // matches what the canvas shows.
        Bitmap bitmap = PictureUtil.loadBigPictureFromPath(copyToUrl,true);
        Log.i("PicElement", "add pic width:"+bitmap.getWidth()+" height:"+bitmap.getHeight());
        String picElementId;
        // With curEditPicId null the model creates a new id; otherwise the same id is kept, and
        // the element gets the new file and size, as happens when a cropped image returns.
        if (curEditPicId == null) {
            picElementId = posterDataManager.addPicElement(copyToUrl,bitmap.getWidth(),bitmap.getHeight());
        } else {
            picElementId = curEditPicId;
            posterDataManager.updatePicElement(copyToUrl,picElementId,bitmap.getWidth(),bitmap.getHeight());
        }
        PosterElement element = posterDataManager.getElement(picElementId);
        // The canvas object returned by addPic is stored on the element; refreshView later reads
        // it through syncDataFromUI and element.movable.
        element.movable = ((PosterEditFragment)editFragment).addPic(bitmap,picElementId,1.0f,0.0f,null);
    }

    @Override
    public void setTextContent(String content, String elementId) {
        MovableText text = new MovableText(content);
        if (TextUtils.isEmpty(elementId)) {
            elementId = posterDataManager.addTextElement(content,text);
        } else {
            posterDataManager.setElementMovable(elementId,text);
        }
        ((PosterEditFragment)editFragment).addText(text,elementId, 1.0f,0.0f,null);
        showFragment2(EnumPosterFragment.editFragment);
        setBottomType(EnumBottmType.typeEditFont);
    }

    @Override
    public void removePosterElement(String id) {
        Log.i("PosterActivity","removePosterElement id:"+id);
        posterDataManager.removeElement(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 273 && resultCode == RESULT_OK) {
            // The photo picker returns a serializable Photo under "photo"; its path becomes a new
            // picture element.
            String selectPath = ((Photo)data.getSerializableExtra("photo")).getPath();
            addPicElement(selectPath);
        } else if (requestCode == 546 && resultCode == RESULT_OK) {
            // The editors return the edited file under "savePath"; curEditPicId is still set from
            // the click, so addPicElement replaces that element.
            String savePath = data.getExtras().getString("savePath");
            LogUtil.d("PosterActivity REQUEST_CODE_EDIT_PIC result path:" + savePath + " mCurEditPicId:" + curEditPicId);
            addPicElement(savePath);
        } else if (requestCode == 819 && resultCode == RESULT_OK) {
            //海报保存页面返回
            finish();
        } else if (requestCode == 1092 && resultCode == RESULT_OK) {
            Photo photo = (Photo)data.getSerializableExtra("photo");
            String srcPath = photo.getPath();
            String desPath;
            // The picked background is first copied into the PNG folder under a generated name, so
            // the crop screen works on its own copy.
            desPath = FilePathManager.sPngPath + File.separator + FileNameUtil.generateName() + ".png";
            if (!new File(desPath).getParentFile().exists()) {
                new File(desPath).getParentFile().mkdirs();
            }
            FileUtils.copyFile(srcPath,desPath);
            Intent intent = new Intent(this,CropPortraitActivity.class);
            intent.putExtra("img_path", desPath);
            // The crop ratio follows the sketch pad: TYPE_16_9 gives "16_9", TYPE_9_16 gives
            // "9_16", and any other value, including null before a type is set, gives "1_1".
            String ratio = "1_1";
            if (ESketchPadType.TYPE_16_9 == sketchPadType) {
                ratio = "16_9";
            } else if (ESketchPadType.TYPE_9_16 == sketchPadType) {
                ratio = "9_16";
            }
            intent.putExtra("crop_ratio", ratio);
            startActivityForResult(intent, 1365);
        } else if (1365 == requestCode && RESULT_OK == resultCode) {
            // The cropped file becomes the background on the canvas and in the model.
            String path = data.getStringExtra("savePath");
            ((PosterEditFragment) editFragment).setBgImage(path, false);
            posterDataManager.setBackgroundUrl(path);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_poster;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PosterCombine.getInstance().release();
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initData() {
        bindViews();
        uiHandler = new WeakActivityHandler(this);
        typefaceAdapter = new VideoSubtitleTypefaceAdapter(this);
        typefaceAdapter.setItems(VideoSubtitleDraftModel.getAllSubtitleTypeface());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fontListView.setLayoutManager(linearLayoutManager);
        // Typeface list spacing: the first item gets a 20 dp left inset, and every item gets 7 dp
        // on each side.
        fontListView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(this,7f),
                ScreenUtils.dpToPx(this,20f)));
        fontListView.setAdapter(typefaceAdapter);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fontColorAdapter = new FontColorAdapter();
        fontColorListView.setLayoutManager(linearLayoutManager);
        fontColorListView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(this,3f),ScreenUtils.dpToPx(this,3f)));
        fontColorListView.setAdapter(fontColorAdapter);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fontSizeAdapter = new FontSizeAdapter(this);
        fontSizeListView.setLayoutManager(linearLayoutManager);
        fontSizeListView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(this,3f),ScreenUtils.dpToPx(this,3f)));
        fontSizeListView.setAdapter(fontSizeAdapter);

        posterDataManager = new PosterEditorImpl(this);
        // Sets file paths for the new poster's id; loadPosterFromIntent resets them when an
        // existing poster is being opened.
        FilePathManager.setMoviePath(posterDataManager.getPosterId());

        textFragment = new PosterEditTextFragment();
        stencilFragment = new PosterStencilListFragment();
        editFragment = new PosterEditFragment();

        // All three fragments are added once and then only hidden or shown, so each keeps its
        // state between switches; the template list is visible first.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, textFragment, textFragment.getClass().getSimpleName());
        ft.add(R.id.container, stencilFragment, stencilFragment.getClass().getSimpleName());
        ft.add(R.id.container, editFragment, editFragment.getClass().getSimpleName());
        ft.hide(textFragment);
        ft.hide(editFragment);
        ft.show(stencilFragment);
        currentPosterFragment = stencilFragment;
        setBottomType(EnumBottmType.typeNone);
        ft.commitAllowingStateLoss();
        typefaceAdapter.setSelectedPosition(0);
        // The three list listeners apply each choice to both the model and the canvas for
        // selectedElementId.
        typefaceAdapter.setListener(new VideoSubtitleTypefaceAdapter.TypefaceSelectListener() {
            @Override
            public void onTypefaceSelected(int index,VideoSubtitleDraftModel model) {
                posterDataManager.setFontType(selectedElementId, model.subtitleTypeface.getPath());
                ((PosterEditFragment)editFragment).setTextFontType(selectedElementId, model.subtitleTypeface.getPath());
            }
        });
        fontColorAdapter.setOnColorSelectedListener(new FontColorAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(String color) {
                posterDataManager.setFontColor(selectedElementId,color);
                ((PosterEditFragment)editFragment).setTextColor(selectedElementId,color);
            }
        });
        fontSizeAdapter.setOnSizeSelectedListener(new FontSizeAdapter.OnSizeSelectedListener() {
            @Override
            public void onSizeSelected(String size) {
                posterDataManager.setFontSize(selectedElementId,size);
                ((PosterEditFragment)editFragment).setTextSize(selectedElementId,size);
            }
        });
        loadPosterFromIntent();
        // Posted rather than run directly, so the photo preload starts after initData returns.
        uiHandler.post(new PreloadImageRunnable());
    }

    /**
     * Looks up the footer views and attaches the shared clickListener to every button.
     */
    private void bindViews() {
        fontListView = (RecyclerView) findViewById(R.id.rlv_font);
        fontColorListView = (RecyclerView) findViewById(R.id.rlv_font_color);
        fontSizeListView = (RecyclerView) findViewById(R.id.rlv_font_size);
        addPicFooter = findViewById(R.id.foot_poster_01);
        editPicFooter = findViewById(R.id.foot_poster_02);
        fontFooter = findViewById(R.id.foot_poster_03);
        fontContainer = ((FrameLayout) findViewById(R.id.fl_font));
        fontLayout = ((LinearLayout) findViewById(R.id.ll_font));
        fontTypefaceTextView = ((TextView) findViewById(R.id.tv_font_typeface));
        fontStyleTextView = ((TextView) findViewById(R.id.tv_font_style));
        addBgPicTextView = ((TextView) findViewById(R.id.tv_add_bg_pic));
        findViewById(R.id.tv_add_pic).setOnClickListener(clickListener);
        findViewById(R.id.tv_add_text).setOnClickListener(clickListener);
        addBgPicTextView.setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_crop).setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_filter).setOnClickListener(clickListener);
        findViewById(R.id.tv_btn_cutout).setOnClickListener(clickListener);
        findViewById(R.id.tv_edit_text).setOnClickListener(clickListener);
        fontTypefaceTextView.setOnClickListener(clickListener);
        fontStyleTextView.setOnClickListener(clickListener);
    }


    /**
     * With no "id" extra the screen stays on the template list for a new poster. Otherwise the
     * stored poster is loaded from its model path, editing mode is set, and the canvas opens with
     * the add footer; the background button is hidden when the loaded poster is not empty.
     */
    private void loadPosterFromIntent() {
        String posterId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(posterId)) {
            //otherwise it is a new theme
            return;
        }
        posterDataManager.setEditing(true);
        FilePathManager.setMoviePath(posterId);
        Poster poster = new Poster(FilePathManager.sPosterModelPath);
        sketchPadType = poster.getSketchPadType();
        posterDataManager.setPoster(poster);
        showFragment2(EnumPosterFragment.editFragment);
        setBottomType(EnumBottmType.typeAdd);
        if (!poster.isEmpty) {
            addBgPicTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Matches on the substring anywhere in the url, so a url such as ".../empty_1_1.png" counts as
     * an empty theme.
     */
    private boolean isEmptyTheme(PosterTheme posterTheme) {

        if (posterTheme.url.contains("empty")) {
            return true;
        }
        return false;
    }

    @Override
    public void applyTheme(PosterTheme theme) {
        if (isEmptyTheme(theme)) {
            this.sketchPadType = theme.getSketchPadType();
            ((PosterEditFragment)editFragment).setSketchPadType(sketchPadType);
            addBgPicTextView.setVisibility(View.VISIBLE);
        } else {

            Map<String, String> params = new HashMap<>(); //自定义事件键值对
            params.put("海报名称", theme.name);
            TalkingDataConstants.onEvent(activity, "海报制作", "每张海报模板的使用量", params);
            addBgPicTextView.setVisibility(View.GONE);
        }
        posterDataManager.setTheme(theme);
        showFragment2(EnumPosterFragment.editFragment);
        setBottomType(EnumBottmType.typeAdd);
        ((PosterEditFragment)editFragment).setBgImage(theme.getBgUrl(), true);
        ((PosterEditFragment)editFragment).setFrontImage(theme.getFrontImgUrl(), true);
        ((PosterEditFragment)editFragment).clearMovables();
        // The background element's url is set only for asset themes; for other themes it keeps its
        // default.
        PosterPicElement p = new PosterPicElement();
        if(theme.isAsset) {
            String asset = theme.getBgUrl();
            // The copy keeps the asset's file name including the leading separator, e.g. asset
            // "a/b/bg.png" becomes sPosterElementPath + "/bg.png"; an existing file is deleted
            // first so the copy is fresh.
            String copyToUrl = FilePathManager.sPosterElementPath + asset.substring(asset.lastIndexOf(File.separator));
            FileUtils.createParentDirs(copyToUrl);
            if (new File(copyToUrl).exists()) {
                new File(copyToUrl).delete();
            }
            FileUtils.copyAssetToFile(getApplicationContext(), asset, copyToUrl);
            p.url = copyToUrl;
        }
        p.layerIndex = "0";
        posterDataManager.addElement(p);


        PosterPicElement pa = theme.getFrontImgElement();
        // Themes without a front image stop after the background element.
        if (pa == null) {
            return;
        }
        if (theme.isAsset) {
            String asset = theme.getFrontImgUrl();
            String copyToUrl = FilePathManager.sPosterElementPath + asset.substring(asset.lastIndexOf(File.separator));
            FileUtils.createParentDirs(copyToUrl);
            if (new File(copyToUrl).exists()) {
                new File(copyToUrl).delete();
            }
            FileUtils.copyAssetToFile(getApplicationContext(), asset, copyToUrl);
            pa.url = copyToUrl;
        }
        // Integer.MAX_VALUE as text, the opposite end from the background's "0".
        pa.layerIndex = "2147483647";
        posterDataManager.appendElement(pa);
    }

    @Override
    public PosterEditor getPosterView() {
        return posterDataManager;
    }


    /**
     * The commit allows state loss and is not applied immediately, but currentPosterFragment
     * changes at once, so code after this call already sees the new target.
     */
    private void switchToFragment(BasePosterFragment target, BasePosterFragment current) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            ft.hide(current);
        }
        ft.show(target);
        ft.commitAllowingStateLoss();
        currentPosterFragment = target;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the canvas, Back opens the save/discard dialog instead of leaving; on the other
        // fragments the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentPosterFragment instanceof PosterEditFragment) {
            showBottomBar();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void showFragment2(EnumPosterFragment type) {
        switch (type) {
            case editTextFragment:
                switchToFragment(textFragment,currentPosterFragment);
                break;
            case editFragment:
                switchToFragment(editFragment,currentPosterFragment);
                // The footer follows the canvas selection: a selected MovableText gets the font
                // footer, and anything else, including no selection, gets the add footer.
                Movable movable = (Movable) ((PosterEditFragment)editFragment).getSelectedObject();
                if (movable != null && movable instanceof MovableText) {
                    setBottomType(EnumBottmType.typeEditFont);
                } else {
                    setBottomType(EnumBottmType.typeAdd);
                }
                break;
            case stencilListFragment:
                switchToFragment(stencilFragment,currentPosterFragment);
                ((PosterStencilListFragment)stencilFragment).showStencilList();
                break;
            default:
                break;
        }
    }

    @Override
    public void showBottomBar() {
        // Save starts the export in refreshView, give up finishes the activity, and cancel only
        // logs.
        new SaveMovieDialogNew(this, new SaveMovieDialogNew.OnViewClickListner() {
            @Override
            public void onSave() {
                LogUtil.d("PosterActivity doBack:onSave()");
                refreshView();
            }

            @Override
            public void onGiveup() {
                LogUtil.d("PosterActivity doBack:onGiveup()");
                if (posterDataManager.isEditing()) {
                    finish();
                } else {
                    finish();
                }
            }

            @Override
            public void onCancel() {
                LogUtil.d("PosterActivity doBack:onCancel()");
            }
        }).show();
    }

    @Override
    public void clearEdit() {
        finish();
    }


    @Override
    public void refreshView() {
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                Poster poster = posterDataManager.getPoster();
                for (PosterElement element : poster.element) {
                    //在保存图片之前 把底层的字段同步
                    element.syncDataFromUI();
                    if (element.movable != null) {
                        Log.i("PosterPos", "save movable width:"+element.movable.getWidth()+
                                " height:"+element.movable.getHeight()+" scaleX:"+element.movable.getCurrentScaleX()+
                                " scaleY:"+element.movable.getCurrentScaleY());
                    }
                }
                String xmlP = FilePathManager.sPosterModelPath;
                String pngP = FilePathManager.sProductionPath + "/" + "poster.jpg";
                poster.exportPath = pngP;
                poster.hasExported = true;
                poster.store(xmlP);
                // The callback is registered before combine starts, so the result has somewhere to
                // go.
                PosterCombine.getInstance().setOnPosterCombine(combineCallback);
                PosterCombine.getInstance().combine(poster, pngP);
                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                // The dialog shown here is dismissed by onError or by one of the combine
                // callbacks.
                LoadingDialogManager.getInstance().setCancelable(true);
                LoadingDialogManager.getInstance().show(PosterActivity.this,"数据处理中");
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShortToast(PosterActivity.this,"保存失败");
                LogUtil.e("PosterActivity onError:" + e.getMessage());
                LoadingDialogManager.getInstance().dismiss();
            }

            @Override
            public void onDone(Object obj) {
            }
        });
    }

    /**
     * Static, so it holds no reference to the activity; it runs a garbage collection before
     * preloading the photo list.
     */
    private static class PreloadImageRunnable implements Runnable {
        @Override
        public void run() {
            LogUtil.e("预加载图片咯");
            System.gc();
            PhotoManager.getInstance().loadPhotos();
        }
    }

    /**
     * Adds horizontal gaps between list items; only the first item uses a separate left inset.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 0;
        private int firstItemLeft = 0;

        public SpaceItemDecoration(int spacing,int firstItemLeft) {
            this.spacing = spacing;
            this.firstItemLeft = firstItemLeft;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            // Example with the typeface list's values (7, 20): item 0 gets left 20 and right 7;
            // each later item gets 7 on both sides, so neighbouring items end up 14 dp apart.
            if (itemPosition == 0) {
                outRect.left = firstItemLeft;
                outRect.right = spacing;
            } else {
                outRect.left = spacing;
                outRect.right = spacing;
            }
        }
    }

    /**
     * Each outcome dismisses the loading dialog and unregisters this callback from the shared
     * PosterCombine. On success the save screen opens under request 819, and its OK result
     * finishes this activity.
     */
    private PosterCombine.OnPosterCombine combineCallback = new PosterCombine.OnPosterCombine() {
        @Override
        public void onSuccess(String path) {
            LoadingDialogManager.getInstance().dismiss();
            Intent intent = new Intent(PosterActivity.this,PosterSaveActivity.class);
            intent.putExtra("id",posterDataManager.getPoster().id);
            startActivityForResult(intent, 819);
            PosterCombine.getInstance().setOnPosterCombine(null);
        }

        @Override
        public void onFailed(int errCode) {
            ToastUtils.showShortToast(PosterActivity.this,"保存失败");
            LogUtil.e("PosterActivity errCode:" + errCode);
            LoadingDialogManager.getInstance().dismiss();
            PosterCombine.getInstance().setOnPosterCombine(null);
        }

        @Override
        public void onCanceled() {
            LoadingDialogManager.getInstance().dismiss();
            ToastUtils.showShortToast(PosterActivity.this,"onCanceled");
            PosterCombine.getInstance().setOnPosterCombine(null);
        }
    };
}
