/*
 * Screen for adding or viewing one reading item, in one of three modes kept in readingType: 0
 * shows the chooser for adding text, a picture or a PDF, 1 shows plain text as an editor or
 * read-only view, and 3 shows a PDF. initView picks the mode and loads content from the intent
 * extras, and the click handler later reads readingType, editable, textHistory and pdfHistory to
 * decide what to do. Saving writes the text file and a PNG thumbnail of the view under
 * FilePathManager.sReadingHistoryPath, then posts an ItemWrapper on EventBus and finishes. The
 * screen is registered with EventBus from initView until onDestroy, and it also finishes when a
 * type 102 or 104 event arrives, including ones it posts itself.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.history.PdfHistory;
import com.solmedex.omsdk.models.history.TextHistory;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.common.utils.LengthInputFilter;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import java.io.File;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioReadingEditActivity extends BaseActivity {

    @BindView(R2.id.et_edit_text)
    EditText etEditText;
    @BindView(R2.id.iv_menu)
    ImageView ivMenu;
    @BindView(R2.id.tv_title)
    TextView tvTitle;
    @BindView(R2.id.tv_right)
    TextView tvRight;
    @BindView(R2.id.view_add_reading)
    View viewAddReading;
    @BindView(R2.id.tv_add_text)
    TextView tvAddText;
    @BindView(R2.id.tv_add_picture)
    TextView tvAddPicture;
    @BindView(R2.id.tv_add_pdf)
    TextView tvAddPdf;
    @BindView(R2.id.iv_search)
    ImageView ivSearch;
    @BindView(R2.id.view_history)
    View viewHistory;

    /**
     * Set to this activity in initView; it is used for dialogs, intents and the decor view lookup.
     */
    private Context context;
    /**
     * Holds 0, 1 or 3 and is written only through updateViewsByType, so the mode and the visible
     * views stay in step.
     */
    private int readingType;
    /**
     * Stays "" for new text, so on back any non-empty input counts as a change; for history text
     * it holds the loaded file content.
     */
    private String fileContent = "";//文件原始内容

    /**
     * Non-null when opened from history or once new text is saved; when saving empty text it is
     * set back to null, so the posted event carries null.
     */
    TextHistory textHistory;
    PdfHistory pdfHistory;
    private String pdfPath = "";
    private String textPath = "";
    private String historyId = "";


    @BindView(R2.id.tv_text)
    TextView tvText;
    @BindView(R2.id.view_text)
    View viewText;
    @BindView(R2.id.view_pdf)
    RelativeLayout viewPdf;
    @BindView(R2.id.tv_progress)
    TextView tvProgress;
    @BindView(R2.id.seekBar)
    SeekBar seekBar;
    @BindView(R2.id.ll_pdf)
    LinearLayout llPdf;
    @BindView(R2.id.pdfView)
    PDFView pdfView;
    @BindView(R2.id.sv_text)
    ScrollView svText;


    private View decorView;
    /**
     * Only a text_history extra whose isEdit is false makes this false; it decides whether the
     * right button saves and whether back checks for unsaved edits.
     */
    private boolean editable = true;
    /**
     * A non-empty "from" extra makes the right button ask for confirmation in showExitFileDialog
     * instead of finishing at once.
     */
    private String fromSource = "";

    MDLoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_reading_edit;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void initView() {
        context = this;

        tvTitle.setText(R.string.edit);
        tvRight.setText(R.string.finish);

        loadingDialog = new MDLoadingDialog(this, "数据处理中");
        viewHistory.setVisibility(View.GONE);

        // With no extra the default 0 shows the add chooser; a pdf_data extra below can still
        // switch the mode to 3.
        readingType = getIntent().getIntExtra("type_reading", 0);
        updateViewsByType(readingType);

        // updateViewsByType has already run with editable still true, so this branch sets the
        // visibilities again itself for the read-only case.
        if (getIntent().getSerializableExtra("text_history") != null) {//从最近记录进入
            textHistory = (TextHistory) getIntent().getSerializableExtra("text_history");
            textPath = textHistory.getPath();
            editable = textHistory.isEdit();

            File file = new File(textPath);
            if (file.exists()) {
                // The loaded text becomes fileContent, the baseline that the back handler compares
                // the editor against.
                fileContent = EncodingUtils.getString(FileUtils.readFileText(file).getBytes(), "utf-8");
                if (textHistory.isEdit()) {
                    etEditText.setText(fileContent);
                    etEditText.setSelection(0);
                    etEditText.setVisibility(View.VISIBLE);
                    viewText.setVisibility(View.GONE);
                    tvText.setVisibility(View.GONE);
                    svText.setVisibility(View.GONE);
                } else {
                    tvText.setText(fileContent);
                    etEditText.setVisibility(View.GONE);
                    viewText.setVisibility(View.VISIBLE);
                    svText.setVisibility(View.VISIBLE);
                    tvText.setVisibility(View.VISIBLE);
                    tvRight.setText(getString(R.string.exit));
                    tvText.setVerticalScrollBarEnabled(true);
                    tvText.setSelected(true);
                }
            } else {
                // When the recorded file is gone, the screen falls back to the add chooser.
                updateViewsByType(0);
            }
        }

        if (getIntent().getStringExtra("idHistory") != null) {
            historyId = getIntent().getStringExtra("idHistory");
        }

        if (getIntent().getStringExtra("from") != null) {
            fromSource = getIntent().getStringExtra("from");
        }

        // This check runs after the text branch, so a pdf_data extra wins over the text mode and
        // sets the title and the exit label.
        if (getIntent().getSerializableExtra("pdf_data") != null) {
            updateViewsByType(3);
            pdfHistory = (PdfHistory) getIntent().getSerializableExtra("pdf_data");

            pdfPath = pdfHistory.getPath();
            tvTitle.setText(pdfHistory.getName());
            tvRight.setText(getString(R.string.exit));
            // The PDF reopens at its saved page index.
            loadPdf(pdfPath, pdfHistory.getLastPosition());
        }

        // Input is capped by a LengthInputFilter built with 1600.
        etEditText.setFilters(new InputFilter[]{new LengthInputFilter(1600)});

        // Matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        // Kept so that saving can hide the soft keyboard.
        decorView = ((Activity) context).getWindow().getDecorView();
    }

    @OnClick({R2.id.tv_right, R2.id.iv_menu, R2.id.tv_add_text, R2.id.tv_add_picture, R2.id.tv_add_pdf, R2.id.tv_pdf_read, R2.id.tv_text_read})
    public void onClick(View view) {
        // The right button's action depends on readingType and editable; in mode 0
        // updateViewsByType hides it.
        if (view.getId() == R.id.tv_right) {
            if (readingType == 1) {
                String nowTime = DateTimeUtils.getStringDate();
                if (editable) {

                    if (!TextUtils.isEmpty(etEditText.getText().toString())) {

                        ScreenUtils.hideKeyboard(decorView);

                        String thumbPath = "";
                        // Example: for UUID u the text goes to
                        // <sReadingHistoryPath>/u/text/<nowTime>.txt and the thumbnail to u.png in
                        // the same folder; the name is everything after the last slash, i.e.
                        // "<nowTime>.txt".
                        if (textHistory == null) {//新建的文本阅读
                            textHistory = new TextHistory();

                            historyId = UUID.randomUUID().toString();
                            textPath = FilePathManager.sReadingHistoryPath + "/" + historyId + "/text/" + nowTime + ".txt";
                            textHistory.setPath(textPath);
                            textHistory.setName(textPath.substring(textPath.lastIndexOf("/") + 1, textPath.length()));
                            textHistory.setEdit(true);
                            textHistory.setId(historyId);

                            thumbPath = FilePathManager.sReadingHistoryPath + "/" + historyId + "/text/" + historyId + ".png";
                            textHistory.setThumbnail(thumbPath);
                        } else {
                            textPath = textHistory.getPath();
                            thumbPath = textHistory.getThumbnail();
                        }

                        // An old file at the path is removed before writing; when there is none,
                        // the parent folder is created if absent so both the thumbnail and the
                        // text can be written there.
                        File file = new File(textPath);
                        File sFile = new File(file.getParent());

                        if (file.exists()) {
                            file.delete();
                        } else {
                            if (!sFile.exists()) {
                                sFile.mkdirs();
                            }
                        }

                        etEditText.setCursorVisible(false); //去除编辑框里的光标
                        //同时将图片保存，方便列表预览
                        saveViewAsImage(etEditText, thumbPath);

                        // Literal two-character "\n" sequences become real line breaks; for
                        // example the 4 characters a\nb become a, newline, b.
                        String textContent = etEditText.getText().toString().replace("\\n", "\n");
                        FileUtils.appendLine(textHistory.getPath(), textContent);
                    } else {
                        textHistory = null;
                    }

                    // Posted whether or not anything was saved; this activity's own onEvent also
                    // receives type 102 and finishes.
                    EventBus.getDefault().post(new ItemWrapper(102, textHistory));

                } else {
                    // Read-only text opened with a "from" source asks before leaving; the dialog
                    // posts the null event itself.
                    if (!TextUtils.isEmpty(fromSource)) {
                        showExitFileDialog();
                        return;
                    }

                    EventBus.getDefault().post(new ItemWrapper(102, null));
                }
            } else if (readingType == 3) {
                if (!TextUtils.isEmpty(fromSource)) {
                    showExitFileDialog();
                    return;
                }

                EventBus.getDefault().post(new ItemWrapper(104, null));
            }

            // Reached in modes 1 and 3 unless a confirmation dialog took over above.
            finish();

        } else if (view.getId() == R.id.tv_add_text) {
            updateViewsByType(1);

        } else if (view.getId() == R.id.tv_add_picture) {
            // Picture picking is handed to PhotoPickActivity, tagged "audio_reading", and this
            // screen closes.
            Intent intent = new Intent(context, PhotoPickActivity.class);

            intent.putExtra("pic_user", "audio_reading");
            startActivity(intent);

            finish();

        } else if (view.getId() == R.id.tv_add_pdf) {
            // This screen stays open underneath the file picker.
            startActivity(new Intent(context, AudioReadingFileActivity.class));

        } else if (view.getId() == R.id.iv_menu) {
            // Only editable text is checked; any difference from fileContent asks before
            // discarding, while read-only and PDF modes close directly.
            if (editable) {
                if (!fileContent.equals(etEditText.getText().toString())) {
                    showDiscardDialog();
                    return;
                }
            }

            finish();

        } else if (view.getId() == R.id.tv_pdf_read) {
            // The current page is stored so that the next loadPdf resumes there;
            // AudioReadingFileActivity also finishes on 104 events.
            pdfHistory.setPath(pdfPath);
            pdfHistory.setLastPosition(pdfView.getCurrentPage());

            EventBus.getDefault().post(new ItemWrapper(104, pdfHistory));
            finish();

        } else if (view.getId() == R.id.tv_text_read) {

            // Reuses the history's own id and thumbnail path, so the new image replaces the
            // earlier preview.
            historyId = textHistory.getId();
            String thumbPath = textHistory.getThumbnail();

            // The scrollbar is turned off before capture so it does not appear in the thumbnail.
            svText.setVerticalScrollBarEnabled(false);
            saveViewAsImage(svText, thumbPath);

            EventBus.getDefault().post(new ItemWrapper(102, textHistory));
            EventBus.getDefault().post(new ItemWrapper(113, pdfHistory));

            finish();
        }

    }

    /**
     * The field is stored before any view changes, and case 1 reads editable, so editable must
     * already be final when mode 1 is chosen; values other than 0, 1 and 3 only update the field.
     */
    private void updateViewsByType(int readingType) {
        this.readingType = readingType;
        switch (readingType) {
            case 0://首页
                etEditText.setVisibility(View.GONE);
                viewAddReading.setVisibility(View.VISIBLE);
                tvRight.setVisibility(View.GONE);
                break;
            case 1://文字编辑
                if (editable) {
                    etEditText.setVisibility(View.VISIBLE);
                    viewText.setVisibility(View.GONE);
                    tvText.setVisibility(View.GONE);
                    svText.setVisibility(View.GONE);
                } else {
                    etEditText.setVisibility(View.GONE);
                    viewText.setVisibility(View.VISIBLE);
                    svText.setVisibility(View.VISIBLE);
                    tvText.setVisibility(View.VISIBLE);
                }
                viewAddReading.setVisibility(View.GONE);
                tvRight.setVisibility(View.VISIBLE);
                break;

            case 3://文件阅读
                etEditText.setVisibility(View.GONE);
                viewAddReading.setVisibility(View.GONE);
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText("删除");
                viewPdf.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 编辑内容放弃
     */
    private void showDiscardDialog() {
        // Confirming closes the screen without saving or posting anything; cancelling keeps the
        // edits open.
        TipsDialog discardDialog = new TipsDialog(context, getString(R.string.warm_tips), "是否放弃当前编辑的内容？", new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        discardDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same handler as the menu icon, so it gets the
        // unsaved-change check; returning true stops the default back action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(ivMenu);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any 102 or 104 event closes this screen, whether it comes from here or from another screen.
     */
    @Subscribe
    public void onEvent(ItemWrapper itemWrapper) {
        int eventType = itemWrapper.getType();
        if (eventType == 102 || eventType == 104){
            finish();
        }
    }

    /**
     * Shows the loading dialog until the PDF either finishes loading or fails to load.
     */
    private void loadPdf(String path, final int lastPosition) {
        pdfPath = path;
        loadingDialog.show();

        pdfView.fromFile(new File(path))
                .enableSwipe(true)
                .swipeHorizontal(true)
                .enableDoubletap(true)
                .enableAnnotationRendering(true)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int i, int i1) {
                        // The library's page index starts at 0 while the label and SeekBar start
                        // at 1; for example, index 2 of 10 pages shows "3/10" and sets progress 3.
                        tvProgress.setText((i + 1) + "/" + seekBar.getMax());
                        seekBar.setProgress((i + 1));
                    }
                })
                .onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int i) {
                        // The callback argument becomes the SeekBar maximum; the first label uses
                        // lastPosition because no page change may have been reported yet.
                        seekBar.setMax(i);
                        tvProgress.setText((lastPosition + 1) + "/" + seekBar.getMax());
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int i) {
                        // Jumps to the saved page only after loading completes, then closes the
                        // dialog.
                        pdfView.jumpTo(lastPosition, false);
                        loadingDialog.dismiss();
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        loadingDialog.dismiss();
                        ToastUtils.showShortToast(context, "加载失败");
                    }
                })
                .load();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking applies only when the drag ends; progress 3 jumps to page index 2.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tvProgress.setText(seekBar.getProgress() + "/" + seekBar.getMax());
                pdfView.jumpTo(seekBar.getProgress() - 1, false);
            }
        });
    }

    /**
     * Takes the view's drawing cache as a bitmap and writes it to thumbPath with
     * CommonUtils.saveBitmap, so the image shows what is on screen at call time.
     */
    private void saveViewAsImage(View viewImg, String thumbPath) {
        viewImg.buildDrawingCache();
        viewImg.setDrawingCacheEnabled(true);
        Bitmap bitmap = viewImg.getDrawingCache();

        CommonUtils.saveBitmap(bitmap, thumbPath);
    }

    /**
     * 是否退出文件录音
     */
    private void showExitFileDialog() {
        // Confirming posts a null event, 104 in PDF mode and 102 otherwise, before finishing, so
        // listeners still learn that the screen was left.
        TipsDialog exitDialog = new TipsDialog(context, getString(R.string.warm_tips), "是否确定退出文件录音？", new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                if (readingType == 3){
                    EventBus.getDefault().post(new ItemWrapper(104, null));
                } else {
                    EventBus.getDefault().post(new ItemWrapper(102, null));
                }
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        exitDialog.show();
    }

}
