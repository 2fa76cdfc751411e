/*
 * Connects an audio-reading edit layout to the target activity. The constructor looks up each view
 * through finder on source and stores it in a field of the activity. Seven of these views also get
 * debounced listeners that forward to the activity's single onClick(View). Those seven are kept in
 * private fields here as well, because unbind() first nulls the activity's fields and still needs
 * a handle afterwards to remove each listener. After unbind() the binding is spent and cannot be
 * rebound.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.github.barteksc.pdfviewer.PDFView;
import com.solmedex.omsdk.R;

/**
 * Binds AudioReadingEditActivity's views and routes all listed clicks to target.onClick(View),
 * which must tell them apart by view id. Every id is required, and a missing one or a wrong class
 * throws during construction.
 */
public class AudioReadingEditActivity_ViewBinding<T extends AudioReadingEditActivity> implements Unbinder {
  /**
   * Null only after unbind(), which is what the guard at the top of unbind() tests.
   */
  protected T target;

  /**
   * Raw references to the click targets; they outlive the activity's typed fields during unbind()
   * so setOnClickListener(null) can still reach each view.
   */
  private View ivMenuView;

  private View tvRightView;

  private View tvAddTextView;

  private View tvAddPictureView;

  private View tvAddPdfView;

  private View tvPdfReadView;

  private View tvTextReadView;

  /**
   * Each clickable view is fetched once with findRequiredView and cast separately with castView,
   * so the same View serves both the typed field and the listener. The description string names
   * both uses, so a missing id reports which field and handler wanted it.
   */
  public AudioReadingEditActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    // The listener passes the clicked view straight through, so onClick receives this same
    // ImageView and tells it apart from the other six by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // ivSearch is bound as a field only and gets no click listener here.
    target.ivSearch = finder.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    // tv_right goes through the same lookup, cast, store and listen steps; a view that is not a
    // TextView fails in castView after the lookup itself has succeeded.
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_text, "field 'tvAddText' and method 'onClick'");
    target.tvAddText = finder.castView(view, R.id.tv_add_text, "field 'tvAddText'", TextView.class);
    tvAddTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_picture, "field 'tvAddPicture' and method 'onClick'");
    target.tvAddPicture = finder.castView(view, R.id.tv_add_picture, "field 'tvAddPicture'", TextView.class);
    tvAddPictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_pdf, "field 'tvAddPdf' and method 'onClick'");
    target.tvAddPdf = finder.castView(view, R.id.tv_add_pdf, "field 'tvAddPdf'", TextView.class);
    tvAddPdfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etEditText = finder.findRequiredViewAsType(source, R.id.et_edit_text, "field 'etEditText'", EditText.class);
    // viewAddReading, viewHistory and viewText are looked up without a class, so any View under
    // these ids is accepted and no cast can fail for them.
    target.viewAddReading = finder.findRequiredView(source, R.id.view_add_reading, "field 'viewAddReading'");
    // viewPdf and llPdf are checked against concrete layout classes, so changing either
    // container's type in the layout makes construction throw.
    target.viewPdf = finder.findRequiredViewAsType(source, R.id.view_pdf, "field 'viewPdf'", RelativeLayout.class);
    target.llPdf = finder.findRequiredViewAsType(source, R.id.ll_pdf, "field 'llPdf'", LinearLayout.class);
    // view_history is a field only on this screen, with no click listener. On the recording screen
    // it is click-only.
    target.viewHistory = finder.findRequiredView(source, R.id.view_history, "field 'viewHistory'");
    target.seekBar = finder.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    // tvProgress is a plain TextView here, while the recording screen binds the same id as a
    // Chronometer.
    target.tvProgress = finder.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.tvText = finder.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    target.viewText = finder.findRequiredView(source, R.id.view_text, "field 'viewText'");
    target.svText = finder.findRequiredViewAsType(source, R.id.sv_text, "field 'svText'", ScrollView.class);
    // The element under pdfView must be the pdfviewer library's PDFView or a subclass of it.
    target.pdfView = finder.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
    // tv_pdf_read and tv_text_read get listeners but no target field. tvPdfReadView and
    // tvTextReadView are the only references held to them.
    view = finder.findRequiredView(source, R.id.tv_pdf_read, "method 'onClick'");
    tvPdfReadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_text_read, "method 'onClick'");
    tvTextReadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Throws IllegalStateException if called again. Target fields are cleared first, then the
   * listeners (which capture target), then this.target itself.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are cleared in binding order; those without listeners, such as ivSearch and seekBar,
    // need nothing more than this.
    target.ivMenu = null;
    target.tvTitle = null;
    target.ivSearch = null;
    target.tvRight = null;
    target.tvAddText = null;
    target.tvAddPicture = null;
    target.tvAddPdf = null;
    target.etEditText = null;
    target.viewAddReading = null;
    target.viewPdf = null;
    target.llPdf = null;
    target.viewHistory = null;
    target.seekBar = null;
    target.tvProgress = null;
    target.tvText = null;
    target.viewText = null;
    target.svText = null;
    target.pdfView = null;

    // Listeners are detached through the private references, since the typed fields were nulled
    // above and tv_pdf_read and tv_text_read never had a typed field.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
    tvAddTextView.setOnClickListener(null);
    tvAddTextView = null;
    tvAddPictureView.setOnClickListener(null);
    tvAddPictureView = null;
    tvAddPdfView.setOnClickListener(null);
    tvAddPdfView = null;
    tvPdfReadView.setOnClickListener(null);
    tvPdfReadView = null;
    tvTextReadView.setOnClickListener(null);
    tvTextReadView = null;

    // Once this runs, the binding holds no reference to the activity or to any of its views.
    this.target = null;
  }
}
