/*
 * Binds the column-list screen's back text, list, column button, account text and change link into
 * the activity's fields. Three of them send clicks to one setClick method, which must tell them
 * apart by the view passed in. Their views are kept so unbind can remove the listeners after
 * clearing the target fields, and target is nulled last so that a second unbind throws.
 */
package com.solmedex.rrcc.mymovie.submission.treeview;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class ColumnListActivity_ViewBinding<T extends ColumnListActivity> implements Unbinder {
  protected T target;

  /**
   * One kept view per clickable control: the back text, the column button and the change link.
   */
  private View backView;
  private View columnView;
  private View changeView;

  /**
   * target is not declared final but is never reassigned, so the anonymous listeners below can
   * still capture it.
   */
  public ColumnListActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'setClick'");
    target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClick(p0);
      }
    });
    // lvColumn and tvAccount get no listener here, so unbind only nulls their fields.
    target.lvColumn = finder.findRequiredViewAsType(source, R.id.lv_column, "field 'lvColumn'", ListView.class);
    view = finder.findRequiredView(source, R.id.btn_column, "field 'btnColumn' and method 'setClick'");
    target.btnColumn = finder.castView(view, R.id.btn_column, "field 'btnColumn'", Button.class);
    columnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClick(p0);
      }
    });
    target.tvAccount = finder.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    view = finder.findRequiredView(source, R.id.tv_change, "field 'tvChange' and method 'setClick'");
    target.tvChange = finder.castView(view, R.id.tv_change, "field 'tvChange'", TextView.class);
    changeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBack = null;
    target.lvColumn = null;
    target.btnColumn = null;
    target.tvAccount = null;
    target.tvChange = null;

    backView.setOnClickListener(null);
    backView = null;
    columnView.setOnClickListener(null);
    columnView = null;
    changeView.setOnClickListener(null);
    changeView = null;

    this.target = null;
  }
}
