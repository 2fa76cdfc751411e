/*
 * Drives a subtitle editing panel laid over a MovableView. It attaches the control layout and
 * wires the style, typeface and color pickers and a text input, so that a VideoSubtitleDraftModel
 * stays in step with the TextEffect drawn for it. Models live in lists keyed by group index:
 * switchGroup picks the current list and model, and refreshFromCurrent pushes that model's style,
 * typeface and color onto the pickers and the view. Edits reach currentModel from listeners;
 * applyModelToView then updates or creates the effect in place, while refreshMovable rebuilds it
 * at the same position, scale and angle. The time window is read when a model is looked up, so
 * setStartOffset has to run before switchGroup for the lookup to use the new window.
 */
package com.solmedex.omsdk.modules;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.modules.videomovie.adapter.VideoSubtitleFontEditAdapter;
import com.solmedex.omsdk.modules.videomovie.adapter.VideoSubtitleTypefaceAdapter;
import com.solmedex.omsdk.modules.videomovie.subtitle.VideoFontEditActivity;
import com.solmedex.omsdk.utils.KeyBoardUtils;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.yytext.model.ETypeface;
import com.solmedex.yytext.model.EVideoSubtitleStyle;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableView;
import com.solmedex.yytext.texteffect.base.TextEffect;
import com.jallefen.combine.VideoCombineUtils;

import java.util.ArrayList;
import java.util.List;

public class SubtitleEditController {
    private Context context;
    private MovableView movableView;
    private View rootView;
    /**
     * Key into groupedDrafts for currentList; switchGroup returns at once when asked for this same
     * index.
     */
    private int currentGroupIndex = 0;
    /**
     * Drafts passed in by the caller, possibly null; findModelInRange searches them, and
     * getSubtitleModels appends the ones not already collected.
     */
    private List<VideoSubtitleDraftModel> draftList;
    private List<VideoSubtitleDraftModel> currentList;//当前组的model列表
    /**
     * Maps group index to its model list; the constructor registers group 0 with the initial
     * currentList.
     */
    private SparseArray<List<VideoSubtitleDraftModel>> groupedDrafts;

    /**
     * Start of the editing window in ms, returned by getStartTime and added to every progress
     * value.
     */
    private int startOffset = 0;
    private int durationMs = 3000;
    /**
     * Model being edited; refreshFromCurrent fills it during construction, and the listeners read
     * it without a null check after that.
     */
    private VideoSubtitleDraftModel currentModel;
    /**
     * Effect shown for currentModel; both refreshMovable and applyModelToView replace this
     * reference.
     */
    Movable currentMovable;
    private EVideoSubtitleStyle currentStyle = EVideoSubtitleStyle.style0;//当前字幕样式
    private ETypeface currentTypeface = ETypeface.defalut;//当前字幕字体
    private String currentColor = "#000000";//当前字幕颜色
    /**
     * Panel currently made visible by selectTab, hidden again on the next tab switch.
     */
    private View activeTabView;
    LinearLayout inputArea;
    EditText textInput;
    ImageView clearButton;
    TextView doneButton;
    TextView fontColorTab;
    TextView fontStyleTab;
    TextView fontTypefaceTab;
    TextView colorPreview;
    RecyclerView styleList;
    RecyclerView typefaceList;
    RelativeLayout colorPicker;

    VideoSubtitleFontEditAdapter styleAdapter;
    VideoSubtitleTypefaceAdapter typefaceAdapter;
    SeekBar.OnSeekBarChangeListener colorSeekListener;
    SeekBar colorSeekBar;

    //用来递增获取文字显示进度，来实现一个识别效果
    int progressOffset = 0;
    /**
     * Each call steps progressOffset by 30 ms and wraps to 0 when the next step would pass
     * durationMs - 1, so the returned progress cycles inside the window; with durationMs 3000 the
     * offsets run 30, 60 … 2970, then 0 (since 2970 + 30 = 3000 > 2999), then 30 again.
     */
    MovableView.OnGetCurrentProgress progressListener = new MovableView.OnGetCurrentProgress() {
        @Override
        public int getCurrentProgress() {
            //从0%进度开始显示逐字显示字幕
            if (progressOffset + 30 > durationMs - 1)
                progressOffset = 0;
            else
                progressOffset += 30;
            return startOffset + progressOffset;
        }
    };

    /**
     * Remembers the previously clicked movable, so a second click on the same one opens the text
     * input.
     */
    private Movable lastClickedMovable = null;

    private MovableView.OnMovableOperationListener movableListener = new MovableView.OnMovableOperationListener() {
        @Override
        public void onMovableClicked(Movable movable) {
            // Compared by reference; a first click on a movable only records it, and the input
            // opens only on a repeat click.
            if (lastClickedMovable != null && lastClickedMovable == movable) {
                //当前元素处于选中状态
                inputArea.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInput, 0);
                // The field is filled from currentModel, not from the clicked movable; placeholder
                // or empty text gives an empty field, otherwise the text is shown with the caret
                // at its end.
                if (currentModel.text.equalsIgnoreCase("单击输入文字") || currentModel.text.equalsIgnoreCase(""))
                    textInput.setText("");
                else {
                    textInput.setText(currentModel.text);
                    textInput.setSelection(currentModel.text.length());
                }

            }
            lastClickedMovable = movable;
        }

        @Override
        public void onMovableClickedActionDown(Movable movable) {

        }

        @Override
        public void onMovableRotate90(Movable movable) {
        }

        @Override
        public void onMovableDoubleTapped(Movable movable) {

        }

        @Override
        public void onMovableFlipped(Movable movable) {
        }

        @Override
        public void onMovableDeleted(Movable movable) {
            // Deletion is not applied at once; it waits for the confirmation dialog.
            confirmDeleteSubtitle(movable);
        }

        @Override
        public void onMovableDragFinished(Movable movable) {

        }

        @Override
        public void onMovableZoomFinished(Movable movable) {

        }

        @Override
        public void onMovableEdit(Movable movable) {
        }

        @Override
        public void onClickNothing() {


        }
    };

    TipsDialog tipsDialog;

    @MainThread
    public SubtitleEditController(@NonNull Context context, @NonNull ViewGroup viewParent,
                                  List<VideoSubtitleDraftModel> idDraftList, @NonNull MovableView movableview) {
        // Delegates with a 3000 ms window, the same as the field default.
        this(context, viewParent, idDraftList, movableview, 3000);
    }

    /**
     * Listeners are registered on the MovableView before the layout is built; currentList starts
     * empty as group 0, and initViews ends by choosing or creating the first model.
     */
    public SubtitleEditController(@NonNull Context context, @NonNull ViewGroup viewParent, List<VideoSubtitleDraftModel> idDraftList,
                                  @NonNull MovableView movableview, int durationTime) {
        // Assigned before initViews, so the first model lookup and the first movable's start/end
        // use durationTime.
        this.durationMs = durationTime;
        this.context = context;
        movableView = movableview;
        movableView.setShowDelBtn(true);
        movableView.setmOnGetCurrentProgressListener(progressListener);
        movableView.setOnMovableOperationListener(movableListener);
        // With a non-null parent, inflate attaches the layout to viewParent and returns
        // viewParent, so the findViewById calls below search the parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.om_subtitle_control, viewParent);
        this.draftList = idDraftList;
        groupedDrafts = new SparseArray<>();
        if (currentList == null)
            currentList = new ArrayList<>();
        groupedDrafts.put(0, currentList);
        currentGroupIndex = 0;
        initViews();
    }

    /**
     * Order matters: adapters and the color seek bar must exist before bindTabListeners and
     * refreshFromCurrent, which both use them.
     */
    private void initViews() {
        fontColorTab = (TextView) rootView.findViewById(R.id.tv_font_color);
        fontStyleTab = (TextView) rootView.findViewById(R.id.tv_font_style);
        fontTypefaceTab = (TextView) rootView.findViewById(R.id.tv_font_typeface);
        colorPreview = (TextView) rootView.findViewById(R.id.tv_color);

        styleList = (RecyclerView) rootView.findViewById(R.id.rlv_font_style);
        typefaceList = (RecyclerView) rootView.findViewById(R.id.rlv_font_typeface);
        colorPicker = (RelativeLayout) rootView.findViewById(R.id.rl_color_picker);

        styleAdapter = new VideoSubtitleFontEditAdapter(context);
        styleAdapter.setItems(VideoSubtitleDraftModel.getAllSubtitleSytle());
        LinearLayoutManager styleLayoutManager = new LinearLayoutManager(context);
        styleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleList.setLayoutManager(styleLayoutManager);
        styleList.addItemDecoration(new VideoFontEditActivity.SpaceItemDecoration());
        styleList.setAdapter(styleAdapter);

        typefaceAdapter = new VideoSubtitleTypefaceAdapter(context);
        typefaceAdapter.setItems(VideoSubtitleDraftModel.getAllSubtitleTypeface());
        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(context);
        fontLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        typefaceList.setLayoutManager(fontLayoutManager);
        typefaceList.addItemDecoration(new VideoFontEditActivity.SpaceItemDecoration());
        typefaceList.setAdapter(typefaceAdapter);

        // Built before the seek bar is looked up so that it can be attached right after setMax.
        colorSeekListener = createColorSeekListener();
        colorSeekBar = (SeekBar) rootView.findViewById(R.id.seekBarColorPicker);
        // The max is colors.length-1, so progress covers exactly the palette indexes.
        colorSeekBar.setMax(VideoFontEditActivity.colorPalette.length - 1);
        colorSeekBar.setOnSeekBarChangeListener(colorSeekListener);
        // Replaces the seek bar track with the segmented palette drawable.
        setupColorBar(colorSeekBar);
        initInputViews();
        bindTabListeners();
        // Runs last because it touches the adapters, the seek bar and the color preview set up
        // above.
        refreshFromCurrent();
    }

    /**
     * The input area starts hidden and is then shown or hidden only by the focus listener and the
     * click handler.
     */
    private void initInputViews() {
        inputArea = (LinearLayout) rootView.findViewById(R.id.ll_input_area);
        inputArea.setVisibility(View.GONE);


        textInput = (EditText) rootView.findViewById(R.id.et_text);
        clearButton = (ImageView) rootView.findViewById(R.id.btn_clear_msg);
        doneButton = (TextView) rootView.findViewById(R.id.tv_et_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text picks one of three cases: empty clears the model text and hides the
                // effect; text equal to the model's keeps the existing effect; otherwise the
                // effect is rebuilt with the new text.
                String text = textInput.getText().toString().trim();
                Log.i("DoneClick", "model text:" + currentModel.text + " text:" + text);
                if (text.equals("")) {  //取消显示文字
                    currentModel.text = "";
                    currentMovable.setShowContent(false);
                } else if (currentModel.text.equals(text)) {//文字没有改变不能重置，使用已经编辑好的
                } else {
                    // Placement is copied from the on-screen effect into the model first, so that
                    // the rebuilt effect does not lose it.
                    currentModel.syncFromMovable((TextEffect) currentMovable);
                    currentModel.text = text;
                    refreshMovable(currentModel);
                }
                // Clearing focus makes the focus listener hide the input area.
                hideKeyboard();

            }
        });
        // Same view as clearButton; emptying the field also hides that button through the text
        // watcher.
        rootView.findViewById(R.id.btn_clear_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textInput.setText("");
            }
        });
        //当输入字符为空时清空按钮不可见
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so the clear button stays hidden for it.
                if (textInput.getText().toString().trim().equalsIgnoreCase("")) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Focus alone decides whether the input area is visible.
        textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    inputArea.setVisibility(View.VISIBLE);
                else
                    inputArea.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On confirm, blanks the text of currentModel when the ids match, otherwise of the first model
     * in currentList with that id, then hides the movable; the effect stays in the MovableView,
     * and getSubtitleModels later drops it because it is hidden. Cancel changes nothing.
     */
    private void confirmDeleteSubtitle(final Movable movable) {
        tipsDialog = new TipsDialog(context, "提示", "取消该字幕吗？", new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                if (movable.id.equals(currentModel.id)) {
                    currentModel.text = "";
                } else {
                    for (VideoSubtitleDraftModel model : currentList) {
                        if (model.id.equals(movable.id)) {
                            model.text = "";
                            break;
                        }
                    }
                }

                movable.setShowContent(false);
                // The listener reaches the dialog through the field, which holds the dialog shown
                // most recently.
                tipsDialog.dismiss();
                hideKeyboard();
            }

            @Override
            public void onCancel() {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show();
    }

    /**
     * Walks the groups in key order and adds every model, then removes those whose effect is
     * hidden or whose text is empty or the placeholder; survivors are synced from their effect.
     * Drafts not yet present are then appended unless their effect exists and is hidden. Example:
     * group 0 holds A showing "Hi" and hidden B, and the drafts hold D with no effect, giving [A,
     * D].
     */
    public List<VideoSubtitleDraftModel> getSubtitleModels() {
        List<VideoSubtitleDraftModel> models = new ArrayList<>();
        for (int i = 0; i < groupedDrafts.size(); i++) {

            List<VideoSubtitleDraftModel> models1 = groupedDrafts.get(groupedDrafts.keyAt(i));
            models.addAll(models1);
            for (VideoSubtitleDraftModel model : models1) {
                // Each grouped model's effect is looked up by id and dereferenced without a null
                // check.
                final Movable movable = movableView.getMovale(model.id);
                if (movable.isShowContent()) {
                    final TextEffect text = (TextEffect) movable;
                    if (!text.getText().equals("") && !text.getText().equals("单击输入文字")) {
                        model.syncFromMovable(text);
                    } else {  //处理删除的字幕，从models中删除
                        // remove and contains go through equals, so the first equal entry is the
                        // one removed.
                        models.remove(model);
                        continue;
                    }
                    Log.e("AddSubtitle", "SubtitleeditModel model:" + model + " x:" + movable.getCenterPoint().x + " y:" + movable.getCenterPoint().y
                            + " scale:" + movable.getCurrentScale() + " rotation:" + movable.getCurrentAngle() + " text:" + model.text + " color:" + model.color);
                } else {
                    //处理删除的字幕
                    models.remove(model);
                }
            }

        }
        //处理之前草稿
        if (draftList != null) {
            for (VideoSubtitleDraftModel model : draftList) {
                if (!models.contains(model)) {
                    Movable movable = movableView.getMovale(model.id);
                    // A draft with no effect in the MovableView is still returned, since nothing
                    // in this session hid it.
                    if (movable != null && !movable.isShowContent())
                        continue;
                    models.add(model);
                }
            }
        }
        return models;
    }

    /**
     * Closes the soft keyboard and also hides the input area through the focus listener.
     */
    public void hideKeyboard() {
        textInput.clearFocus();
        KeyBoardUtils.closeKeybord(textInput, context);
    }

    /**
     * Returns the first draft whose start and end both fall inside the current window, or null;
     * start and end are strings parsed as ints. Example: startOffset 3000 and durationMs 3000 give
     * 3000..5999, so a draft at 3500..5000 matches and one at 2500..4000 does not.
     */
    private VideoSubtitleDraftModel findModelInRange() {
        if (draftList == null)
            return null;
        int start = getStartTime();
        int end = getEndTime();
        for (VideoSubtitleDraftModel model : draftList) {
            int startTime = Integer.parseInt(model.start);
            int endTime = Integer.parseInt(model.end);
            if (startTime >= start && endTime <= end)
                return model;
        }
        return null;
    }

    /**
     * Makes sure a current model exists and belongs to currentList, then syncs the style and
     * typeface pickers, the effect, the seek bar and the color preview to it.
     */
    private void refreshFromCurrent() {
        if (currentModel == null) {
            currentModel = findModelInRange();
            if (currentModel == null) {
                // With no draft in range, a placeholder model is built from the last chosen style,
                // typeface and color.
                currentModel = new VideoSubtitleDraftModel();
                currentModel.subtitleStyle = currentStyle;
                currentModel.subtitleTypeface = currentTypeface;
                currentModel.color = currentColor;
                currentModel.text = "单击输入文字";
                currentList.add(currentModel);
            } else {
                if (currentModel != null && !currentList.contains(currentModel))
                    currentList.add(currentModel);
            }
        }

        styleAdapter.selectStyle(currentModel.subtitleStyle);
        typefaceAdapter.selectTypeface(currentModel.subtitleTypeface);
        applyModelToView(currentModel);
        // Colors missing from the palette map to index 0.
        int selectIndex = indexOfColor(currentModel.color);
        int colorInt = Color.parseColor(currentModel.color);
        // setProgress may call the seek listener, which writes a palette entry into
        // currentModel.color; the saved string is put back and reapplied, so "#123456", which is
        // not in the palette, moves the bar to 0 but stays the model's color.
        String modelColor = currentModel.color;
        colorSeekBar.setProgress(selectIndex);
        if (!modelColor.equalsIgnoreCase(currentModel.color)) {
            currentModel.color = modelColor;
            applyModelToView(currentModel);
        }
        // The preview uses the color parsed before setProgress, that is, the model's own color.
        colorPreview.setBackground(VideoFontEditActivity.createRoundRectDrawable(5, 5, colorInt));
    }

    /**
     * Changes later lookups, new effects' start and end, and the progress values; the current
     * effect is not refreshed here.
     */
    public void setStartOffset(int offset) {
        startOffset = offset;
    }

    public void setVisible(boolean visible) {
        movableView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each tab shows its pressed icon and green text on down and reverts on cancel or up; on up it
     * selects its panel (style 0, typeface 1, color 2). Returning true consumes every event for
     * the tab.
     */
    private void bindTabListeners() {
        fontColorTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_color_p), fontColorTab);
                        fontColorTab.setTextColor(Color.parseColor("#55be50"));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_color_n), fontColorTab);
                        fontColorTab.setTextColor(Color.parseColor("#999999"));
                        break;
                    case MotionEvent.ACTION_UP:
                        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_color_n), fontColorTab);
                        fontColorTab.setTextColor(Color.parseColor("#999999"));
                        selectTab(2);
                        break;
                }
                return true;
            }
        });
        fontStyleTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_style_p), fontStyleTab);
                        fontStyleTab.setTextColor(Color.parseColor("#55be50"));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_style_n), fontStyleTab);
                        fontStyleTab.setTextColor(Color.parseColor("#999999"));
                        break;
                    case MotionEvent.ACTION_UP:
                        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_style_n), fontStyleTab);
                        fontStyleTab.setTextColor(Color.parseColor("#999999"));
                        selectTab(0);
                        break;
                }
                return true;
            }
        });
        fontTypefaceTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_typeface_p), fontTypefaceTab);
                        fontTypefaceTab.setTextColor(Color.parseColor("#55be50"));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_typeface_n), fontTypefaceTab);
                        fontTypefaceTab.setTextColor(Color.parseColor("#999999"));
                        break;
                    case MotionEvent.ACTION_UP:
                        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_typeface_n), fontTypefaceTab);
                        fontTypefaceTab.setTextColor(Color.parseColor("#999999"));
                        selectTab(1);
                        break;
                }
                return true;
            }
        });
        styleAdapter.setListener(new VideoSubtitleFontEditAdapter.SubtitleStyleListener() {
            @Override
            public void onStyleSelected(int position, VideoSubtitleDraftModel styleModel) {
                // A style change can change the effect class chosen through getTextEffectType, so
                // placement is saved and the effect rebuilt instead of updated in place.
                currentStyle = styleModel.subtitleStyle;
                currentModel.subtitleStyle = currentStyle;
                currentModel.syncFromMovable((TextEffect) currentMovable);
                refreshMovable(currentModel);
            }
        });
        typefaceAdapter.setListener(new VideoSubtitleTypefaceAdapter.TypefaceSelectListener() {
            @Override
            public void onTypefaceSelected(int position, VideoSubtitleDraftModel groupModel) {
                // The typeface is applied to the existing effect; no rebuild is needed.
                currentTypeface = groupModel.subtitleTypeface;
                currentModel.subtitleTypeface = currentTypeface;
                applyModelToView(currentModel);
            }
        });
        // The style panel is the one shown first.
        selectTab(0);
    }

    /**
     * A new index gets an empty list. The current model becomes the list's first entry, or a draft
     * in the current window; if neither exists, refreshFromCurrent creates a placeholder.
     */
    public void switchGroup(int group) {
        if (currentGroupIndex == group)
            return;
        currentGroupIndex = group;
        //If this is new
        if (groupedDrafts.get(currentGroupIndex) == null) {
            List<VideoSubtitleDraftModel> infoModels = new ArrayList<>();
            groupedDrafts.put(currentGroupIndex, infoModels);
            currentList = infoModels;
        } else
            currentList = groupedDrafts.get(currentGroupIndex);

        if (currentList.isEmpty()) {
            currentModel = findModelInRange();
            if (currentModel != null && !currentList.contains(currentModel))
                currentList.add(currentModel);
        } else {
            currentModel = currentList.get(0);
        }
        refreshFromCurrent();
    }

    /**
     * Swaps the model's effect for a new one of the style's type carrying the model's text, color,
     * typeface and the current window, placed at the old effect's scale, angle and mapped center.
     */
    private void refreshMovable(VideoSubtitleDraftModel model) {
        Movable centerMovable;
        // Uses currentMovable when its id matches, otherwise looks up the effect stored under the
        // model's id.
        if (currentMovable != null && model.id.equals(currentMovable.id))
            centerMovable = currentMovable;
        else //add from draft
            centerMovable = movableView.getMovale(model.id);

        Log.i("DoneClick", "removeAndAdd:" + model + " text:" + model.text
                + " scale:" + centerMovable.getCurrentScale());
        //Delete last view with draft id.
        movableView.remove(centerMovable, false);
        // New decorate view
        TextEffect newTextEffect = TextEffect.genEffectText(VideoCombineUtils.getTextEffectType(model.subtitleStyle));

        // The new effect reuses the model's id so that later lookups by id find it.
        newTextEffect.id = model.id;
        newTextEffect.init(model.text, TextEffect.DEFAULT_TEXT_SIZE, context.getApplicationContext());
        newTextEffect.setStartEnd(getStartTime(), getEndTime());
        newTextEffect.setTextColor(Color.parseColor(model.color));
        if (model.subtitleTypeface != null)
            newTextEffect.setTypeFace(model.subtitleTypeface.getPath());

        //Add to movable view with exist id
        //keep the origin position
        movableView.addMovable(newTextEffect, centerMovable.getCurrentScale(), centerMovable.getCurrentAngle()
                , centerMovable.getMappedCenterPoint(), false);
        // Released only after addMovable, because that call still reads the old effect's scale,
        // angle and center.
        centerMovable.release();

        currentMovable = newTextEffect;
    }

    /**
     * Reuses the effect stored under the model's id, or creates one at the model's scale, rotation
     * and position; then sets typeface and color either way.
     */
    private void applyModelToView(VideoSubtitleDraftModel model) {
        TextEffect currentTextEffect = (TextEffect) movableView.getMovale(model.id);
        // Scale and rotation come from the model and are used only when the effect has to be
        // created here.
        float scale = Movable.modelScale2ViewScale(model.scale);
        float rotation = model.rotation;
        if (currentTextEffect == null) {
            currentTextEffect = TextEffect.genEffectText(VideoCombineUtils.getTextEffectType(model.subtitleStyle));

            currentTextEffect.id = model.id;
            currentTextEffect.init(model.text, TextEffect.DEFAULT_TEXT_SIZE, context.getApplicationContext());
            currentTextEffect.setStartEnd(getStartTime(), getEndTime());
            //中点为空时，创建的时候默认中点为view的中点
            if (model.midPointF == null)
                movableView.addMovable(currentTextEffect, scale, rotation, null, false);
            else {
                // midPointF is an "x,y" string; "0.5,0.25", for example, gives PointF(0.5, 0.25),
                // which is then mapped to view coordinates.
                float mapedScaleX = Float.valueOf(model.midPointF.split(",")[0]);
                float mapedScaleY = Float.valueOf(model.midPointF.split(",")[1]);
                PointF translate = Movable.modelPosition2ViewPosition(new PointF(mapedScaleX, mapedScaleY));
                movableView.addMovable(currentTextEffect, scale, rotation, translate, false);
            }
        }
        if (model.subtitleTypeface != null)
            currentTextEffect.setTypeFace(model.subtitleTypeface.getPath());
        currentTextEffect.setTextColor(Color.parseColor(model.color));
        currentMovable = currentTextEffect;
        // Marks the applied effect as last clicked, so a single click on it opens the input.
        lastClickedMovable = currentMovable;
    }

    private int getStartTime() {
        return startOffset;
    }

    private int getEndTime() {
        // Example: startOffset 1000 and durationMs 3000 give the closed range 1000..3999.
        return startOffset + durationMs - 1; //左闭右闭
    }

    /**
     * Resets all three tabs to the normal icon and grey text, then highlights tab idx and shows
     * its panel: 0 style list, 1 typeface list, 2 color picker.
     */
    private void selectTab(int idx) {
        if (activeTabView != null) {
            activeTabView.setVisibility(View.GONE);
        }
        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_style_n), fontStyleTab);
        fontStyleTab.setTextColor(Color.parseColor("#999999"));
        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_typeface_n), fontTypefaceTab);
        fontTypefaceTab.setTextColor(Color.parseColor("#999999"));
        setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_color_n), fontColorTab);
        fontColorTab.setTextColor(Color.parseColor("#999999"));
        switch (idx) {
            case 0:
                activeTabView = styleList;
                setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_style_p), fontStyleTab);
                fontStyleTab.setTextColor(Color.parseColor("#55be50"));
                break;
            case 1:
                activeTabView = typefaceList;
                setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_typeface_p), fontTypefaceTab);
                fontTypefaceTab.setTextColor(Color.parseColor("#55be50"));
                break;
            case 2:
                activeTabView = colorPicker;
                setTabIcon(context.getResources().getDrawable(R.mipmap.om_tv_font_color_p), fontColorTab);
                fontColorTab.setTextColor(Color.parseColor("#55be50"));
                break;
        }
        activeTabView.setVisibility(View.VISIBLE);
    }

    private void setTabIcon(Drawable drawable, TextView view) {
        // setCompoundDrawables needs explicit bounds; the drawable's minimum size is used for
        // them.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }

    private int getColorInt(int progress) {
        return Color.parseColor(getColorString(progress));
    }

    /**
     * An out-of-range index falls back to palette entry 0.
     */
    private String getColorString(int progress) {
        if (progress < 0 || progress >= VideoFontEditActivity.colorPalette.length) {
            progress = 0;
        }
        return VideoFontEditActivity.colorPalette[progress];
    }

    @NonNull
    private SeekBar.OnSeekBarChangeListener createColorSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Reads the bar's progress, which equals the progress argument, so dragging
                // updates the preview, currentColor and the effect on every step.
                int colorInt = getColorInt(seekBar.getProgress());
                colorPreview.setBackground(VideoFontEditActivity.createRoundRectDrawable(5, 5,
                        colorInt));

                currentColor = getColorString(seekBar.getProgress());
                currentModel.color = currentColor;
                applyModelToView(currentModel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Saves the effect's current angle and scale into the model before recoloring
                // starts.
                currentModel.rotation = currentMovable.getCurrentAngle();
                currentModel.scale = currentMovable.getCurrentScale();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the color again on release, in addition to the changes made while
                // dragging.
                currentModel.color = getColorString(seekBar.getProgress());
                colorPreview.setBackground(VideoFontEditActivity.createRoundRectDrawable(5, 5,
                        Color.parseColor(currentModel.color)));
                //SeekBar中如果只监听Move事件时，颜色变化会在点击的时候才会生效
                applyModelToView(currentModel);
            }
        };
    }

    /**
     * Case-insensitive search of the palette; returns 0 when there is no match.
     */
    private int indexOfColor(String currentColor) {
        for (int i = 0; i < VideoFontEditActivity.colorPalette.length; i++) {
            if (VideoFontEditActivity.colorPalette[i].equalsIgnoreCase(currentColor))
                return i;
        }
        return 0;
    }

    /**
     * Installs the segmented palette drawable as the track; its draw override paints the segments
     * itself.
     */
    private void setupColorBar(SeekBar seek) {
        ColorBarDrawable drawable = new ColorBarDrawable();
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(5);
        seek.setProgressDrawable(drawable);
    }

    /**
     * Paints one equal-width segment per palette entry across the track, rounding the first and
     * last.
     */
    private static class ColorBarDrawable extends GradientDrawable {
        Paint paint = new Paint();
        RectF segmentRect;
        int width;
        int height;
        float segmentWidth = 0;
        boolean boundsReady = false;

        /**
         * Measures once, on the first draw; bounds that change afterwards are not picked up.
         */
        private void updateBounds() {
            if (!boundsReady) {
                segmentRect = new RectF();
                Rect bounds = getBounds();
                width = bounds.width();
                height = bounds.height();
                segmentRect.top = bounds.top;
                segmentRect.bottom = bounds.bottom;
                // Segments start at x = 0 instead of bounds.left.
                segmentRect.left = 0;
                // Integer division: a 500 px track with 12 colors gives 41 px per segment,
                // covering 492 px.
                segmentWidth = width / VideoFontEditActivity.colorPalette.length;
                boundsReady=true;
            }
        }

        @Override
        public void draw(final Canvas canvas) {
            updateBounds();


            for (int i = 0; i < VideoFontEditActivity.colorPalette.length; i++) {
                segmentRect.left = segmentWidth * i;
                segmentRect.right = segmentRect.left + segmentWidth;
                paint.setColor(Color.parseColor(VideoFontEditActivity.colorPalette[i]));
                // Only the end segments get rounded corners, so the bar reads as one rounded
                // strip.
                if (i == 0 || i == VideoFontEditActivity.colorPalette.length - 1)
                    canvas.drawRoundRect(segmentRect, 5, 5, paint);
                else
                    canvas.drawRect(segmentRect, paint);
            }

        }

    }
    /**
     * Releases the MovableView passed in at construction.
     */
    public void release() {
        //在完成之后需要移除View
        if (movableView != null) {
            movableView.release();
        }
    }
}
