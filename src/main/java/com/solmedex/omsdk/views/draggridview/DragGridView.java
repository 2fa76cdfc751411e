/*
 * Grid whose items can be reordered by long press and drag. A long press copies the item view into
 * a bitmap, shows it in a separate floating window centred on the last touch-down point, and calls
 * the adapter's beginDrag. Each move then follows the finger, and whenever the finger is over
 * another item it asks the adapter to moveItem from the dragged position to that one. Up, cancel
 * or detaching from the window calls endDrag and removes the floating image. The adapter must be a
 * DragGridBaseAdapter, and its last item can't be dragged or used as a target.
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
 * DragGridView
 */
public class DragGridView extends GridView {
    private WindowManager.LayoutParams dragParams;
    private WindowManager windowManager;
    private ImageView dragImage;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. The long-press handler uses them to place
     * the floating image.
     */
    private int touchX;
    private int touchY;
    /**
     * Turns on move and release handling in onTouchEvent. It is true only between a long press
     * that starts a drag and the next up, cancel or detach.
     */
    private boolean isDragging = false;
    /**
     * Adapter position the dragged item occupies right now. It is updated after every moveItem.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    public DragGridView(Context context) {
        super(context);
        initDrag();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrag();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrag();
    }

    /**
     * Called from every constructor, and the single image view is reused for every drag. Its tag
     * is 0 when the view is not in the window manager and 1 after addView. Each add and remove
     * updates the tag, so removeView is called only on an attached view.
     */
    public void initDrag() {
        //添加GridView长按事件，开始移动item
        setOnItemLongClickListener(itemLongClickListener);
        //初始化拖动的图片
        dragImage = new ImageView(getContext());
        dragImage.setTag(0);
        //初始化LayoutParams
        dragParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // The last position (count - 1) never starts a drag. With 5 items, position 4 is
            // refused, and returning true still consumes the long press.
            if (((DragGridBaseAdapter)getAdapter()).getCount() == position +1) {
                return true;
            }

            dragPosition = position;
            //根据position获取控件的Bitmap
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(true);
            Bitmap dragBitmap = Bitmap.createBitmap(view.getDrawingCache());

            //_______________为拖动的图片设置Param start________________
            dragParams.gravity = Gravity.LEFT | Gravity.TOP;
            // The floating image is 1.2 times the item's size, so a 200 x 100 item becomes a 240 x
            // 120 window.
            dragParams.width = (int) (dragBitmap.getWidth() * 1.2f);
            dragParams.height = (int) (dragBitmap.getHeight() * 1.2f);
            //偏移
            dragParams.x = touchX - dragParams.width / 2;
            dragParams.y = touchY - dragParams.height / 2;
            // NOT_TOUCHABLE lets touches pass through the floating window, so the grid keeps
            // receiving the move and up events that drive the drag. NOT_FOCUSABLE leaves input
            // focus with the app's own window.
            dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                             | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                             | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                             | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            dragParams.format = PixelFormat.TRANSLUCENT;
            dragParams.windowAnimations = 0; //窗口所使用的动画设置

            // Any image still attached from an earlier drag is removed first, so the same view is
            // never added to the window manager twice.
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
            // Consuming the long press means no item click follows it.
            return true;
        }

    };

    //对item事件进行捕捉
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are stored because the floating window is positioned in screen space,
        // not relative to the grid.
        if (event.getAction()==MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getRawX();
            touchY = (int) event.getRawY();
        } else if (event.getAction()==MotionEvent.ACTION_MOVE && isDragging) {
            LogUtil.i("DragGridView", event.getRawX() + " " + event.getRawY());
            // Keeps the image centred on the finger, using its laid-out size, which already
            // includes the 1.2 scale.
            dragParams.x = (int) (event.getRawX() - dragImage.getWidth() / 2);
            dragParams.y = (int) (event.getRawY() - dragImage.getHeight() / 2);
            //移动图片
            windowManager.updateViewLayout(dragImage, dragParams);
            // pointToPosition needs coordinates relative to the grid, so getX and getY are used
            // here rather than the raw values.
            int currentPosition = pointToPosition((int) event.getX(), (int) event.getY());
            // 拖动经过别的数据项时对两数据的位置进行重新排序
            if (currentPosition!= AdapterView.INVALID_POSITION && currentPosition!= dragPosition) {
                //当移动的不同时才移动其他数据位置，否则不做动作。
                if (((DragGridBaseAdapter)getAdapter()).getCount() == currentPosition + 1) {
                    // Over the last item the event returns true without reaching super, and the
                    // data stays as it is.
                    return true;
                } else {
                    //移动数据
                    ((DragGridBaseAdapter)getAdapter()).moveItem(dragPosition, currentPosition);
                    // dragPosition follows the moved item, so the next move compares against its
                    // new slot. A drag from 1 over 3 calls moveItem(1, 3), and later moves start
                    // from 3.
                    dragPosition = currentPosition;
                }

            }
        } else if ((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && isDragging) {
            //讲之前不可见到item设置为VISIBLE
            ((DragGridBaseAdapter)getAdapter()).endDrag(dragPosition);

            //将拖动图片移除
            //需要判断图片是否在
            if ((int) dragImage.getTag() == 1) {
                windowManager.removeView(dragImage);
                dragImage.setTag(0);
            }
            isDragging = false;
        }

        // Every other event still reaches GridView, so normal scrolling and item clicks keep
        // working.
        return super.onTouchEvent(event);

    }

    @Override
    protected void onDetachedFromWindow() {
        // If the grid leaves the window mid-drag, the drag is ended and the floating window
        // removed here, so the image does not stay on screen without its grid.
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
