/*
 * Composes a post of text plus camera shots, album picks or one recorded video, and keeps it as a
 * draft through the ReleaseDraft presenter. The presenter owns the list of draft items: the grid
 * adapter, the drag callback and the image viewer's indexes all read that one live list, so every
 * change to it must be followed by an adapter notify. The presenter calls back through the
 * ReleaseView methods: updateChooseItems rebuilds the action buttons, setContentText restores
 * text, and onDataChanged or showError end a publish. Publishing runs on a background thread, and
 * the sending flag blocks repeat taps until it is cancelled or fails.
 */
package com.solmedex.omsdk.modules.social.community;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmedex.common.base.BaseActivity;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.media.camera.SystemCameraCacheActivity;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.albummovie.event.PlayerOperationEvent;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.social.community.view.ImageShowView;
import com.solmedex.omsdk.modules.social.community.view.PortraitVideoView;
import com.solmedex.omsdk.modules.social.community.view.ReleaseView;
import com.solmedex.omsdk.modules.social.community.presenter.ReleaseDraft;
import com.solmedex.omsdk.modules.social.community.presenter.ReleaseDraft.DraftItem;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.KeyBoardUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.RecyclerItemClickListener;
import com.solmedex.omsdk.views.TitleBar;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReleaseDStateActivity extends BaseActivity implements View.OnClickListener,
	ReleaseView {

    /**
     * Opens the screen with no extras; any earlier content comes back through restoreDraft in
     * initViews.
     */
    public static void start2(Activity activity) {
        Intent i = new Intent(activity, ReleaseDStateActivity.class);
        activity.startActivity(i);
    }

    TextView dayView;
    TextView yearMonthView;
    TextView dayMsgView;
    EditText infoEdit;
    RecyclerView chooseRecycler;
    TextView pictureView;
    TextView videoView;
    TextView albumView;
    TextView productsView;
    ImageShowView showViewController;
    LinearLayout buttonLayout;
    PortraitVideoView videoPlayerController;
    PhotoAdapter photoAdapter;
    ItemTouchHelper itemTouchHelper;

    TitleBar titleBar;

    ReleaseDraft presenter;
    /**
     * Target file of the pending camera capture, read back in onActivityResult; a second capture
     * started before the result arrives overwrites it.
     */
    private String tempPhotoPath;
    /**
     * Set when publishing starts and cleared only by the loading dialog's cancel listener or by
     * showError; on success the activity finishes instead.
     */
    private boolean sending = false;
    /**
     * When true, back exits at once without asking whether to keep the draft.
     */
    boolean keepEdit = false;
    /**
     * Only when true does updateChooseItems change the products button's visibility, though the
     * button is still re-added to buttonLayout.
     */
    boolean productsEnabled = false;

    @Override
    public int getLayoutId() {
	return R.layout.activity_release_dstate;
    }

    @Override
    public void initView() {
	// The presenter must exist before initViews, because restoreDraft and the adapter's item count
	// both go through it.
	presenter = new ReleaseDraft(this);
	initViews();
    }

    private void initViews() {
	dayView = (TextView) findViewById(R.id.tv_day);
	yearMonthView = (TextView) findViewById(R.id.tv_year_month);
	dayMsgView = (TextView) findViewById(R.id.tv_day_msg);
	infoEdit = (EditText) findViewById(R.id.et_info);
	chooseRecycler = (RecyclerView) findViewById(R.id.rv_choose_items);
	pictureView = (TextView) findViewById(R.id.tv_picture);
	videoView = (TextView) findViewById(R.id.tv_video);
	albumView = (TextView) findViewById(R.id.tv_album);
	productsView = (TextView) findViewById(R.id.tv_products);

	// The viewer keeps its own list of image urls, and show2 and removeImage address it by the
	// positions of the presenter's items.
	showViewController = new ImageShowView((ViewGroup) findViewById(R.id.rl_show_view), this);
	videoPlayerController = new PortraitVideoView(
		(ViewGroup) findViewById(R.id.video_player_container),
		this);

	buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);

	photoAdapter = new PhotoAdapter();
	// Grid of three columns.
	GridLayoutManager manager = new GridLayoutManager(this, 3);
	chooseRecycler.setLayoutManager(manager);
	chooseRecycler.setAdapter(photoAdapter);

	// Drags only: touchCallback turns off long-press dragging, so drags start from
	// onItemLongPress.
	itemTouchHelper = new ItemTouchHelper(touchCallback);
	itemTouchHelper.attachToRecyclerView(chooseRecycler);

	chooseRecycler.addOnItemTouchListener(new RecyclerItemClickListener(chooseRecycler) {
			@Override
			public void onItemClick(RecyclerView.ViewHolder vh) {
			    Log.i("RVItem", "onItemClick");
			    PhotoViewHolder holder = (PhotoViewHolder) vh;
				DraftItem item = holder.item;
	    		// Hides the keyboard before the video player or the image viewer opens.
	    		KeyBoardUtils.closeKeybord(infoEdit, ReleaseDStateActivity.this);
				if (item.isVideo()) {
				    videoPlayerController.playVideo(item.url);
				} else {
				    showViewController.show2(presenter.indexOfItem(item));
				}
			}

			@Override
			public void onItemDelClick(RecyclerView.ViewHolder vh) {
			    Log.i("RVItem", "onItemDelClick");
			    PhotoViewHolder holder = (PhotoViewHolder) vh;
				DraftItem item = holder.item;
				// removeItem returns the removed position, and for an image the viewer drops the
				// entry at that same position.
				int index =presenter.removeItem(item);
			    if (!item.isVideo()) {
				    showViewController.removeImage(index);
				}
			}

			@Override
			public void onItemLongPress(RecyclerView.ViewHolder vh) {
			    // A holder whose position equals the item count is never dragged; onMove makes the
			    // same check for targets.
			    if (vh.getAdapterPosition() == presenter.getItems().size()) {
			    	return;
			    }
			    itemTouchHelper.startDrag(vh);   //the drag method
			    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			    // A 70 ms vibration signals that the drag has started.
			    vib.vibrate(70);
			}
	    });

	titleBar = new TitleBar.Builder()
		.setHead(findViewById(R.id.om_head))
		.setTitle("发布")
		.setRightText("发布动态")
		.setListener(new TitleBar.Listener() {
			@Override
			public void onBack() {
			    onBackPressed();
			}

			@Override
			public void onRightClick() {
			    // Ignores taps while a publish is in progress.
			    if (sending) {
				ToastUtils.showShortToast(getContext(), "正在发送...");
				return;
			    }
			    sending = true;
			    TalkingDataConstants.onEvent(context, AGENT_NAME, "右上角发布按钮");
			    LoadingDialogManager.getInstance().show(ReleaseDStateActivity.this, "正在发送");
			    // Cancelling the loading dialog asks the presenter to stop the release and clears
			    // sending so the user can publish again.
			    LoadingDialogManager.getInstance().setOnCancelListener(
				    new DialogInterface.OnCancelListener() {
					   @Override
					   public void onCancel(DialogInterface dialog) {
					       presenter.cancelRelease();
					       sending = false;
					   }
				});
			    // Runs publish off the UI thread; the outcome returns through onDataChanged or
			    // showError.
			    new Thread(new Runnable() {
				public void run() {
				    // Trailing whitespace is cut from the text, and the presenter's own live item
				    // list is passed back to it.
				    presenter.publish(trimTrailing(infoEdit.getText().toString()),
					    presenter.getItems());
				}
			   }).start();
			}
		})
		.build();

	// For a value of three dash-separated parts A-B-C, the day view shows C and the year-month
	// view shows "B.A"; with any other part count both views keep their layout text.
	String dateOnly = DateTimeUtils.getStringDateWithoutTime();
	if (dateOnly != null) {
	    String[] affs = dateOnly.split("-");
	    if (affs != null && affs.length == 3) {
		dayView.setText(affs[2]);
		yearMonthView.setText(affs[1] + "." + affs[0]);
	    }
	} else {
	    LogUtil.e("DStateActivity", "get date error error!");
	}

	pictureView.setOnClickListener(this);
	videoView.setOnClickListener(this);
	albumView.setOnClickListener(this);
	productsView.setOnClickListener(this);
	findViewById(R.id.iv_close_showview).setOnClickListener(this);

	// The watcher is attached only after the draft is restored, so the closing refreshSaveState
	// call sets the publish button for the restored content.
	presenter.restoreDraft();
	infoEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			    // Each edit re-checks whether publishing should be enabled.
			    refreshSaveState();
			}
	    });
	refreshSaveState();
    }

    /**
     * Removes only trailing characters at or below the space character, control characters
     * included. For example, "hi \n" has end move from 4 to 2 and returns "hi"; an all-blank
     * string returns ""; with nothing to trim the same string is returned.
     */
    String trimTrailing(String str) {
	int end = str.length();
	while (end > 0 && str.charAt(end - 1) <= ' ') {
	    end--;
	}
	return (end < str.length()) ? str.substring(0, end) : str;
    }

    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
	    @Override
	    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		int dragFlags;
		int swipeFlags;
		// Both branches give the same flags: drag in all four directions and no swipe.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
		   dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		   swipeFlags = 0;
		} else {
		   dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		   swipeFlags = 0;
		}
		return makeMovementFlags(dragFlags, swipeFlags);
	    }

	    @Override
	    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		int fromPosition = viewHolder.getAdapterPosition();
		int toPosition = target.getAdapterPosition();
		List<DraftItem> items = presenter.getItems();

		// Refuses a move onto the position equal to the list size.
		if (toPosition == items.size()) {
		    return false;
		}

		// Moves the item by swapping neighbours one step at a time. For example, moving from 1 to
		// 4 swaps (1,2), (2,3) and (3,4), so the item lands at 4 and the old items 2 to 4 each
		// shift down one, which matches notifyItemMoved.
		if (fromPosition < toPosition) {
		    for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(presenter.getItems(), i, i + 1);
		    }
		} else {
		    for (int i = fromPosition; i > toPosition; i--) {
		        Collections.swap(presenter.getItems(), i, i - 1);
		    }
		}
		photoAdapter.notifyItemMoved(fromPosition, toPosition);
		// Posts a player event on the default EventBus after each step of the move.
		EventBus.getDefault().post(new PlayerOperationEvent(PlayerOperationEvent.START_ONE_FRAME_EVENT));
		return true;
	    }

	    @Override
	    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	    }

	    @Override
	    public boolean isLongPressDragEnabled() {
	    // Returns false so that only onItemLongPress can start a drag.
	    return false;
	    }

	    @Override
	    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// Turns the dragged item light grey; clearView restores it.
		if (actionState!=ItemTouchHelper.ACTION_STATE_IDLE) {
		    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
		}
		super.onSelectedChanged(viewHolder, actionState);
	    }

	    @Override
	    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		// Resets the background to colour 0 and rebinds every holder so each one's item matches
		// the reordered list.
		viewHolder.itemView.setBackgroundColor(0);
		photoAdapter.notifyDataSetChanged();
	    }

	};

    @Override
    public void onBackPressed() {
	// Back is handled in order: first the video player if it consumes it, then the open image
	// viewer, and only then the draft prompt.
	if (!videoPlayerController.handleBack()) {
	    if (showViewController.isShowing()) {
			showViewController.hide();
	    } else {
			if (keepEdit) {
				super.onBackPressed();
			} else {
				final String content = infoEdit.getEditableText().toString();
				// The presenter decides from the current text whether there is anything worth
				// keeping.
				if (presenter.isEmptyDraft(content)) {
					super.onBackPressed();
				} else {
					TipsDialog dialog = new TipsDialog(ReleaseDStateActivity.this, "温馨提示",
														"保留此次编辑?", new TipsDialog.TipsDialogListener() {

							@Override
							public void onConfirm() {
								// Keeping hands the text to presenter.init; the activity is not
								// finished here.
								presenter.init(content);
							}

							@Override
							public void onCancel() {
								// Not keeping deletes the draft file and closes the screen.
								presenter.deleteDraftFile();
								finish();
							}
						});
					dialog.setConfirmBtnText("保留");
					dialog.setCancenBtnText("不保留");
					dialog.show();
				}
			}

	    }
	}
    }

    @Override
    public void onPause() {
	super.onPause();
	// Guards against the controller not having been created yet.
	if (videoPlayerController != null) {
	    videoPlayerController.pause();
	}
     }

    @Override
    public void onDestroy() {
	super.onDestroy();
	if (videoPlayerController != null) {
	    videoPlayerController.release();
	}
    }

    private static final String AGENT_NAME = "发布动态";

    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.tv_picture) {
	    TalkingDataConstants.onEvent(context, AGENT_NAME, "拍照按钮");
	    // The photo goes to a generated .png name under the temp path, and that path is kept for
	    // the result.
	    tempPhotoPath = FilePathManager.getTempPath() + File.separator + FileNameUtil.generateName() + ".png";
	    SystemCameraCacheActivity.startForResult(this, true, tempPhotoPath, RC_TAKE_PICTURE);

	} else if (v.getId() == R.id.tv_video) {
		// The 30-second hint appears once: any non-empty value stored under this key in the
		// "cache" store suppresses it.
		if (TextUtils.isEmpty(SpUtils.readData(this, "cache", "is_first_take_video_use_system"))) {
			showToast("视频录制最长30秒");
			SpUtils.writeData(this, "cache", "is_first_take_video_use_system", "1");
		}
		TalkingDataConstants.onEvent(context, AGENT_NAME, "录像按钮");
		tempPhotoPath = FilePathManager.getTempPath() + File.separator + FileNameUtil.generateName() + ".mp4";
		SystemCameraCacheActivity.startForResult(this, false, tempPhotoPath, RC_TAKE_VIDEO);

	} else if (v.getId() == R.id.tv_album) {
		TalkingDataConstants.onEvent(context, AGENT_NAME, "本机相册按钮");
		Intent intent = new Intent(this, PhotoPickActivity.class);
		intent.putExtra("from","ReleaseDStateActivity");
		// 相机入口开放:值为true则开放相机入口,为false则关闭相机入口
		intent.putExtra("isNeedCamera", false);
		// 可选数量为9减去已有数量
		intent.putExtra("count", MAX_CHOOSE_COUNT - presenter.getItems().size());
		// The picker may return as many items as the nine-item cap leaves free; for example, with
		// 4 items present it is asked for 5.
		startActivityForResult(intent, PHOTO_REQUEST);

	} else if (v.getId() == R.id.tv_products) {

	} else if (v.getId() == R.id.iv_close_showview) {
	    showViewController.hide();
	}
    }

    private final static int MAX_CHOOSE_COUNT = 9;
    private final static int RC_TAKE_PICTURE = 876;
    /**
     * One above RC_TAKE_PICTURE, so the two capture results stay apart.
     */
    private final static int RC_TAKE_VIDEO = RC_TAKE_PICTURE + 1;
    private final static int PHOTO_REQUEST = 2033;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	super.onActivityResult(requestCode, resultCode, intent);
	// Any result other than RESULT_OK leaves the draft unchanged.
	if (resultCode == Activity.RESULT_OK) {
	    chooseRecycler.setVisibility(View.VISIBLE);
	    if (requestCode == RC_TAKE_PICTURE) {
		// Each image is added to the presenter and to the viewer in the same order so their
		// positions stay aligned.
		presenter.addImage(tempPhotoPath);
		showViewController.addImage(tempPhotoPath);
		photoAdapter.notifyDataSetChanged();

	    } else if (requestCode == RC_TAKE_VIDEO) {
		// A video goes only into the presenter, not into the image viewer.
		presenter.addVideo(tempPhotoPath);
		photoAdapter.notifyDataSetChanged();

	    } else if (requestCode == PHOTO_REQUEST) {
	         if(intent == null){
				return;
			 }
			 // 获取图片选择返回的数据
			 Serializable he = intent.getSerializableExtra("data");
			 if(he!=null){
				 List<Photo> photos = new ArrayList<>();
				 // The extra is cast unchecked to a collection of Photo, and each path is added to
				 // both lists in order.
				 photos.addAll((Collection<? extends Photo>) intent.getSerializableExtra("data"));
				 for (int i = 0; i < photos.size(); i++) {
				 	presenter.addImage(photos.get(i).getPath());
				 	showViewController.addImage(photos.get(i).getPath());

				 }
				 photoAdapter.notifyDataSetChanged();
		 	 }

	    }
	}
    }

    private void refreshSaveState() {
	// Publishing is enabled when there is at least one item or any text.
	if (presenter.getItems().isEmpty() && infoEdit.getText().length() == 0) {
	    titleBar.setRightEnabled(false);
	} else {
	    titleBar.setRightEnabled(true);
	}
    }

    @Override
    public void updateChooseItems(int count, int type) {
	// The button row is rebuilt from nothing on every call. Branches that add nothing leave it
	// empty: type 0 at the cap, type 1, and any other type.
	buttonLayout.removeAllViews();
	// With no items, all four buttons are re-added in the order picture, video, album, products.
	if (count == 0) {
	    chooseRecycler.setVisibility(View.INVISIBLE);
	    videoView.setVisibility(View.VISIBLE);
	    pictureView.setVisibility(View.VISIBLE);
	    albumView.setVisibility(View.VISIBLE);
	    if (productsEnabled) {
		productsView.setVisibility(View.VISIBLE);
	    }
	    buttonLayout.addView(pictureView);
	    buttonLayout.addView(videoView);
	    buttonLayout.addView(albumView);
	    buttonLayout.addView(productsView);

	} else {
	    chooseRecycler.setVisibility(View.VISIBLE);
	    if (type == 0) {
		videoView.setVisibility(View.INVISIBLE);
		// Once type 0 reaches the cap, the picture and album buttons are hidden and nothing is
		// re-added. Below the cap, they are re-added with the now invisible video button last.
		if (count == MAX_CHOOSE_COUNT) {
		    pictureView.setVisibility(View.INVISIBLE);
		    albumView.setVisibility(View.INVISIBLE);
		    if (productsEnabled) {
		 	productsView.setVisibility(View.INVISIBLE);
		    }
		} else {
		    pictureView.setVisibility(View.VISIBLE);
		    albumView.setVisibility(View.VISIBLE);
		    if (productsEnabled) {
		 	productsView.setVisibility(View.VISIBLE);
		    }

		    buttonLayout.addView(pictureView);
		    buttonLayout.addView(albumView);
		    buttonLayout.addView(productsView);
		    buttonLayout.addView(videoView);
		}
	    } else if (type == 1) {
		videoView.setVisibility(View.INVISIBLE);
		pictureView.setVisibility(View.INVISIBLE);
		albumView.setVisibility(View.INVISIBLE);
		if (productsEnabled) {
		    productsView.setVisibility(View.INVISIBLE);
		}
	    }
	}

	photoAdapter.notifyDataSetChanged();
	refreshSaveState();
    }

    @Override
    public void setContentText(String content) {
	if (infoEdit != null) {
	    infoEdit.setText(content);
	    // Moves the cursor to the end of the text; content must not be null because its length is
	    // read.
	    infoEdit.setSelection(content.length());
	    KeyBoardUtils.closeKeybord(infoEdit, this);

	}
    }

    @Override
    public void refresh() {
	if (showViewController != null) {
	    // Every draft image's url is added to the image viewer before all items are compressed.
	    for (DraftItem item: presenter.getItems()) {
			if (!item.isVideo()) {
				showViewController.addImage(item.url);
			}
	    }
	}
	// Compression is asked for only after the viewer holds every image url.
	presenter.compressAll();
     }

    @Override
    public void onDataChanged() {
	// Success closes the loading dialog and the screen, so sending is left as it is.
	LoadingDialogManager.getInstance().dismiss();
	finish();
    }

    @Override
    public void showToast(final String msg) {
	// Posted to the UI thread so that the publishing thread can call it.
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    ToastUtils.showShortToast(getContext(), msg);
		}
	});
    }

    @Override
    public void showError(String error) {
	showToast(error);
	// Clearing the flag lets the user retry after an error.
	sending = false;
	LoadingDialogManager.getInstance().dismiss();
    }

    @Override
    public Context getContext() {
	return this;
    }

    @Override
    public boolean isFullScreen() {
	return false;
    }

    /**
     * Keeps no list of its own: the count and every bind read presenter.getItems(), so a change to
     * that list shows only after a notify.
     */
    public class PhotoAdapter extends RecyclerView.Adapter {
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem(((PhotoViewHolder)holder), position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return  createHolder(parent, viewType);
		}

		public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(ReleaseDStateActivity.this, R.layout.item_choose_photo, null);
			return new PhotoViewHolder(view);
		}

		public void bindItem(PhotoViewHolder holder, int position) {
			// Binds the presenter item at this position.
			holder.bind(presenter.getItems().get(position));
		}

		@Override
		public int getItemCount() {
			return presenter.getItems().size();
		}
	}

	public class PhotoViewHolder extends RecyclerView.ViewHolder {
		DraftItem item;
		View rootView;
		View deleteView;
		ImageView photoView;
		ImageView videoIcon;

		public PhotoViewHolder(View itemView) {
		    super(itemView);
		    rootView = itemView;
		    deleteView = itemView.findViewById(R.id.iv_del);
		    photoView = (ImageView) itemView.findViewById(R.id.sdv_add);
		    videoIcon = (ImageView) itemView.findViewById(R.id.iv_start_video);
		}

		void bind(DraftItem item) {
		    // Keeps the item on the holder for the click and delete handlers, and also tags both
		    // views with it.
		    this.item = item;
		    deleteView.setTag(item);
		    rootView.setTag(item);
		    ImageLoader.loadImage(ReleaseDStateActivity.this, item.url, photoView);
		    // The play icon shows only for video items.
		    if (item.isVideo()) {
			videoIcon.setVisibility(View.VISIBLE);
		    } else {
			videoIcon.setVisibility(View.GONE);
		    }
		}
	}
}
