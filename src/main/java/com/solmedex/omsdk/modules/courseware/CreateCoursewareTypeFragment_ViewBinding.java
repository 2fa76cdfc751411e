package com.solmedex.omsdk.modules.courseware;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Wires six views of CreateCoursewareTypeFragment's source to its one onClick method: two begin
 * buttons, two question icons and two rows, for the direct and music modes. onClick receives the
 * tapped view, so it can tell them apart. None of the six is stored on the fragment; the binding
 * keeps each one so unbind can detach its listener. Each view gets its own debouncing listener,
 * and unbind may run only once.
 */
public class CreateCoursewareTypeFragment_ViewBinding<T extends CreateCoursewareTypeFragment> implements Unbinder {
  protected T fragment;

  private View directBeginButton;

  private View musicBeginButton;

  private View musicQuestionButton;

  private View directQuestionButton;

  private View directRow;

  private View musicRow;

  public CreateCoursewareTypeFragment_ViewBinding(final T fragment, Finder finder, Object source) {
    this.fragment = fragment;

    // findRequiredView throws IllegalStateException naming onClick when an id is absent, so the
    // source must hold all six ids.
    directBeginButton = finder.findRequiredView(source, R.id.bt_begin_direct, "method 'onClick'");
    // The debouncing listener ignores a tap on any debounced view that comes before the main
    // thread re-enables clicks after the last one, so a double tap calls onClick once.
    directBeginButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onClick(view);
      }
    });
    musicBeginButton = finder.findRequiredView(source, R.id.bt_begin_music, "method 'onClick'");
    musicBeginButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onClick(view);
      }
    });
    musicQuestionButton = finder.findRequiredView(source, R.id.iv_question_music, "method 'onClick'");
    musicQuestionButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onClick(view);
      }
    });
    directQuestionButton = finder.findRequiredView(source, R.id.iv_question_direct, "method 'onClick'");
    directQuestionButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onClick(view);
      }
    });
    directRow = finder.findRequiredView(source, R.id.rl_begin_direct, "method 'onClick'");
    directRow.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onClick(view);
      }
    });
    musicRow = finder.findRequiredView(source, R.id.rl_begin_music, "method 'onClick'");
    musicRow.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    T fragment = this.fragment;
    // The check comes before any clearing, so a repeated call throws with nothing touched.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    directBeginButton.setOnClickListener(null);
    directBeginButton = null;

    musicBeginButton.setOnClickListener(null);
    musicBeginButton = null;

    musicQuestionButton.setOnClickListener(null);
    musicQuestionButton = null;

    directQuestionButton.setOnClickListener(null);
    directQuestionButton = null;

    directRow.setOnClickListener(null);
    directRow = null;

    musicRow.setOnClickListener(null);
    musicRow = null;

    this.fragment = null;
  }
}
