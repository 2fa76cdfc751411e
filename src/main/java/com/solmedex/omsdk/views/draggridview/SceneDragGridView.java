/*
 * Drag-to-reorder grid that works like DragGridView but with stricter position rules. Position 1
 * and the last position can't start a drag, and a refused long press still calls the adapter's
 * endDrag with the current dragPosition. During a move, positions 0 and 1 and the last two
 * positions are never targets, and nothing moves while the adapter's items list holds a single
 * element. Releasing, cancelling or detaching ends the drag and removes the floating image, as in
 * DragGridView.
 */
package com.solmedex.omsdk.views.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.solmedex.omsdk.utils.LogUtil;

/**
 * SceneDragGridView
 */
public class SceneDragGridView extends GridView {
    private WindowManager.LayoutParams dragParams;
    private WindowManager windowManager;
    private ImageView dragImage;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to centre the floating image when a
     * long press starts a drag.
     */
    private int touchX;
    private int touchY;
    private boolean isDragging = false;
    /**
     * Stays at INVALID_POSITION (-1) until the first drag starts, and then keeps the last dragged
     * slot.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    public SceneDragGridView(Context context) {
        super(context);
        initDrag();
    }

    public SceneDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrag();
    }

    public SceneDragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrag();
    }

    public void initDrag() {
        //添加GridView长按事件，开始移动item
        setOnItemLongClickListener(itemLongClickListener);
        //初始化拖动的图片
        dragImage = new ImageView(getContext());
        // Tag 0 means the image is not in the window manager and 1 means it is, so every remove is
        // guarded.
        dragImage.setTag(0);
        //初始化LayoutParams
        dragParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            LogUtil.w("=== " + SceneDragGridView.this.getCount() +  " === " + position);
            // A long press on the last item is refused, but endDrag still runs with the current
            // dragPosition. That is the previous drag's slot, or -1 if no drag has started yet.
            if (((DragGridBaseAdapter)getAdapter()).getCount() == position +1) {
                ((DragGridBaseAdapter)getAdapter()).endDrag(dragPosition);
                return true;
            }
            // Position 1 is refused the same way. Position 0 can still start a drag here, although
            // it can never be a move target.
            if(position == 1){
                ((DragGridBaseAdapter)getAdapter()).endDrag(dragPosition);
                return true;
            }

            dragPosition = position;
            //根据position获取控件的Bitmap
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(true);
            // A fresh cache is taken and copied, so the floating image shows the item as it looks
            // now.
            Bitmap dragBitmap = Bitmap.createBitmap(view.getDrawingCache());

            //_______________为拖动的图片设置Param start________________
            dragParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Sized at 1.2 times the item and centred on the touch-down point, so a 200 x 100 item
            // touched at (500, 800) gets a 240 x 120 window at (380, 740).
            dragParams.width = (int) (dragBitmap.getWidth() * 1.2f);
            dragParams.height = (int) (dragBitmap.getHeight() * 1.2f);
            //偏移
            dragParams.x = touchX - dragParams.width / 2;
            dragParams.y = touchY - dragParams.height / 2;
            dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                             | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                             | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                             | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            dragParams.format = PixelFormat.TRANSLUCENT;
            dragParams.windowAnimations = 0; //窗口所使用的动画设置

            // Removes any image left from an earlier drag before adding it again.
            if ((int) dragImage.getTag() == 1) {
                windowManager.removeView(dragImage);
                dragImage.setTag(0);
            }

            dragImage.setImageBitmap(dragBitmap);
            //将dragImageView设置给WindowManager
            windowManager.addView(dragImage, dragParams);
            dragImage.setTag(1);

            //_______________为拖动的图片设置Param end________________

            isDragging = true;
            //开始拖动该item
            ((DragGridBaseAdapter)getAdapter()).beginDrag(position);
            return true;
        }

    };

    //对item事件进行捕捉
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_DOWN) {
            // Raw coordinates, because the floating window is placed in screen space.
            touchX = (int) event.getRawX();
            touchY = (int) event.getRawY();
        } else if (event.getAction()==MotionEvent.ACTION_MOVE && isDragging) {
            LogUtil.i("DragGridView", event.getRawX() + " " + event.getRawY());
            dragParams.x = (int) (event.getRawX() - dragImage.getWidth() / 2);
            dragParams.y = (int) (event.getRawY() - dragImage.getHeight() / 2);
            //移动图片
            windowManager.updateViewLayout(dragImage, dragParams);
            // Grid-relative coordinates are used here, because pointToPosition works in the grid's
            // own space.
            int currentPosition = pointToPosition((int) event.getX(), (int) event.getY());
            // 拖动经过别的数据项时对两数据的位置进行重新排序
            if (currentPosition!= AdapterView.INVALID_POSITION && currentPosition!= dragPosition) {
                //当移动的不同时才移动其他数据位置，否则不做动作。
                if(currentPosition == 0){
                    return true;
                }
                if(currentPosition == 1){
                    return true;
                }
                if (((DragGridBaseAdapter)getAdapter()).getCount() == currentPosition + 2) {
                    return true;
                }
                if (((DragGridBaseAdapter)getAdapter()).getCount() == currentPosition + 1) {
                    return true;
                }

                // Reads the adapter's items list directly. While it holds exactly one element, no
                // moves happen.
                if(((DragGridBaseAdapter)getAdapter()).items.size() == 1){
                    return true;
                }
                //移动数据
                ((DragGridBaseAdapter)getAdapter()).moveItem(dragPosition, currentPosition);
                // The dragged item is now at the target slot, so later moves start from there.
                dragPosition = currentPosition;


            }
        } else if ((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && isDragging) {
            //讲之前不可见到item设置为VISIBLE
            ((DragGridBaseAdapter)getAdapter()).endDrag(dragPosition);

            //将拖动图片移除
            //需要判断图片是否在
            if ((int) dragImage.getTag() == 1) {
                // The image is removed only while its tag shows it is attached.
                windowManager.removeView(dragImage);
                dragImage.setTag(0);
            }
            isDragging = false;
        }

        // GridView still gets every event not returned above, so scrolling and clicks keep
        // working.
        return super.onTouchEvent(event);

    }

    @Override
    protected void onDetachedFromWindow() {
        // On detach mid-drag, the adapter's drag state is ended and the floating window removed
        // before the view goes away.
        if (isDragging) {
            ((DragGridBaseAdapter)getAdapter()).endDrag(dragPosition);
            if ((int) dragImage.getTag() == 1) {
                windowManager.removeView(dragImage);
                dragImage.setTag(0);
            }
            isDragging = false;
        }
        super.onDetachedFromWindow();
    }
}
