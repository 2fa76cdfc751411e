/*
 * Edits a single video subtitle over a preview player and returns the edited model to the caller.
 * The incoming subtitle model has its scale and centre converted to view space, and the shared
 * subtitleModel then drives every redraw. renderSubtitle removes the on-screen text and rebuilds
 * it from the model, so each style, typeface, colour or text change first copies the live angle,
 * scale or centre from activeMovable into the model. The done button converts scale and centre
 * back to model space and returns the model as "data". initView fixes the call order: convert,
 * bind views, set up the player, then apply the initial state.
 */
package com.solmedex.omsdk.modules.videomovie.subtitle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.modules.videomovie.adapter.VideoSubtitleFontEditAdapter;
import com.solmedex.omsdk.modules.videomovie.adapter.VideoSubtitleTypefaceAdapter;
import com.solmedex.omsdk.utils.KeyBoardUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.solmedex.yytext.model.ETypeface;
import com.solmedex.yytext.model.EVideoSubtitleStyle;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableView;
import com.solmedex.yytext.texteffect.base.TextEffect;
import com.jallefen.combine.VideoCombineUtils;

/**
 * It listens to layout changes of the root layout, so a large jump in its bottom edge can be read
 * as the soft keyboard opening or closing.
 */
public class VideoFontEditActivity extends BaseVideoActivity implements View.OnLayoutChangeListener {
    /**
     * Filled from the default display height in initViews. It is only used to derive
     * keyboardThreshold.
     */
    private int screenHeight = 0;//屏幕高度
    /**
     * One third of screenHeight. For example, a 1920 px display gives 640, so the root's bottom
     * edge must move more than 640 px to count as a keyboard change.
     */
    private int keyboardThreshold = 0;//软键盘判定阈值
    /**
     * Runs the delayed adapter refresh after text entry. onDestroy removes its pending callbacks.
     */
    private Handler handler = new Handler();
    private DidianDraftModel draftData;
    FrameLayout bottomLayout;
    TextView colorTab;
    TextView styleTab;
    TextView typefaceTab;
    RecyclerView styleList;
    RecyclerView typefaceList;
    RelativeLayout colorPicker;
    SeekBar colorSeekBar;
    TextView colorPreview;
    MovableView movableView;
    EditText editText;
    LinearLayout inputArea;
    TextView confirmButton;
    ImageView clearButton;
    private View rootLayout;
    private VideoSubtitleFontEditAdapter styleAdapter;
    private VideoSubtitleTypefaceAdapter typefaceAdapter;
    private View currentPanel;
    /**
     * The single model being edited. While the activity runs, its scale and midPointF hold
     * view-space values. midPointF is stored as an "x,y" string.
     */
    private VideoSubtitleDraftModel subtitleModel;
    /**
     * The text effect currently on screen. It stays null until the first renderSubtitle, and
     * applySubtitleState relies on that.
     */
    private Movable activeMovable;
    private SeekBar.OnSeekBarChangeListener progressListener;
    private SpaceItemDecoration itemDecoration;

    /**
     * The 24 selectable colours. A colour-bar progress value is used as an index here, and the
     * strip drawable paints one segment per entry.
     */
    public static final String[] colorPalette = {
            "#ffffff", "#cccccc", "#808080", "#404040", "#362f2d", "#000000",
            "#be8145",
            "#800000", "#cc0000", "#ff0000", "#ff5500", "#ff8000", "#ffbf00", "#a8e000",
            "#6cbf00", "#008c00", "#80d4ff", "#0095ff", "#0066cc", "#001a66", "#3c0066",
            "#75008c", "#ff338f", "#ffbfd4"
    };

    @Override
    public void initView() {
        // Handed unchanged to the player in initPlayer.
        draftData = (DidianDraftModel) getIntent().getSerializableExtra("draftData");
        // Can be null. In that case applySubtitleState builds a default subtitle.
        subtitleModel = (VideoSubtitleDraftModel) getIntent().getSerializableExtra("editModel");
        // 转移坐标点
        if (subtitleModel != null) {
            // 转为player的缩放和位置
            subtitleModel.scale = Movable.modelScale2ViewScale(subtitleModel.scale);
            // A non-null incoming model must have midPointF in "x,y" form. For example, "0.5,0.25"
            // gives x = 0.5 and y = 0.25 before the conversion to view position.
            float x = Float.valueOf(subtitleModel.midPointF.split(",")[0]);
            float y = Float.valueOf(subtitleModel.midPointF.split(",")[1]);
            PointF midf = Movable.modelPosition2ViewPosition(new PointF(x, y));
            // Written back in the same string form, so renderSubtitle and later handlers can parse
            // it as view coordinates.
            subtitleModel.midPointF = midf.x + "," + midf.y;
        }
        // initViews must come first, because applySubtitleState uses the adapters, the colour bar
        // and progressListener that it creates.
        initViews();
        initPlayer();
        applySubtitleState();
        movableView.setOnMovableOperationListener(movableOperationListener);
    }

    /**
     * Resets all three tabs to their grey, unpressed icons, then highlights the chosen tab and
     * shows its panel. The callers only pass 0 (style), 1 (typeface) or 2 (colour).
     */
    private void selectTab(int index) {
        if (currentPanel != null) {
            // Hides the panel that was showing before, so only one of the style list, typeface
            // list or colour picker is visible at a time.
            currentPanel.setVisibility(View.GONE);
        }
        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_style_n), styleTab);
        styleTab.setTextColor(Color.parseColor("#999999"));

        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_typeface_n), typefaceTab);
        typefaceTab.setTextColor(Color.parseColor("#999999"));

        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_color_n), colorTab);
        colorTab.setTextColor(Color.parseColor("#999999"));

        switch (index) {
            case 0:
                currentPanel = styleList;
                setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_style_p), styleTab);
                styleTab.setTextColor(Color.parseColor("#55be50"));
                break;
            case 1:
                currentPanel = typefaceList;
                setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_typeface_p), typefaceTab);
                typefaceTab.setTextColor(Color.parseColor("#55be50"));
                break;
            case 2:
                currentPanel = colorPicker;
                setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_color_p), colorTab);
                colorTab.setTextColor(Color.parseColor("#55be50"));
                break;
            default:
                break;
        }
        // For any index other than 0 to 2, currentPanel is left unchanged.
        currentPanel.setVisibility(View.VISIBLE);
    }

    private void applySubtitleState() {
        // When no model came in, a new subtitle is created with the first style, the default
        // typeface and placeholder text. onMovableClicked treats that placeholder as an empty
        // input box.
        if (subtitleModel == null) {
            subtitleModel = new VideoSubtitleDraftModel();
            subtitleModel.subtitleStyle = EVideoSubtitleStyle.style0;
            subtitleModel.subtitleTypeface = ETypeface.defalut;
            subtitleModel.text = "单击输入文字";
        }
        // Marks the model's current style and typeface as selected in the two lists.
        styleAdapter.selectStyle(subtitleModel.subtitleStyle);
        typefaceAdapter.selectTypeface(subtitleModel.subtitleTypeface);
        int position = indexOfColor(subtitleModel.color);
        Color.parseColor(subtitleModel.color);
        // setProgress notifies progressListener only when the value actually changes, and that
        // listener is what calls renderSubtitle, so an unchanged position calls it directly.
        colorSeekBar.setProgress(position);
        // If activeMovable is still null, setProgress fired no callback, because the callback's
        // renderSubtitle always sets activeMovable.
        if (activeMovable == null) {
            progressListener.onProgressChanged(colorSeekBar, position, false);
        }
    }

    /**
     * Compares without regard to case and returns the first matching palette index. For example,
     * "#FF0000" gives 9. A colour that is not in the palette, or null, falls back to index 0.
     */
    private int indexOfColor(String color) {
        for (int i = 0; i < colorPalette.length; i++) {
            if (colorPalette[i].equalsIgnoreCase(color)) {
                return i;
            }
        }
        return 0;
    }

    private void renderSubtitle(VideoSubtitleDraftModel model) {
        // Only one subtitle is ever shown. The previous text effect is removed before a new one is
        // built from the model.
        movableView.removeAllMovables();
        // The effect class is chosen from the model's style, then initialised with the text at the
        // default size. A typeface is applied only when the model has one.
        TextEffect textEffect = TextEffect.genEffectText(VideoCombineUtils.getTextEffectType(model.subtitleStyle));
        textEffect.init(model.text, TextEffect.DEFAULT_TEXT_SIZE, getApplicationContext());
        if (model.subtitleTypeface != null) {
            textEffect.setTypeFace(model.subtitleTypeface.getPath());
        }
        float scale = model.scale;
        float angle = model.rotation;
        LogUtil.e("SubtitleStyle", "addMovable init() textEffect:" + textEffect);
        // With no stored centre, MovableView places the text itself. Otherwise the "x,y" string is
        // parsed and used as the view-space centre, together with the model's scale and rotation.
        if (model.midPointF == null) {
            movableView.addMovable(textEffect, scale, angle, null, false);
        } else {
            float x = Float.valueOf(model.midPointF.split(",")[0]);
            float y = Float.valueOf(model.midPointF.split(",")[1]);
            LogUtil.e("VideoSubtitle1", "original location x:" + x + ",y:" + y + ";scale:" + scale + ";rotation:" + angle + ";text:" + model.text);
            movableView.addMovable(textEffect, scale, angle, new PointF(x, y), false);
        }
        // The colour is applied after the effect has been added, using the hex string from the
        // model.
        textEffect.setTextColor(Color.parseColor(model.color));
        // The done button appears once a subtitle has been rendered. After that, the done handler
        // can read activeMovable.
        findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
        // Kept so later handlers can read the live angle, scale and centre before the next
        // rebuild.
        activeMovable = textEffect;
    }

    @Override
    protected void onResume() {
        // Registers this activity for root-layout bound changes each time it resumes.
        // onLayoutChange uses them to show or hide the input area.
        rootLayout.addOnLayoutChangeListener(this);
        super.onResume();
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be non-zero, which skips the first layout. A shrink larger than the
        // threshold means the keyboard opened. For example, with a 640 threshold, a bottom moving
        // from 1800 to 1000 (800 px) shows the input area.
        if ((oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyboardThreshold))) {
            LogUtil.d("ViewTreeObserver=======软键盘弹起:");
            inputArea.setVisibility(View.VISIBLE);
        } else if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyboardThreshold)) {
            LogUtil.d("ViewTreeObserver=======软键盘关闭:");
            inputArea.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        bottomLayout = (FrameLayout) findViewById(R.id.fl_bottom);
        colorTab = (TextView) findViewById(R.id.tv_font_color);
        styleTab = (TextView) findViewById(R.id.tv_font_style);
        typefaceTab = (TextView) findViewById(R.id.tv_font_typeface);
        styleList = (RecyclerView) findViewById(R.id.rlv_font_style);
        typefaceList = (RecyclerView) findViewById(R.id.rlv_font_typeface);
        colorPicker = (RelativeLayout) findViewById(R.id.rl_color_picker);
        colorSeekBar = (SeekBar) findViewById(R.id.seekBarColorPicker);
        colorPreview = (TextView) findViewById(R.id.tv_color);
        videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
        movableView = (MovableView) findViewById(R.id.fl_subtitle);
        editText = (EditText) findViewById(R.id.et_text);
        inputArea = (LinearLayout) findViewById(R.id.ll_input_area);
        confirmButton = (TextView) findViewById(R.id.tv_et_done);
        clearButton = (ImageView) findViewById(R.id.btn_clear_msg);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, which matches the trim done when the text
                // is confirmed.
                if (editText.getText().toString().trim().equalsIgnoreCase("")) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus also drives the input area's visibility, separately from keyboard
                // detection. The confirm and background-tap handlers clear focus, and that hides
                // it.
                if (hasFocus) {
                    inputArea.setVisibility(View.VISIBLE);
                } else {
                    inputArea.setVisibility(View.GONE);
                }
            }
        });
        rootLayout = findViewById(R.id.root_layout);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The threshold is one third of the display height. See onLayoutChange.
        keyboardThreshold = screenHeight / 3;

        progressListener = createProgressListener();
        bindTabTouchListeners();
        // The tab views are assigned above, so selectTab can safely restyle them here. Tab 0
        // (style) is shown first.
        selectTab(0);
        // With 24 entries the bar runs from 0 to 24. Progress 24 is clamped to the last colour by
        // colorHexAt.
        colorSeekBar.setMax(colorPalette.length);
        colorSeekBar.setOnSeekBarChangeListener(progressListener);
        // Replaces the bar's track with the palette strip drawn by ColorStripDrawable.
        applyGradientProgress(colorSeekBar);
        // A single decoration instance is shared by both horizontal lists.
        itemDecoration = new SpaceItemDecoration();

        styleAdapter = new VideoSubtitleFontEditAdapter(this);
        styleAdapter.setItems(VideoSubtitleDraftModel.getAllSubtitleSytle());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleList.setLayoutManager(layoutManager);
        styleList.addItemDecoration(itemDecoration);
        styleList.setAdapter(styleAdapter);

        typefaceAdapter = new VideoSubtitleTypefaceAdapter(this);
        typefaceAdapter.setItems(VideoSubtitleDraftModel.getAllSubtitleTypeface());
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        typefaceList.setLayoutManager(layoutManager2);
        typefaceList.addItemDecoration(itemDecoration);
        typefaceList.setAdapter(typefaceAdapter);


        View decor = getWindow().getDecorView();
        View content = findViewById(android.R.id.content);
        // Pads the content view's bottom to keep it clear of the keyboard. See
        // createKeyboardLayoutListener.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(createKeyboardLayoutListener(decor, content));
        // The current angle and scale are saved before the style or typeface changes, because
        // renderSubtitle rebuilds the movable from the model.
        styleAdapter.setListener(new VideoSubtitleFontEditAdapter.SubtitleStyleListener() {
            @Override
            public void onStyleSelected(int position, VideoSubtitleDraftModel data) {
                subtitleModel.rotation = activeMovable.getCurrentAngle();
                subtitleModel.scale = activeMovable.getCurrentScale();
                subtitleModel.subtitleStyle = data.subtitleStyle;
                renderSubtitle(subtitleModel);
            }
        });
        typefaceAdapter.setListener(new VideoSubtitleTypefaceAdapter.TypefaceSelectListener() {
            @Override
            public void onTypefaceSelected(int position, VideoSubtitleDraftModel data) {
                subtitleModel.rotation = activeMovable.getCurrentAngle();
                subtitleModel.scale = activeMovable.getCurrentScale();
                subtitleModel.subtitleTypeface = data.subtitleTypeface;
                renderSubtitle(subtitleModel);
            }
        });
    }

    /**
     * On each global layout, it compares the display height with the bottom of the window's
     * visible frame. A non-zero difference is used as bottom padding for the content view, and
     * zero padding is restored when the difference is gone. Padding is written only when it
     * differs from the current value.
     */
    private ViewTreeObserver.OnGlobalLayoutListener createKeyboardLayoutListener(final View decor, final View content) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decor.getWindowVisibleDisplayFrame(rect);
                // For example, heightPixels 2340 and a visible-frame bottom of 1500 give a diff of
                // 840.
                int diff = decor.getContext().getResources().getDisplayMetrics().heightPixels - rect.bottom;
                LogUtil.d("ViewTreeObserver=======diff:" + diff + ";screenHeight:" + screenHeight + ";Brand:" + android.os.Build.BRAND);
                if (diff != 0) {
                    if (content.getPaddingBottom() != diff) {
                        // For the two brands matched here, a fixed 12 dp padding is used instead
                        // of the measured difference.
                        if (android.os.Build.BRAND.equalsIgnoreCase("Huawei") || android.os.Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                            content.setPadding(0, 0, 0, ScreenUtils.dpToPx(content.getContext(), 12.0F));
                        } else {
                            content.setPadding(0, 0, 0, diff); //keyboard
                        }
                    }
                } else {
                    if (content.getPaddingBottom() != 0) {
                        content.setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
    }


    private void initPlayer() {
        // Loads the draft into the preview player. The player callbacks below are left empty.
        videoPlayer.setDidianDraftModel(draftData, 1);
        videoPlayer.setOnYyPlayerListener(new YyPlayer.PlayerListener() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayStopped() {

            }

            @Override
            public void onPlayComplete() {

            }

            @Override
            public void onProgress(long millisecond) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_font_set_latest;
    }

    /**
     * Routes five clickable views to buttonClickListener and gives each tab its own press
     * feedback.
     */
    private void bindTabTouchListeners() {
        findViewById(R.id.lly_exit).setOnClickListener(buttonClickListener);
        findViewById(R.id.tv_done).setOnClickListener(buttonClickListener);
        findViewById(R.id.tv_et_done).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_clear_msg).setOnClickListener(buttonClickListener);
        findViewById(R.id.view_bg).setOnClickListener(buttonClickListener);
        colorTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The tab is highlighted on press and reset on release or cancel. Release then
                // calls selectTab, which highlights the chosen tab again and shows its panel.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_color_p), colorTab);
                        colorTab.setTextColor(Color.parseColor("#55be50"));
                        break;
                    case MotionEvent.ACTION_UP:
                        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_color_n), colorTab);
                        colorTab.setTextColor(Color.parseColor("#999999"));
                        selectTab(2);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_color_n), colorTab);
                        colorTab.setTextColor(Color.parseColor("#999999"));
                        break;
                }
                // Consuming every event, including ACTION_DOWN, is what makes Android deliver the
                // later ACTION_UP that triggers the tab switch.
                return true;
            }
        });
        styleTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_style_p), styleTab);
                        styleTab.setTextColor(Color.parseColor("#55be50"));
                        break;
                    case MotionEvent.ACTION_UP:
                        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_style_n), styleTab);
                        styleTab.setTextColor(Color.parseColor("#999999"));
                        selectTab(0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_style_n), styleTab);
                        styleTab.setTextColor(Color.parseColor("#999999"));
                        break;
                }
                return true;
            }
        });
        typefaceTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_typeface_p), typefaceTab);
                        typefaceTab.setTextColor(Color.parseColor("#55be50"));
                        break;
                    case MotionEvent.ACTION_UP:
                        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_typeface_n), typefaceTab);
                        typefaceTab.setTextColor(Color.parseColor("#999999"));
                        selectTab(1);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setCompoundTopDrawable(getResources().getDrawable(R.mipmap.om_tv_font_typeface_n), typefaceTab);
                        typefaceTab.setTextColor(Color.parseColor("#999999"));
                        break;
                }
                return true;
            }
        });
    }

    /**
     * One handler for exit, done, text confirm, clear text and background tap, told apart by view
     * id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lly_exit) {  //返回
                // Exit finishes without setting a result, so the caller gets no data.
                finish();
            } else if (id == R.id.tv_done) {//完成
                // The inverse of the conversion in initView: view scale and centre go back to
                // model space before the model is returned as "data".
                subtitleModel.rotation = activeMovable.getCurrentAngle();
                subtitleModel.scale = activeMovable.getCurrentScale();
                PointF mid = activeMovable.getMappedCenterPoint();
                subtitleModel.scale = Movable.viewScale2ModelScale(subtitleModel.scale);
                PointF modelCenter = Movable.viewPosition2ModelPosition(mid);
                subtitleModel.midPointF = modelCenter.x + "," + modelCenter.y;
                Intent i = new Intent();
                i.putExtra("data", subtitleModel);
                setResult(Activity.RESULT_OK, i);
                finish();
            } else if (id == R.id.tv_et_done) {//设置文字 点击完成
                // Confirmed text is trimmed. Empty text clears the model's text and hides the
                // current effect instead of rebuilding it.
                String text = editText.getText().toString().trim();
                if (text.equals("")) {
                    subtitleModel.text = "";
                    activeMovable.setShowContent(false);
                } else {
                    // The live angle, scale and centre are saved first because renderSubtitle
                    // rebuilds the effect from the model. They stay in view space here, unlike in
                    // the done handler.
                    subtitleModel.rotation = activeMovable.getCurrentAngle();
                    subtitleModel.scale = activeMovable.getCurrentScale();
                    PointF midPointF = activeMovable.getMappedCenterPoint();
                    subtitleModel.midPointF = midPointF.x + "," + midPointF.y;
                    subtitleModel.text = text;
                    renderSubtitle(subtitleModel);
                }
                // Closing the keyboard and clearing focus lets the focus listener hide the input
                // area.
                KeyBoardUtils.closeKeybord(editText, VideoFontEditActivity.this);
                editText.clearFocus();
                // The two lists are redrawn 200 ms later. onDestroy drops this callback if the
                // activity is destroyed first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        styleAdapter.notifyDataSetChanged();
                        typefaceAdapter.notifyDataSetChanged();
                    }
                }, 200);
            } else if (id == R.id.btn_clear_msg) {//设置文字 点击清空
                // Clearing the text triggers the TextWatcher, which hides the clear button.
                editText.setText("");
            } else if (id == R.id.view_bg) {//关闭软键盘
                // Tapping the background closes the keyboard without changing the model.
                KeyBoardUtils.closeKeybord(editText, VideoFontEditActivity.this);
                editText.clearFocus();
            }
        }
    };

    /**
     * Reacts to gestures on the subtitle. Only drag-end and click do anything; every other
     * callback is empty.
     */
    private MovableView.OnMovableOperationListener movableOperationListener = new MovableView.OnMovableOperationListener() {
        @Override
        public void onMovableDragFinished(Movable activeMovable) {
            // 1、拖动结束之后， 计算动画的中心点
            LogUtil.d("setOnMovableOperationListener:::::onMovableDragFinished");
            // Reads the activity's activeMovable field, not the parameter of the same name. It
            // stores the new centre in view space, so the next rebuild keeps the dragged position.
            PointF midPointF = VideoFontEditActivity.this.activeMovable.getMappedCenterPoint();
            subtitleModel.midPointF = midPointF.x + "," + midPointF.y;
        }

        @Override
        public void onClickNothing() {

        }

        @Override
        public void onMovableDeleted(Movable movable) {

        }

        @Override
        public void onMovableClicked(Movable sticker) {
            // A tap on the subtitle opens text entry: it shows the input area, focuses the box and
            // asks for the soft keyboard.
            inputArea.setVisibility(View.VISIBLE);
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
            // Either the default placeholder or empty text opens an empty box. Otherwise the box
            // is pre-filled with the current text and the caret is placed at the end.
            if (subtitleModel.text.equalsIgnoreCase("单击输入文字") || subtitleModel.text.equalsIgnoreCase("")) {
                editText.setText("");
            } else {
                editText.setText(subtitleModel.text);
                editText.setSelection(subtitleModel.text.length());
            }
        }

        @Override
        public void onMovableClickedActionDown(Movable sticker) {

        }

        @Override
        public void onMovableFlipped(Movable sticker) {

        }

        @Override
        public void onMovableDoubleTapped(Movable sticker) {

        }

        @Override
        public void onMovableZoomFinished(Movable sticker) {

        }

        @Override
        public void onMovableRotate90(Movable movable) {

        }

        @Override
        public void onMovableEdit(Movable movable) {

        }
    };

    private int colorAt(int index) {
        // Parses the clamped hex entry into a colour int.
        return Color.parseColor(colorHexAt(index));
    }

    private String colorHexAt(int index) {
        // Clamps the index into the palette range. For example, 24 gives index 23 ("#ffbfd4") and
        // -1 gives index 0.
        if (index < 0) {
            index = 0;
        }

        if (index >= colorPalette.length) {
            index = colorPalette.length - 1;
        }
        return colorPalette[index];
    }

    /**
     * 圆角矩形  边框
     * radius 原始圆角
     * strokeWidth
     */
    public static ShapeDrawable createRoundRectDrawable(float radius, float strokeWidth, int colorFill) {
        // Every corner gets outer radius radius + strokeWidth; the callers pass (5, 5), so the
        // radius is 10. With a null inset there is no inner cut-out, so the result is a filled
        // rounded rectangle in colorFill.
        float[] outerR = new float[8];
        float[] innerR = new float[8];
        for (int i = 0; i < 8; i++) {
            outerR[i] = radius + strokeWidth;
            innerR[i] = radius;
        }
        RoundRectShape rr = new RoundRectShape(outerR, /* inset */null, innerR);
        ShapeDrawable sd = new ShapeDrawable(rr);
        sd.getPaint().setColor(colorFill);
        sd.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        return sd;
    }

    @NonNull
    private SeekBar.OnSeekBarChangeListener createProgressListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads seekBar.getProgress() rather than the progress argument, so the direct
                // call from applySubtitleState behaves the same way. It then updates the preview
                // swatch, stores the hex colour in the model and rebuilds the subtitle.
                int color = colorAt(seekBar.getProgress());
                colorPreview.setBackground(VideoFontEditActivity.createRoundRectDrawable(5, 5, color));
                subtitleModel.color = colorHexAt(seekBar.getProgress());
                renderSubtitle(subtitleModel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The angle and scale are saved once when a drag starts, because each progress
                // change during the drag rebuilds the effect from the model.
                subtitleModel.rotation = activeMovable.getCurrentAngle();
                subtitleModel.scale = activeMovable.getCurrentScale();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Repeats the colour write and rebuild for the final position when the drag ends.
                subtitleModel.color = colorHexAt(seekBar.getProgress());
                int color = Color.parseColor(subtitleModel.color);
                colorPreview.setBackground(VideoFontEditActivity.createRoundRectDrawable(5, 5, color));
                renderSubtitle(subtitleModel);
            }
        };
    }

    private void setCompoundTopDrawable(Drawable drawable, TextView targetView) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first. The drawable goes into the left slot.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        targetView.setCompoundDrawables(drawable, null, null, null);
    }

    private void applyGradientProgress(SeekBar seekBar) {
        // Swaps the bar's progress drawable for the palette strip. ColorStripDrawable's own draw
        // paints the segments.
        ColorStripDrawable progressDrawable = new ColorStripDrawable();
        progressDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        progressDrawable.setShape(GradientDrawable.RECTANGLE);
        progressDrawable.setCornerRadius(5);
        seekBar.setProgressDrawable(progressDrawable);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Detaches the movable and adapter listeners before releasing them, so no callback can
        // reach the activity after this point.
        activeMovable = null;
        if (movableView != null) {
            movableView.setOnMovableOperationListener(null);
        }
        if (styleAdapter != null) {
            styleAdapter.setListener(null);
        }
        movableView.release();
        styleAdapter.release2();
        styleAdapter = null;
        movableView = null;
        colorSeekBar.setProgressDrawable(null);
        // Drops the pending delayed adapter refresh, which would otherwise run after the style
        // adapter has been released and cleared.
        handler.removeCallbacksAndMessages(null);
        itemDecoration = null;
        super.onDestroy();
    }

    /**
     * Draws the palette as a row of equal-width segments, one per colour, within the bar's bounds.
     */
    private class ColorStripDrawable extends GradientDrawable {
        int width;
        int height;
        RectF stripRect;
        Paint paint = new Paint();
        boolean measured = false;
        float segmentWidth = 0;

        private void initBounds() {
            // The bounds are measured once, on the first draw. segmentWidth comes from integer
            // division, so for example a width of 500 gives 500 / 24 = 20 px segments covering 480
            // px, and the last 20 px on the right stay unpainted.
            if (!measured) {
                stripRect = new RectF();
                Rect bounds = this.getBounds();
                this.width = bounds.width();
                this.height = bounds.height();
                stripRect.top = bounds.top;
                stripRect.bottom = bounds.bottom;
                stripRect.left = 0;
                segmentWidth = width / colorPalette.length;
                measured = true;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            initBounds();
            for (int i = 0; i < colorPalette.length; i++) {
                stripRect.left = segmentWidth * i;
                stripRect.right = stripRect.left + segmentWidth;
                paint.setColor(Color.parseColor(colorPalette[i]));
                // The first and last segments are drawn with 5 px rounded corners so the strip's
                // two ends look rounded. All segments in between are plain rectangles.
                if (i != 0 && i != colorPalette.length - 1) {
                    canvas.drawRect(stripRect, paint);
                } else {
                    canvas.drawRoundRect(stripRect, 5, 5, paint);
                }
            }
        }
    }

    /**
     * recyclerview item间距
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space = 0;
        private int firstLeft = 0;

        /**
         * Spacing is converted from dp once: 7 dp between items and 20 dp before the first one.
         */
        public SpaceItemDecoration() {
            this.space = ScreenUtils.dpToPx(7);
            this.firstLeft = ScreenUtils.dpToPx(20);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition,
                                   RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            // The first item gets 20 dp on its left and 7 dp on its right. Every other item gets 7
            // dp on each side, so neighbouring items end up 14 dp apart.
            if (itemPosition == 0) {
                outRect.left = firstLeft;
                outRect.right = space;
            } else {
                outRect.left = space;
                outRect.right = space;
            }
        }
    }

}
