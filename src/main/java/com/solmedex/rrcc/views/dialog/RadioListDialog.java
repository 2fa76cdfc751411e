/*
 * Full-screen dialog listing radio stations in a single column through RationAdapter, with a thin
 * grey line under each row. The station list and the IntValueListener passed to the constructor go
 * straight to the adapter when onCreate runs, so the list should be complete before the dialog is
 * shown. Both header buttons close the dialog, and the follow button also opens
 * AddRadioStationActivity for a result from the hosting activity.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.listener.IntValueListener;
import com.solmedex.rrcc.radiostation.AddRadioStationActivity;
import com.solmedex.rrcc.radiostation.adapter.RationAdapter;

import java.util.List;

public class RadioListDialog extends Dialog {
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.iv_follow)
    ImageView ivFollow;
    @BindView(R.id.rlv_radio)
    RecyclerView rlvRadio;

    /**
     * Must be an Activity for the follow button, which casts it to start an activity for a result.
     */
    private Context context;
    private List<RadioStationModel> radioList;
    private IntValueListener callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_radion_list);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; //定义宽度
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setupList();
    }

    public RadioListDialog(Context context, List<RadioStationModel> list, IntValueListener callback) {
        super(context);
        this.context = context;
        this.radioList = list;
        this.callback = callback;
    }

    private void setupList() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // A grid with a span count of 1 lays rows out like a plain vertical list.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 1);
        linearLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rlvRadio.setLayoutManager(linearLayoutManager);
        rlvRadio.setHasFixedSize(true);
        // The dialog never calls the listener itself; any use of it happens inside the adapter.
        RationAdapter rationAdapter = new RationAdapter(context, radioList, callback);
        rlvRadio.setAdapter(rationAdapter);
        // one-pixel divider below each item
        rlvRadio.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // The line spans the RecyclerView's width between its left and right padding, not
                // just the child's own width.
                int left = parent.getPaddingLeft();
                int right = parent.getMeasuredWidth() - parent.getPaddingRight();
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The line starts below the child's bottom margin and is one pixel tall. A
                    // child ending at 120 px with an 8 px margin gets a line from 128 to 129.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + 1;
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.parseColor("#cccccc"));
                    paint.setStyle(Paint.Style.FILL);
                    c.drawRect(left, top, right, bottom, paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves exactly one pixel under every item, so the drawn line gets its own
                // space instead of covering the next row.
                outRect.set(0, 0, 0, 1);
            }
        });
    }

    @OnClick({R.id.iv_cancel, R.id.iv_follow})
    void setClick(View view) {
        // Dismisses before acting, so both buttons close the dialog. Only follow goes on to start
        // AddRadioStationActivity with request code 199, and the result reaches the hosting
        // activity's onActivityResult.
        dismiss();
        switch (view.getId()) {
            case R.id.iv_follow:
                ((Activity) context).startActivityForResult(new Intent(context, AddRadioStationActivity.class), 199);
                break;
        }
    }
}
