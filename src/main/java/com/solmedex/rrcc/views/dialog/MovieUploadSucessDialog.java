/*
 * Full-screen dialog that shows the movie upload success layout over a transparent window and
 * closes when its cancel image is tapped. ButterKnife binds the view first, then the window size
 * and background are set.
 */
package com.solmedex.rrcc.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.rrcc.R;

public class MovieUploadSucessDialog extends Dialog {
	@BindView(R.id.iv_cancel)
	ImageView ivCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_movie_upload_success);
		ButterKnife.bind(this);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT; //定义宽度
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		setTransparentBackground();
	}

	private void setTransparentBackground() {
		// A BitmapDrawable with no bitmap draws nothing, so everything outside the layout's own
		// views stays see-through.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	@OnClick({R.id.iv_cancel})
	void setClick(View view) {
		dismiss();
	}

	/**
	 * The only constructor. It is protected, so only this package or subclasses can create it.
	 */
	protected MovieUploadSucessDialog(Context context) {
		super(context);
	}
}
