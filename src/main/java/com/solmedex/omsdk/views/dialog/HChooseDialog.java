/*
 * Builds a dialog that holds a horizontal RecyclerView and a cancel icon. The Builder constructor
 * creates the dialog, inflates the layout, adds it as content at full width, and sets up a
 * horizontal layout manager with spacing. setListAdapter and setOnCancelClick configure the parts
 * and return the Builder for chaining. create returns the one dialog made in the constructor, so
 * every call on the same Builder yields the same instance.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;

/**
 * 横向列表dialog
 */
public class HChooseDialog extends Dialog {

    public HChooseDialog(@NonNull Context context) {
        super(context);
    }

    public HChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private HChooseDialog dialog;
        View mainView;
        RecyclerView rvList;

        public Builder(Context context, int resStyle) {
            dialog = new HChooseDialog(context, resStyle);
            mainView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.om_dialog_h_choose, null);
            // Added with match-parent width and wrap-content height, so the dialog is as tall as
            // its content.
            dialog.addContentView(mainView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            rvList = (RecyclerView)mainView.findViewById(R.id.rv_list);

            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvList.setLayoutManager(manager);
            // Each item is spaced by SpaceItemDecoration, defined below.
            rvList.addItemDecoration(new SpaceItemDecoration());
        }

        /**
         * Does not build anything new; it returns the dialog already made and configured by this
         * Builder.
         */
        public Dialog create(){
            return dialog;
        }

        public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

            private  int margin = 0;
            private int firstMarginLeft = 0;

            public SpaceItemDecoration(){
                // Both margins are converted from dp once, when the decoration is constructed.
                margin = ScreenUtils.dpToPx(7);
                firstMarginLeft = ScreenUtils.dpToPx(20);
            }

            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);

                // The first item gets the wider left inset and the normal right one. Every other
                // item gets dpToPx(7) on both sides, so two neighbours end up dpToPx(7) twice
                // apart.
                if(itemPosition == 0){
                    outRect.left = firstMarginLeft;
                    outRect.right = margin;
                }
                else{
                    outRect.left = margin;
                    outRect.right = margin;
                }
            }
        }

        public Builder setListAdapter(RecyclerView.Adapter adapter){
            rvList.setAdapter(adapter);
            return this;
        }

        /**
         * The listener is only attached to the icon; the dialog closes only if the caller's
         * listener dismisses it.
         */
        public Builder setOnCancelClick(View.OnClickListener listener){
            mainView.findViewById(R.id.iv_cancel).setOnClickListener(listener);
            return this;
        }
    }
}
