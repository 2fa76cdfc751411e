/*
 * Edits the single text logo of a video draft. The draft and a screenshot path arrive as intent
 * extras, and the user picks one of four corners and one of three styles while the screenshot
 * shows a live preview. On completion the text is rendered into a PNG. Position, scale and timing
 * go into the logo model, and the draft is returned as the "data" result extra. The fields
 * location, logoStyle, logoColor and logoModel are written by the click listeners and read by the
 * done handler and generateLogoImage. initViews must run before initData, because initData writes
 * into the views it finds.
 */
package com.solmedex.omsdk.modules.logo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoLogoDraftModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.common.utils.LengthInputFilter;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.yytext.movable.MovableView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * LOGO编辑
 */

public class LogoEditActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_logo_edit;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Set in initView and used as the Context for image loading, dialogs and toasts.
     */
    private Context context;
    private DidianDraftModel draftModel;
    private VideoLogoDraftModel logoModel;
    private int location = 0;  //位置 0：左上；1：左下；2：右下；3：右上  ,默认左上角
    private int logoStyle = 0;  // LOGO样式   0：灰色；1：黑色；2：红色
    private int makeWay;  // 制作方式
    private String shotPath = "";   //视频截图路径
    private int totalDuration;   //视频总时长

    ImageView ivLogoLt;
    ImageView ivLogoLb;
    ImageView ivLogoRt;
    ImageView ivLogoRb;
    TextView tvStyleGray;
    TextView tvStyleBlack;
    TextView tvStyleRed;
    EditText etLogo;
    TextView tvPreview;
    private int logoColor;
    ImageView ivDel;
    View rlPreviewText;  //预览文字容器
    ImageView ivPreview;  //预览图

    int previewWidth;
    int previewHeight;

    @Override
    public void initView() {
        context = this;

        // The draft arrives as a serializable extra. Only the first entry of its logo list is
        // edited here.
        draftModel = (DidianDraftModel) getIntent().getSerializableExtra("draftData");
        shotPath = getIntent().getStringExtra("shotPath");

        if (draftModel != null && draftModel.logo.size() > 0) {
            logoModel = draftModel.logo.get(0);
        }

        // The total duration becomes the logo's end time when the user presses done.
        totalDuration = draftModel.getTotalVideoDuration();
        // Views must be bound first, since initData fills the text field, the selections and the
        // preview image.
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initViews() {
        ivLogoLb = (ImageView) findViewById(R.id.iv_logo_lb);
        ivLogoLt = (ImageView) findViewById(R.id.iv_logo_lt);
        ivLogoRb = (ImageView) findViewById(R.id.iv_logo_rb);
        ivLogoRt = (ImageView) findViewById(R.id.iv_logo_rt);
        tvStyleGray = (TextView) findViewById(R.id.tv_style_gray);
        tvStyleBlack = (TextView) findViewById(R.id.tv_style_black);
        tvStyleRed = (TextView) findViewById(R.id.tv_style_red);

        etLogo = (EditText) findViewById(R.id.et_logo);
        tvPreview = (TextView) findViewById(R.id.tv_preview);
        ivDel = (ImageView) findViewById(R.id.iv_del);
        rlPreviewText = findViewById(R.id.rl_preview_text);
        ivPreview = (ImageView) findViewById(R.id.iv_preview);

        flSubtitle = (MovableView) findViewById(R.id.fl_subtitle);

        ivLogoLb.setOnClickListener(locationClickListener);
        ivLogoLt.setOnClickListener(locationClickListener);
        ivLogoRb.setOnClickListener(locationClickListener);
        ivLogoRt.setOnClickListener(locationClickListener);

        tvStyleGray.setOnClickListener(styleClickListener);
        tvStyleBlack.setOnClickListener(styleClickListener);
        tvStyleRed.setOnClickListener(styleClickListener);

        etLogo.addTextChangedListener(textWatcher);

        findViewById(R.id.lly_exit).setOnClickListener(exitDoneClickListener);
        findViewById(R.id.tv_done).setOnClickListener(exitDoneClickListener);

        // Caps the input as LengthInputFilter counts it, at 16.
        etLogo.setFilters(new InputFilter[]{(new LengthInputFilter(16))});
        // The preview height comes from the layout and the width is derived at 16:9. For example,
        // height 360 gives width 640. The listener removes itself so that its own setLayoutParams
        // call does not make it run again on every layout pass.
        ivPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = ivPreview.getLayoutParams();
                int height = params.height;
                int width = height * 16 / 9;
                params.width = width;
                ivPreview.setLayoutParams(params);

                previewWidth = width;
                previewHeight = height;

                ivPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming clears every logo from the draft and returns it as RESULT_OK, so the
                // caller receives a draft with no logo.
                TipsDialog dialog = new TipsDialog(context, "温馨提示", "确定删除？", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        draftModel.logo.clear();
                        intent.putExtra("data", draftModel);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setFullScreen(true);
                dialog.show();
            }
        });
    }

    private void initData() {

        ImageLoader.loadImage(context, shotPath, ivPreview);

        // With no existing logo a fresh model is built. makeWay is still at its default 0 here,
        // because it is only assigned from an existing model.
        if (logoModel == null) {
            logoModel = new VideoLogoDraftModel();
            logoModel.makeWay = makeWay;
            logoModel.logoStyle = logoStyle;
            logoModel.text = "";
        } else {
            location = logoModel.location;
            makeWay = logoModel.makeWay;
            logoStyle = logoModel.logoStyle;
        }
        // Moves the preview text container to the saved or default corner before the text is
        // shown.
        selectLocation(location);
        // setText fires textWatcher, which copies the text into tvPreview, or shows the
        // placeholder "logologo" when it is empty.
        etLogo.setText(logoModel.text);
        // Puts the cursor at the end of the restored text.
        etLogo.setSelection(etLogo.getText().toString().length());

        // Also sets logoColor, which generateLogoImage later uses as the background fill.
        selectStyle(logoModel.logoStyle);

    }


    //监听点击的logo位置

    private View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps each corner button to the codes in the location field comment: 0 top-left, 1
            // bottom-left, 2 bottom-right, 3 top-right.
            if (v.getId() == R.id.iv_logo_lt) {
                location = 0;
            } else if (v.getId() == R.id.iv_logo_lb) {
                location = 1;
            } else if (v.getId() == R.id.iv_logo_rb) {
                location = 2;
            } else if (v.getId() == R.id.iv_logo_rt) {
                location = 3;
            }
            selectLocation(location);
        }
    };


    //重置位置选中Imageview
    private void resetLocationSelection() {
        ivLogoLb.setSelected(false);
        ivLogoLt.setSelected(false);
        ivLogoRb.setSelected(false);
        ivLogoRt.setSelected(false);
    }

    //重置Style选中TextView
    private void resetStyleSelection() {
        tvStyleGray.setSelected(false);
        tvStyleBlack.setSelected(false);
        tvStyleRed.setSelected(false);
    }

    // 选择LOGO位置
    private void selectLocation(int location) {
        // Clearing all four first leaves exactly one corner selected. A value outside 0 to 3
        // leaves none selected and keeps the old gravity.
        resetLocationSelection();
        // The cast assumes the preview text container sits inside a FrameLayout, so that gravity
        // pins it to a corner.
        FrameLayout.LayoutParams llParams = (FrameLayout.LayoutParams) rlPreviewText.getLayoutParams();
        switch (location) {
            case 0:
                ivLogoLt.setSelected(true);
                llParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 1:
                ivLogoLb.setSelected(true);
                llParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 2:
                ivLogoRb.setSelected(true);
                llParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 3:
                ivLogoRt.setSelected(true);
                llParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        rlPreviewText.setLayoutParams(llParams);
    }

    /**
     * 选择LOGO样式
     */
    private void selectStyle(int style) {
        // Besides the UI, this normalises logoStyle. Any unknown value falls back to style 0, with
        // the gray drawable and colour.
        resetStyleSelection();
        Drawable bg;
        switch (style) {
            case 0:
                logoStyle = 0;
                tvStyleGray.setSelected(true);
                bg = getResources().getDrawable(R.drawable.om_bg_tv_gray_none);
                logoColor = Color.parseColor("#1affffff");
                break;
            case 1:
                logoStyle = 1;
                tvStyleBlack.setSelected(true);
                bg = getResources().getDrawable(R.drawable.om_bg_tv_black_none);
                logoColor = Color.parseColor("#99000000");
                break;
            case 2:
                logoStyle = 2;
                tvStyleRed.setSelected(true);
                bg = getResources().getDrawable(R.drawable.om_bg_tv_red_none);
                logoColor = Color.parseColor("#99e60012");
                break;
            default:
                logoStyle = 0;
                tvStyleGray.setSelected(true);
                bg = getResources().getDrawable(R.drawable.om_bg_tv_gray_none);
                logoColor = Color.parseColor("#1affffff");
                break;
        }
        // Only the preview's background changes. The saved image gets its colour from logoColor
        // instead.
        tvPreview.setBackground(bg);
    }

    //监听点击的LOGO样式样式
    private View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click from any other view falls through to style 0.
            int style = 0;
            if (v.getId() == R.id.tv_style_gray) {
                style = 0;
            } else if (v.getId() == R.id.tv_style_black) {
                style = 1;
            } else if (v.getId() == R.id.tv_style_red) {
                style = 2;
            }
            selectStyle(style);
        }
    };

    // 输入框编辑监听器
    private TextWatcher textWatcher = new TextWatcher() {
        private int maxLength = 8;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // An empty field shows a placeholder, so the preview keeps a measurable size for the
            // position calculation on done.
            if (charSequence.length() == 0) {
                tvPreview.setText("logologo");
            } else {
                tvPreview.setText(charSequence.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private View.OnClickListener exitDoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.lly_exit) {
                finish();
            } else if (vId == R.id.tv_done) {
                // Blank or whitespace-only input is rejected before the model is touched.
                if ("".equals(etLogo.getText().toString().trim())) {
                    ToastUtils.showShortToast(context, "请输入logo文字");
                    return;
                }
                logoModel.makeWay = makeWay;
                logoModel.logoStyle = logoStyle;
                // Read from tvPreview, which at this point holds the same untrimmed text as the
                // field.
                logoModel.text = tvPreview.getText().toString();
                logoModel.start = "0";
                logoModel.end = totalDuration + "";
                logoModel.location = location;

                // Converts preview pixels into output units by the ratio 720 over the preview
                // height. For example, a height of 360 gives scale 2.0, stored halved as "1.0".
                float scale = 720.0F / ivPreview.getHeight();
                logoModel.scale = String.valueOf(scale / 2);

                int x;
                int y;
                // x and y are the centre of tvPreview when it sits in the chosen corner, inset by
                // its own padding. For example, at location 2 with a 640x360 preview, a 200x60
                // label and padding 10: x = 640-10-100 = 530 and y = 360-10-30 = 320.
                if (location == 0) {
                    //左上
                    x = tvPreview.getPaddingLeft() + tvPreview.getWidth() / 2;
                    y = tvPreview.getPaddingTop() + tvPreview.getHeight() / 2;
                } else if (location == 1) {
                    //左下
                    x = tvPreview.getPaddingLeft() + tvPreview.getWidth() / 2;
                    y = ivPreview.getHeight() - tvPreview.getPaddingBottom() - tvPreview.getHeight() / 2;
                } else if (location == 2) {
                    //右下
                    x = ivPreview.getWidth() - tvPreview.getPaddingRight() - tvPreview.getWidth() / 2;
                    y = ivPreview.getHeight() - tvPreview.getPaddingBottom() - tvPreview.getHeight() / 2;
                } else {
                    // 右上
                    x = ivPreview.getWidth() - tvPreview.getPaddingRight() - tvPreview.getWidth() / 2;
                    y = tvPreview.getPaddingTop() + tvPreview.getHeight() / 2;
                }

                // Continuing the example, scale 2.0 stores the position "1060.0,640.0".
                logoModel.position = x * scale + "," + y * scale;

                //文件生成失败
                if (!generateLogoImage(etLogo.getText().toString())) {
                    Toast.makeText(LogoEditActivity.this, "失败啦", Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.i("PosAdjust", "Logo after  model:" + logoModel);
                Intent intent = new Intent();

                // Any existing logos are replaced, so the draft holds only this one.
                draftModel.logo.clear();
                draftModel.logo.add(logoModel);
                intent.putExtra("data", draftModel);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };
    private MovableView flSubtitle;

    /**
     * Renders the text in white at size 70 on a rounded rectangle filled with logoColor. The
     * bitmap is 100 px high and as wide as the measured text plus 10, and the text starts at x 5
     * on baseline 76. It writes a PNG to FilePathManager.sLogoTempPath, replacing any earlier
     * file, then points logoModel.url at it and sets isFromSDcard. It returns false on any
     * exception and leaves the model unchanged. Empty text still yields a 10 px wide background.
     */
    public boolean generateLogoImage(String logo) {
        try {
            Paint textPaint = new Paint();
            int offset = 10;
            textPaint.setTextSize(70);
            textPaint.setColor(Color.WHITE);
            int width = measureTextWidth(textPaint, logo) + offset;
            Bitmap source = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));

            Paint textBackPaint = new Paint();//画笔
            textBackPaint.setColor(logoColor);

            RectF oval = new RectF();//背景矩形，覆盖整个图片
            oval.left = 0;
            oval.right = width;
            oval.top = 0;
            oval.bottom = 100;

            // The rectangle covers the whole bitmap, with corner radius 6.
            canvas.drawRoundRect(oval, 6, 6, textBackPaint);//绘制圆角矩形背景

            canvas.drawText(logo, 5, 76, textPaint);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            // 存储新合成的图片
            String fileName = FilePathManager.sLogoTempPath;
            System.out.println(fileName);
            // The stream is closed in the finally block even if compress or flush throws, and that
            // exception then reaches the outer catch.
            FileOutputStream out = new FileOutputStream(new File(fileName));
            try {
                source.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            logoModel.isFromSDcard = true;
            logoModel.url = fileName;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 测量并返回指定字符串的绘制长度（像素值）
     */
    public static int measureTextWidth(Paint paint, String text) {
        if (text == null || text.length() <= 0) {
            return 0;
        }
        int count = text.length();
        final float widths[] = new float[count];
        // Fills one width per char, so the array is sized to text.length().
        paint.getTextWidths(text, widths);
        int text_width = 0;
        for (int i = 0; i < count; ++i) {
            text_width += (int) Math.ceil(widths[i]);
        }
        return text_width;
    }
}
