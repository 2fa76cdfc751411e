/*
 * Hosts a layer of Movable overlays drawn above this FrameLayout's children and lets the user
 * select, drag, pinch-zoom, rotate, flip and act on them through corner icons. Callers report each
 * action to an OnMovableOperationListener. Each draw asks OnGetCurrentProgress for a progress
 * value, and only movables in progress can be hit-tested or get a border. onInterceptTouchEvent
 * claims a down that lands on an icon or a movable, and onTouchEvent then picks an ActionMode. On
 * each move, the selected movable's matrix is rebuilt from the snapshot taken at the down event.
 * Movables added before the first size change are queued and placed in onSizeChanged, and an
 * optional Timer keeps requesting redraws.
 */
package com.solmedex.yytext.movable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.yytext.R;
import com.solmedex.yytext.texteffect.base.TextEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MovableView extends FrameLayout {

    /**
     * Reference layout size in pixels. onSizeChanged divides the real view size by it to get
     * viewToNormalScaleX/Y, which scale positions and sizes given in this reference space.
     */
    public static final int EDIT_WIDTH = ScreenUtils.dpToPx(355);
    public static final int EDIT_HEIGHT = ScreenUtils.dpToPx(200);

    private static final float MAX_SIZE_IF_OUT_RANGE = 0.5f;

    /**
     * Default inset passed to getMappedBoundPoints when the selection border and icon corners are
     * computed, so the frame sits slightly outside the movable's own bounds.
     */
    public static final int X_PADDING = ScreenUtils.dpToPx(10);
    public static final int Y_PADDING = ScreenUtils.dpToPx(5);

    /**
     * Position types compared with Movable.getPosType() in handleMovablePos. The _T variants place
     * the movable 20 pixels in from a corner. The plain values 0 to 3 equal PIP_CHOOSE_NULL, LB,
     * LT and RB, so a posType of 1 is handled as PIP_CHOOSE_LB.
     */
    public static final int
        LOGO_CHOOSE_LT = 0,
        LOGO_CHOOSE_LB = 1,
        LOGO_CHOOSE_RB = 2,
        LOGO_CHOOSE_RT = 3,
        LOGO_CHOOSE_LT_T = 10,
        LOGO_CHOOSE_LB_T = 11,
        LOGO_CHOOSE_RB_T = 12,
        LOGO_CHOOSE_RT_T = 13;


    /**
     * PIP position types for handleMovablePos. NULL (0) is never passed there, because initMovable
     * only calls it when getPosType() is not 0. CENTER and the corner types use half the fit
     * scale, while FULL fits the whole movable inside the view.
     */
    public static final int
        PIP_CHOOSE_NULL = 0,
        PIP_CHOOSE_LB = 1,
        PIP_CHOOSE_LT = 2,
        PIP_CHOOSE_RB = 3,
        PIP_CHOOSE_RT = 4,
        PIP_CHOOSE_CENTER = 5,
        PIP_CHOOSE_FULL = 6;

    /**
     * Window in milliseconds for double taps: a tap whose ACTION_UP comes less than this long
     * after the previous ACTION_UP also fires onMovableDoubleTapped.
     */
    public static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;

    private static final String TAG = "MovableView";

    /**
     * Direction codes for flip(). Any other value changes no matrix, but onMovableFlipped still
     * fires and the view is invalidated.
     */
    public static final int FLIP_HORIZONTALLY = 0;
    public static final int FLIP_VERTICALLY = 1;

    /**
     * Callbacks raised by touch handling and by icon events. The down callback fires on a down
     * that hits a movable or an icon. The clicked callback fires on an up within touchSlop, the
     * double-tap callback when that up is also within minClickDelayTime of the last up, and the
     * drag callback when a drag ends. The zoom callback fires when a second finger lifts in
     * two-finger mode, the deleted callback comes from the delete icon or remove(), and the edit
     * and rotate-90 callbacks come from their icons. onClickNothing fires on a down that hits
     * nothing.
     */
    public interface OnMovableOperationListener {
        void onMovableClickedActionDown(Movable movable);

        void onMovableClicked(Movable movable);

        void onMovableDoubleTapped(Movable movable);

        void onMovableDeleted(Movable movable);

        void onMovableZoomFinished(Movable movable);

        void onMovableFlipped(Movable movable);

        void onMovableDragFinished(Movable movable);

        void onClickNothing();

        void onMovableEdit(Movable movable);

        void onMovableRotate90(Movable mHandlingMovable);
    }

    /**
     * Polled on every draw. The value plus mVideoDurationOffset becomes mCurProgress, which is
     * passed to each movable's draw and used by isInProgress.
     */
    public interface OnGetCurrentProgress {
        int getCurrentProgress();
    }

    public enum EBorderPaintType {
        eBorderTypeSolid,
        eBorderTypeDotted,
    }

    /**
     * When true, every drag step pulls the selected movable's mapped centre back inside the view
     * bounds through constrainMovable.
     */
    protected boolean constrained;

    /**
     * Icon hit on the last ACTION_DOWN. It receives move and up events only while currentMode is
     * ICON.
     */
    protected MovableIcon currentIcon;

    protected List<MovableIcon> icons = new ArrayList<>(4);

    protected OnMovableOperationListener onMovableOperationListener;

    /**
     * Coordinates of the last down event. findCurrentIconTouched and findHandlingMovable read
     * these rather than taking arguments, so they must be set before either finder is called.
     */
    protected float downX;

    protected float downY;

    /**
     * Distances and angle from midPoint to the down point, or between two fingers after
     * ACTION_POINTER_DOWN. Each later scale or rotation is the new value measured against these.
     */
    protected float oldDistance = 0f;

    protected float oldDistanceX = 0f;

    protected float oldDistanceY = 0f;

    protected float oldRotation = 0f;

    /**
     * Pivot for scaling and rotation. On a single-finger down it is the centre of the movable that
     * was selected before the touch; after ACTION_POINTER_DOWN it is the point between the two
     * fingers.
     */
    protected PointF midPoint;

    protected Paint borderPaint;

    /**
     * Scratch matrix reset and rebuilt by transformMovable and handleMovablePos before it is
     * copied into a movable's matrix.
     */
    protected Matrix sizeMatrix;

    /**
     * downMatrix holds the selected movable's matrix as it was at ACTION_DOWN. moveMatrix is
     * rebuilt from it on every move, so each step applies the total offset since the down event
     * instead of adding small increments.
     */
    protected Matrix downMatrix;
    protected Matrix moveMatrix;

    /**
     * Gesture state. It is DRAG or ICON after a down, ZOOM_WITH_TWO_FINGER after a qualifying
     * second finger, CLICK briefly after a tap, and NONE after any up.
     */
    protected ActionMode currentMode = ActionMode.NONE;

    /**
     * Draw order is list order, and hit-testing walks the list from the end, so later entries are
     * drawn on top and win touches.
     */
    protected List<Movable> contents;

    /**
     * Receives this view's bounds in parent coordinates whenever onLayout reports a change.
     */
    protected RectF movableRect;

    /**
     * The selected movable that gets border, icons, drag and zoom. Null means nothing is selected,
     * and onTouchEvent then returns false.
     */
    protected Movable handlingMovable;

    /**
     * Largest movement in pixels, on each axis, that still counts as a tap between down and up.
     */
    protected int touchSlop = 3;

    protected boolean locked;

    /**
     * Real view size divided by EDIT_WIDTH/EDIT_HEIGHT, set in onSizeChanged. For example, a view
     * twice the reference width gives 2.0. Used when a movable asks for view-to-normal scaling.
     */
    protected float viewToNormalScaleX = 1.0f;
    protected float viewToNormalScaleY = 1.0f;

    protected EBorderPaintType mEBorderPaintType = EBorderPaintType.eBorderTypeDotted;

    /**
     * Uptime of the previous ACTION_UP of any kind, compared against the next up for double taps.
     */
    protected long lastClickTime = 0;

    protected int minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;

    protected final boolean bringToFrontCurrentMovable;

    protected OnGetCurrentProgress mOnGetCurrentProgressListener;

    protected boolean mShowDelBtn = false;

    protected boolean mShowEditBtn = false;

    protected boolean mShowZoomBtn = true;

    protected boolean mShowRotate90Btn = false;

    /**
     * Added to the progress from mOnGetCurrentProgressListener before it is stored in
     * mCurProgress.
     */
    private int mVideoDurationOffset = 0;

    private int xPadding = X_PADDING;
    private int yPadding = Y_PADDING;

    /**
     * Starts at -1 and is only updated while a progress listener is set; without one, the last
     * value stays in use.
     */
    private int mCurProgress = -1;

    /**
     * When false, ACTION_MOVE returns false before any drag or zoom is applied.
     */
    private boolean isMove = true;

    /**
     * Set by clearSelectState so that onSizeChanged clears the selection again after replaying
     * queued movables, which select themselves in initMovable.
     */
    private boolean isClearSelectState = false;

    private Region mMovableRegion = new Region();
    private Path mMovablePath = new Path();
    private RectF mMovableRect = new RectF();

    /*適配邏輯*/
    private boolean mIsSizeChanged = false;
    private boolean mHasChangeMargin = false;//whether the margins have already been applied
    private boolean mIsNeedChangeMargin = false;//whether a margin change was requested
    //库中使用的margin
    private int mMarginLeft;
    private int mMargintTop;
    private int mMarginRight;
    private int mMarginBottom;
    /*---End---*/

    private List<MovableParam> mAddMovableParams = new ArrayList<>();

    public void setmOnGetCurrentProgressListener(OnGetCurrentProgress listener) {
        mOnGetCurrentProgressListener = listener;
    }

    public MovableView(Context context) {
        this(context, null);
    }

    public MovableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets up a white, dotted, 1.35 dp border paint and the working matrices, then installs the
     * default icons.
     */
    public MovableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bringToFrontCurrentMovable = false;
        contents = new ArrayList<>();


        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        setBorderColor(Color.WHITE);
        setBorderWidth(1.35f);
        setBorderPaintType(EBorderPaintType.eBorderTypeDotted);

        sizeMatrix = new Matrix();
        downMatrix = new Matrix();
        moveMatrix = new Matrix();
        movableRect = new RectF();

        configDefaultIcons();
    }

    /**
     * Builds the four default icons and replaces any existing list, so calling this again does not
     * duplicate them. The numbers 0, 3, 2 and 4 passed here match the cases in drawMovables and
     * isIconShown. Case 0 is governed by mShowDelBtn, 2 by mShowRotate90Btn, 3 by mShowZoomBtn and
     * 4 by mShowEditBtn.
     */
    public void configDefaultIcons() {
        MovableIcon deleteIcon = new MovableIcon(ContextCompat.getDrawable(getContext(), R.drawable.om_btn_movable_del), 0);
        deleteIcon.setIconEvent(new MovableIconEvent() {
            @Override
            public void onActionDown(MovableView view, MotionEvent event) {
            }

            @Override
            public void onActionMove(MovableView view, MotionEvent event) {
            }

            @Override
            public void onActionUp(MovableView view, MotionEvent event) {
                // The delete icon only notifies the listener with the current selection; removing
                // the movable is left to the listener, for example through remove().
                if (onMovableOperationListener != null) {
                    onMovableOperationListener.onMovableDeleted(handlingMovable);
                }
            }
        });


        // Scale-and-rotate handle. Its event object is a separate class; zoomAndRotateMovable
        // measures against the midPoint and distances stored at ACTION_DOWN.
        MovableIcon changeSizeAngleIcon = new MovableIcon(ContextCompat.getDrawable(getContext(), R.drawable.movable_icon_scale_rotate), 3);
        changeSizeAngleIcon.setIconEvent(new ScaleRotateMovableIconEvent());

        MovableIcon rotateIcon = new MovableIcon(ContextCompat.getDrawable(getContext(), R.drawable.movable_icon_rotate90), 2);
        rotateIcon.setIconEvent(new MovableIconEvent() {
            @Override
            public void onActionDown(MovableView view, MotionEvent event) {

            }

            @Override
            public void onActionMove(MovableView view, MotionEvent event) {

            }

            @Override
            public void onActionUp(MovableView view, MotionEvent event) {
                if (onMovableOperationListener != null) {
                    onMovableOperationListener.onMovableRotate90(handlingMovable);
                }
            }
        });

        MovableIcon editIcon = new MovableIcon(ContextCompat.getDrawable(getContext(), R.drawable.movable_icon_edit_logo), 4);
        editIcon.setIconEvent(new MovableIconEvent() {
            @Override
            public void onActionDown(MovableView view, MotionEvent event) {

            }

            @Override
            public void onActionMove(MovableView view, MotionEvent event) {

            }

            @Override
            public void onActionUp(MovableView view, MotionEvent event) {
                if (onMovableOperationListener != null) {
                    onMovableOperationListener.onMovableEdit(handlingMovable);
                }
            }
        });


        // Each icon gets this view as its container before it is added to the list that
        // drawMovables and findCurrentIconTouched iterate.
        deleteIcon.setContainer(this);
        changeSizeAngleIcon.setContainer(this);
        rotateIcon.setContainer(this);
        editIcon.setContainer(this);
        icons.clear();
        icons.add(deleteIcon);
        icons.add(changeSizeAngleIcon);
        icons.add(rotateIcon);
        icons.add(editIcon);
    }

    /**
     * The delete, edit and zoom setters only store the flag, so the change shows at the next
     * redraw. Hit-testing through isIconShown follows the new flag at once.
     */
    public void setShowDelBtn(boolean showDelBtn) {
        this.mShowDelBtn = showDelBtn;
    }

    public void setShowEditBtn(boolean showEditBtn) {
        this.mShowEditBtn = showEditBtn;
    }

    public void setShowZoomBtn(boolean show) {
        this.mShowZoomBtn = show;
    }

    public void setShowRotate90Btn(boolean show) {
        this.mShowRotate90Btn = show;
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only a layout that reports a change refreshes movableRect.
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            movableRect.left = left;
            movableRect.top = top;
            movableRect.right = right;
            movableRect.bottom = bottom;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first and the movables afterwards, so the overlays always sit above
        // child views.
        super.dispatchDraw(canvas);

        drawMovables(canvas);
    }

    /**
     * @param type EBorderPaintType
     */
    public void setBorderPaintType(EBorderPaintType type) {
        // Solid switches the paint to FILL. Dotted switches it to STROKE with a dash effect.
        // drawMovables sets STROKE again before drawing the border.
        mEBorderPaintType = type;

        switch (mEBorderPaintType) {
            case eBorderTypeSolid:
                borderPaint.setStyle(Style.FILL);
                break;
            case eBorderTypeDotted:
                borderPaint.setStyle(Style.STROKE);
                // Dash pattern of 18 pixels drawn and 5 pixels skipped, starting at phase 0.
                PathEffect effects = new DashPathEffect(new float[]{18, 5}, 0);
                borderPaint.setPathEffect(effects);
                break;
            default:
                break;
        }
    }

    /**
     * One switch for both border and icons. Hiding icons also stops them from being hit, because
     * isIconShown checks showIcons first.
     */
    public void setEditAble(boolean editAble) {
        showIcons = editAble;
        showBorder = editAble;
    }

    public void setBorderWidth(float width) {
        // Width is given in dp and stored in pixels.
        borderPaint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), width));
    }

    public void setCurrentMovableStartEnd(int start, int end) {
        // Only takes effect when the current selection is a TextEffect; otherwise nothing changes.
        if (handlingMovable instanceof TextEffect) {
            ((TextEffect) handlingMovable).setStartEnd(start, end);
        }
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    protected Paint mResetPaint;

    /**
     * Wipes the whole canvas to transparent with a CLEAR transfer mode, then puts the paint's
     * previous transfer mode back so the shared paint is left as it was.
     */
    private void resetCanvas(Canvas canvas) {
        if (canvas != null) {
            if (null == mResetPaint) {
                mResetPaint = new Paint();
            }
            Xfermode xfermodeBack = mResetPaint.getXfermode();
            mResetPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(mResetPaint);
            mResetPaint.setXfermode(xfermodeBack);
        }
    }

    /**
     * Overrides the inset used for the border and icon corners in later draws.
     */
    public void setXYPadding(int xPadding, int yPadding) {
        this.xPadding = xPadding;
        this.yPadding = yPadding;
    }

    /**
     * Shifts the progress value read from the listener, for example to align movables with a later
     * part of a video.
     */
    public void setVideoDurationOffset(int offset) {
        mVideoDurationOffset = offset;
    }


    protected boolean showIcons = true;
    protected boolean showBorder = true;

    /**
     * Runs on every draw. It refreshes the progress, draws every non-null movable with it, and
     * then draws the frame and icons for the selection, but only when the selection is in progress
     * and the view is not locked.
     */
    protected void drawMovables(Canvas canvas) {
        if (null != mOnGetCurrentProgressListener) {
            mCurProgress = mOnGetCurrentProgressListener.getCurrentProgress() + mVideoDurationOffset;
        }
        for (int i = 0; i < contents.size(); i++) {
            Movable movable = contents.get(i);
            if (null != movable) {
                movable.draw(canvas, mCurProgress);
            }
        }

        // Without this check a selection outside its time range would still show its frame and
        // handles.
        if (handlingMovable != null &&
                handlingMovable.isInProgress(mCurProgress)
                && !locked) {
            // The eight values are four (x, y) corners. Indices 4 and 5 go to x4/y4 and 6 and 7 go
            // to x3/y3, so the path below runs corner 1, 2, 3, 4 around the quad.
            final float[] movablePoints = getMovablePoints(handlingMovable, xPadding, yPadding);
            final float x1 = movablePoints[0];
            final float y1 = movablePoints[1];
            final float x2 = movablePoints[2];
            final float y2 = movablePoints[3];
            final float x4 = movablePoints[4];
            final float y4 = movablePoints[5];
            final float x3 = movablePoints[6];
            final float y3 = movablePoints[7];
            //画边框
            if (showBorder) {
                // The style is forced to STROKE at each draw, so the outline is drawn as one
                // closed path using the paint's dash effect.
                borderPaint.setStyle(Style.STROKE);
                if (borderPaint.getStyle() == Paint.Style.STROKE) {
                    Path path = new Path();
                    path.moveTo(x1, y1);
                    path.lineTo(x2, y2);
                    path.lineTo(x3, y3);
                    path.lineTo(x4, y4);
                    path.lineTo(x1, y1);
                    canvas.drawPath(path, borderPaint);
                } else {
                    canvas.drawLine(x1, y1, x2, y2, borderPaint);
                    canvas.drawLine(x1, y1, x4, y4, borderPaint);
                    canvas.drawLine(x2, y2, x3, y3, borderPaint);
                    canvas.drawLine(x3, y3, x4, y4, borderPaint);
                }
            }
            if (showIcons) {
                // Angle of the vector from corner 4 to corner 3. Every icon is rotated by it so
                // the handles follow the movable's rotation; if corner 3 lies straight to the
                // right of corner 4, the angle is 0.
                final float degree = calculateRotation(x3, y3, x4, y4);
                for (MovableIcon icon : icons) {
                    switch (icon.getPosition()) {
                        case 0: {
                            // continue skips icon.draw for a hidden icon, so it is neither placed
                            // nor drawn.
                            if (!mShowDelBtn) {
                                continue;
                            }
                            configIconMatrix(icon, x1, y1, degree);
                            break;
                        }
                        // Position 1 has no visibility flag and is always drawn at corner 2.
                        case 1: {
                            configIconMatrix(icon, x2, y2, degree);
                            break;
                        }
                        case 2: {
                            if (!mShowRotate90Btn) {
                                continue;
                            }
                            configIconMatrix(icon, x4, y4, degree);
                            break;
                        }
                        case 3: {
                            if (!mShowZoomBtn) {
                                continue;
                            }
                            configIconMatrix(icon, x3, y3, degree);
                            break;
                        }
                        // The edit icon shares corner 3 with the zoom handle; both are placed at
                        // x3/y3.
                        case 4: {
                            if (!mShowEditBtn) {
                                continue;
                            }
                            configIconMatrix(icon, x3, y3, degree);
                            break;
                        }
                        default:
                            break;
                    }
                    icon.draw(canvas, mCurProgress);
                }
            }
        }
    }

    /**
     * Resets the icon's matrix and builds it from the icon's own centre. It rotates by degree,
     * enlarges by 1.2, then moves so that centre lands on (x, y). For a 40 by 40 icon at (100,
     * 200), the final translation is (80, 180). setX/setY keep (x, y) for hit-testing.
     */
    protected void configIconMatrix(MovableIcon icon, float x, float y, float degree) {
        icon.setX(x);
        icon.setY(y);
        icon.getMatrix().reset();
        icon.getMatrix().postRotate(degree, icon.getWidth() / 2, icon.getHeight() / 2);
        icon.getMatrix().postScale(1.2f, 1.2f, icon.getWidth() / 2, icon.getHeight() / 2);
        icon.getMatrix().postTranslate(x - icon.getWidth() / 2, y - icon.getHeight() / 2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Stores the down point and intercepts the gesture if it lands on a visible icon or a
        // movable. The child views then do not get it, and the rest of the gesture goes to
        // onTouchEvent.
        if (locked) {
            return super.onInterceptTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return findCurrentIconTouched() != null || findHandlingMovable() != null;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Case-insensitive id match that also makes the match the selection. id must not be null.
     * Returns null and keeps the old selection if nothing matches.
     */
    public Movable getAndSetSelectMovable(String id) {
        for (Movable movable : contents) {
            Log.i("TrackSelect", "getAndSetSelectMovable id：" + id + " movable.id:" + movable.id);
            if (id.equalsIgnoreCase(movable.id)) {
                handlingMovable = movable;
                return movable;
            }
        }
        return null;
    }

    /**
     * Same case-insensitive lookup without changing the selection.
     */
    public Movable getMovale(String id) {
        for (Movable movable : contents) {
            if (id.equalsIgnoreCase(movable.id)) {
                return movable;
            }
        }
        return null;
    }

    /**
     * Clears the selection now and flags it to be cleared again after the next onSizeChanged
     * replay.
     */
    public void clearSelectState() {
        isClearSelectState = true;
        handlingMovable = null;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches fall through to FrameLayout, and drawMovables shows no frame.
        if (locked) {
            return super.onTouchEvent(event);
        }

        boolean hasHandlingMovable = false;
        switch (MotionEventCompat.getActionMasked(event)) {
            // midPoint and the distances are taken before the hit test, so they describe the
            // movable that was selected before this touch. The scale-and-rotate icon relies on
            // this.
            case MotionEvent.ACTION_DOWN: {
                currentMode = ActionMode.DRAG;
                downX = event.getX();
                downY = event.getY();
                midPoint = calculateMidPoint();
                oldDistance = calculateDistance(midPoint.x, midPoint.y, downX, downY);
                oldDistanceX = calculateDistance(midPoint.x, midPoint.y, downX, midPoint.y);
                oldDistanceY = calculateDistance(midPoint.x, midPoint.y, midPoint.x, downY);
                oldRotation = calculateRotation(midPoint.x, midPoint.y, downX, downY);
                // An icon hit keeps the current selection. Only a touch outside any icon searches
                // for a new movable, which may set the selection to null.
                currentIcon = findCurrentIconTouched();
                if (currentIcon != null) {
                    currentMode = ActionMode.ICON;
                    currentIcon.onActionDown(this, event);
                } else {
                    handlingMovable = findHandlingMovable();
                }
                hasHandlingMovable = handlingMovable != null;
                if (hasHandlingMovable) {
                    downMatrix.set(handlingMovable.getMatrix());
                    if (onMovableOperationListener != null) {
                        onMovableOperationListener.onMovableClickedActionDown(handlingMovable);
                    }
                    if (bringToFrontCurrentMovable) {
                        contents.remove(handlingMovable);
                        contents.add(handlingMovable);
                    }
                    invalidate();
                } else {
                    if (onMovableOperationListener != null) {
                        onMovableOperationListener.onClickNothing();
                    }
                    invalidate();
                    // Returning false on a down that hits nothing means Android sends no further
                    // events of this gesture here.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isMove) {
                    return false;
                }
                handleCurrentMode(event);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Uptime is used so the double-tap check is not disturbed by wall-clock changes.
                long currentClickTime = SystemClock.uptimeMillis();

                // Icon actions run on release, and only if a selection still exists.
                if (currentMode == ActionMode.ICON && currentIcon != null && handlingMovable != null) {
                    currentIcon.onActionUp(this, event);
                }
                hasHandlingMovable = handlingMovable != null;
                if (handlingMovable != null) {
                    Log.i("PosTrace", "touch handle matrix:" + handlingMovable.getMatrix() + " movable:" + handlingMovable);
                }
                // A tap is a drag that stayed within touchSlop on both axes. For example, moving 2
                // pixels right and 1 pixel down with touchSlop 3 counts as a click. Switching to
                // CLICK keeps onMovableDragFinished from firing below.
                if (currentMode == ActionMode.DRAG && Math.abs(event.getX() - downX) < touchSlop
                        && Math.abs(event.getY() - downY) < touchSlop && hasHandlingMovable) {
                    currentMode = ActionMode.CLICK;
                    if (onMovableOperationListener != null) {
                        onMovableOperationListener.onMovableClicked(handlingMovable);
                    }
                    // For a second tap 150 ms after the previous up with the default 200 ms
                    // window, onMovableClicked fires and then onMovableDoubleTapped fires.
                    if (currentClickTime - lastClickTime < minClickDelayTime && onMovableOperationListener != null) {
                        onMovableOperationListener.onMovableDoubleTapped(handlingMovable);
                    }
                }
                if (currentMode == ActionMode.DRAG && handlingMovable != null && onMovableOperationListener != null) {
                    onMovableOperationListener.onMovableDragFinished(handlingMovable);
                }

                // Each up resets the mode and records the time, whether or not it was a click.
                currentMode = ActionMode.NONE;
                lastClickTime = currentClickTime;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The baselines switch to the two fingers: their distance, angle and midpoint.
                // downMatrix is not refreshed, so the zoom builds on the matrix captured at the
                // first down.
                oldDistance = calculateDistance(event);
                oldRotation = calculateRotation(event);
                midPoint = calculateMidPoint(event);
                // Two-finger mode starts only when the second finger is inside the selected
                // movable. It also requires that the first down point is not on an icon;
                // findCurrentIconTouched still tests downX/downY.
                if (handlingMovable != null && isInMovableArea(handlingMovable, event.getX(1), event.getY(1)) && findCurrentIconTouched() == null) {
                    currentMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting either finger ends the gesture state. The finger that remains does
                // nothing until a new down.
                if (currentMode == ActionMode.ZOOM_WITH_TWO_FINGER && handlingMovable != null
                        && onMovableOperationListener != null) {
                    onMovableOperationListener.onMovableZoomFinished(handlingMovable);
                }
                currentMode = ActionMode.NONE;
                break;
            }
        }

        // Reports the event as handled whenever something is still selected.
        return handlingMovable != null;
    }

    /**
     * Applies one move step to the selection according to currentMode. CLICK and NONE change
     * nothing.
     */
    protected void handleCurrentMode(MotionEvent event) {
        switch (currentMode) {
            case DRAG: {
                if (handlingMovable != null) {
                    // The total offset since the down is applied to the down snapshot. Moving 30
                    // pixels right from the down point always yields downMatrix translated by 30,
                    // however many moves came in between.
                    moveMatrix.set(downMatrix);
                    moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    handlingMovable.getMatrix().set(moveMatrix);
                    if (constrained) {
                        constrainMovable();
                    }
                }
                break;
            }
            case ZOOM_WITH_TWO_FINGER: {
                if (handlingMovable != null) {
                    final float newDistance = calculateDistance(event);
                    final float newRotation = calculateRotation(event);
                    moveMatrix.set(downMatrix);
                    // The scale is the ratio of finger spans. Fingers that started 100 pixels
                    // apart and are now 150 apart scale the snapshot by 1.5 around the finger
                    // midpoint. Rotation is added only for movables that ask for it.
                    moveMatrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
                    if (handlingMovable.isNeedRotate()) {
                        moveMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
                    }
                    handlingMovable.getMatrix().set(moveMatrix);
                }
                break;
            }
            case ICON: {
                if (handlingMovable != null && currentIcon != null) {
                    currentIcon.onActionMove(this, event);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Entry point for the scale-and-rotate handle, applied to the current selection.
     */
    public void zoomAndRotateCurrentMovable(MotionEvent event) {
        zoomAndRotateMovable(handlingMovable, event);
    }

    /**
     * Scales and rotates around midPoint (the selection's centre at down) from how far and in
     * which direction the pointer now lies from it. A pointer that began 100 pixels from the
     * centre and is now 150 away scales by 1.5. Per-axis mode uses the horizontal and vertical
     * offsets separately; when the down point shared the centre's x or y, that axis's old distance
     * is 0 and its ratio is not finite.
     */
    public void zoomAndRotateMovable(Movable movable, MotionEvent event) {
        if (movable != null) {
            float newDistance = calculateDistance(midPoint.x, midPoint.y, event.getX(), event.getY());
            final float newRotation = calculateRotation(midPoint.x, midPoint.y, event.getX(), event.getY());
            final float newDistanceX = calculateDistance(midPoint.x, midPoint.y, event.getX(), midPoint.y);
            final float newDistanceY = calculateDistance(midPoint.x, midPoint.y, midPoint.x, event.getY());
            moveMatrix.set(downMatrix);
            if (movable instanceof TextEffect) {
                // Distance from the centre to the corner of the unscaled movable, which is half
                // its diagonal. It is the reference for the shrink limit below.
                float seekX = midPoint.x + movable.mWidth / 2;
                float seekY = midPoint.y + movable.mHeight / 2;
                float oldDistanceMax = calculateDistance(midPoint.x, midPoint.y, seekX, seekY);
                float scale = (oldDistanceMax - newDistance) / oldDistanceMax;
                // If the pointer has come within about 60 percent of that half-diagonal, it is
                // treated as exactly 60 percent. For a 200 by 100 text, the half-diagonal is about
                // 111.8; a pointer 50 pixels out is raised to about 67.1. Only the equal-ratio
                // branch uses the clamped value.
                if (scale >= 0.39999998f) {//limit how far the text can shrink
                    newDistance = oldDistanceMax * 0.6f;
                }

                // canScale receives the proposed factors, and the scale is applied only when it
                // agrees; a refused step leaves the snapshot unscaled rather than at the previous
                // step's size.
                if (movable.isEqualRatioScale()) {
                    if (movable.isNeedScale()) {
                        if (movable.canScale(newDistance / oldDistance, newDistance / oldDistance)) {
                            moveMatrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
                        }
                    }
                } else {
                    if (movable.isNeedScale()) {
                        if (movable.canScale(newDistanceX / oldDistanceX, newDistanceY / oldDistanceY)) {
                            moveMatrix.postScale(newDistanceX / oldDistanceX, newDistanceY / oldDistanceY, midPoint.x, midPoint.y);
                        }
                    }
                }
            } else {
                if (movable.isEqualRatioScale()) {
                    if (movable.isNeedScale()) {
                        if (movable.canScale(newDistance / oldDistance, newDistance / oldDistance)) {
                            moveMatrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
                        }
                    }
                } else {
                    if (movable.isNeedScale()) {
                        if (movable.canScale(newDistanceX / oldDistanceX, newDistanceY / oldDistanceY)) {
                            moveMatrix.postScale(newDistanceX / oldDistanceX, newDistanceY / oldDistanceY, midPoint.x, midPoint.y);
                        }
                    }
                }
            }

            // Rotation is the change in the pointer's angle around the centre since the down. The
            // result is written to handlingMovable's matrix, and downMatrix was taken from it too,
            // so movable is expected to be the selection.
            if (movable.isNeedRotate()) {
                moveMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
            }
            handlingMovable.getMatrix().set(moveMatrix);
        }
    }

    /**
     * Moves the selection so that its mapped centre lies within 0 to width and 0 to height. A
     * centre at (-30, 500) in a view 400 high gets shifted by (30, -100); the edges of the movable
     * may still extend outside.
     */
    private void constrainMovable() {
        float deltaX = 0;
        float deltaY = 0;
        final PointF mappedCenterPoint = handlingMovable.getMappedCenterPoint();
        if (mappedCenterPoint.x < 0) {
            deltaX = -mappedCenterPoint.x;
        }
        if (mappedCenterPoint.x > getWidth()) {
            deltaX = getWidth() - mappedCenterPoint.x;
        }
        if (mappedCenterPoint.y < 0) {
            deltaY = -mappedCenterPoint.y;
        }
        if (mappedCenterPoint.y > getHeight()) {
            deltaY = getHeight() - mappedCenterPoint.y;
        }
        handlingMovable.getMatrix().postTranslate(deltaX, deltaY);
    }

    /**
     * Mirrors the visibility rules in drawMovables, so hidden handles cannot be hit. Positions
     * without a flag count as shown.
     */
    private boolean isIconShown(MovableIcon icon) {
        if (!showIcons) {
            return false;
        }
        switch (icon.getPosition()) {
            case 0:
                return mShowDelBtn;
            case 2:
                return mShowRotate90Btn;
            case 3:
                return mShowZoomBtn;
            case 4:
                return mShowEditBtn;
            default:
                return true;
        }
    }

    /**
     * Returns the first visible icon whose last drawn position is within twice its radius of the
     * down point. Squared values are compared, so no square root is needed; with a radius of 20,
     * the touch must be within 40 pixels.
     */
    protected MovableIcon findCurrentIconTouched() {
        for (MovableIcon icon : icons) {
            if (!isIconShown(icon)) {
                continue;
            }
            float distance = (float) Math.pow(icon.getX() - downX, 2) + (float) Math.pow(icon.getY() - downY, 2);
            if (distance <= Math.pow(icon.getIconRadius() + icon.getIconRadius(), 2)) {
                return icon;
            }
        }
        return null;
    }

    protected Movable findHandlingMovable() {
        Movable result = null;

        // Walks from the end because later entries are drawn on top. Only movables in progress at
        // the current progress value can be picked.
        for (int i = contents.size() - 1; i >= 0; i--) {
            if (isInMovableArea(contents.get(i), downX, downY) && contents.get(i).isInProgress(mCurProgress)) {
                result = contents.get(i);
                break;
            }
        }
        return result;
    }

    protected boolean isInMovableArea(Movable movable, float x, float y) {
        return movable.contains(x, y);
    }

    /**
     * Without a second pointer, this and the two event-based helpers below return zero values
     * instead of reading a missing index.
     */
    protected PointF calculateMidPoint(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return new PointF();
        }
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        return new PointF(x, y);
    }

    /**
     * With no selection the pivot is (0, 0).
     */
    protected PointF calculateMidPoint() {
        if (handlingMovable == null) {
            return new PointF();
        }
        return handlingMovable.getMappedCenterPoint();
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, in the range -180 to 180. A
     * difference of (0, 10) gives 90.
     */
    protected float calculateRotation(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        double x = (event.getX(0) - event.getX(1));
        double y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(y, x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Same angle for the vector from (x2, y2) to (x1, y1).
     */
    protected float calculateRotation(float x1, float y1, float x2, float y2) {
        double x = (x1 - x2);
        double y = (y1 - y2);
        double radians = Math.atan2(y, x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Straight-line distance between the first two pointers.
     */
    protected float calculateDistance(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    protected float calculateDistance(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The first size change is when pending work can run, because positions depend on the real
     * size. The steps run in order: ratios, queued movables, timer, deferred deselect, margins,
     * then fitting of the remaining non-text movables.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a view 710 dp wide gives viewToNormalScaleX = 2.0 against the 355 dp
        // reference.
        viewToNormalScaleX = w / (float) EDIT_WIDTH;
        viewToNormalScaleY = h / (float) EDIT_HEIGHT;

        // The flag is set before the replay, so later addMovable calls go straight to initMovable
        // instead of the queue.
        mIsSizeChanged = true;
        for (int i = 0; i < mAddMovableParams.size(); i++) {
            initMovable(mAddMovableParams.get(i).movable, mAddMovableParams.get(i).scale, mAddMovableParams.get(i).rotation, mAddMovableParams.get(i).movableMidPointF, mAddMovableParams.get(i).isPlayerAdd);
        }
        mAddMovableParams.clear();
        // mOpenTimer starts true, so the first size change starts the redraw timer unless
        // openTimer(false) was called earlier.
        if (mOpenTimer) {
            openTimer(true);
        } else {
            openTimer(false);
        }
        // The deselect runs after the replay, because initMovable selects each replayed movable.
        // The flag is reset only after clearSelectState, which sets it to true again.
        if (isClearSelectState) {
            clearSelectState();
            isClearSelectState = false;
        }
        // Applies margins requested before the size was known.
        if (mIsNeedChangeMargin) {
            changeMargin(mMarginLeft, mMargintTop, mMarginRight, mMarginBottom);
        }
        // Text effects keep the placement from initMovable. Other movables that still report
        // isNeedTransform are re-centred and fitted, replacing their matrix; handleMovablePos
        // turns that flag off for position-typed movables.
        for (int i = 0; i < contents.size(); i++) {
            Movable movable = contents.get(i);
            if (null != movable && !(movable instanceof TextEffect)) {
                transformMovable(movable);
            }
        }
    }


    /**
     * Changes the view's margins; they are applied once the size is known.
     */
    public void changeMargin(int left, int top, int right, int bottom) {
        // Stores the margins every time. They are applied through the layout params only once,
        // after a size is known; earlier calls are picked up by onSizeChanged. mHasChangeMargin
        // stops the re-layout from setLayoutParams from applying them again.
        mIsNeedChangeMargin = true;
        mMarginLeft = left;
        mMargintTop = top;
        mMarginRight = right;
        mMarginBottom = bottom;
        if (mIsSizeChanged && !mHasChangeMargin) {
            // The cast assumes the parent supplies FrameLayout.LayoutParams and that the view is
            // attached, so getLayoutParams() is not null.
            LayoutParams params = (LayoutParams) getLayoutParams();
            Log.e("YyPlayerSizeChanged", "MovableView mMarginLeft:" + mMarginLeft + " mMargintTop:" + mMargintTop + " mMarginRight:" + mMarginRight + " mMarginBottom:" + mMarginBottom);
            params.setMargins(mMarginLeft, mMargintTop, mMarginRight, mMarginBottom);
            setLayoutParams(params);
            mHasChangeMargin = true;
        } else {
            mIsNeedChangeMargin = true;
        }
    }

    /**
     * Replaces the movable's matrix so it is centred and scaled to half the fit along the view's
     * shorter side. It does nothing for null or for movables that report no need to transform.
     */
    protected void transformMovable(Movable movable) {
        if (movable == null) {
            Log.e(TAG, "transformMovable: the bitmapMovable is null or the bitmapMovable bitmap is null");
            return;
        }

        if (!movable.isNeedTransform()) {
            return;
        }
        if (sizeMatrix != null) {
            sizeMatrix.reset();
        }
        //make it end up in the center
        final float x = (getWidth() - movable.getWidth()) / 2;
        final float y = (getHeight() - movable.getHeight()) / 2;
        sizeMatrix.postTranslate(x, y);

        //scale it to fit the width and/or height
        float scale = 1;
        // For a 1000 by 500 view and a 400 by 200 movable: the translation is (300, 150), the
        // height side gives 500 / 200 = 2.5, and the post-scale of 1.25 around (500, 250) yields a
        // 500 by 250 movable at the centre.
        if (getWidth() < getHeight()) {
            scale = (float) getWidth() / movable.getWidth();
        } else {
            scale = (float) getHeight() / movable.getHeight();
        }
        sizeMatrix.postScale(scale / 2f, scale / 2f, getWidth() / 2, getHeight() / 2);

        movable.getMatrix().reset();
        movable.getMatrix().set(sizeMatrix);

        invalidate();
    }

    /**
     * Flips the selection; with nothing selected, nothing happens and no callback fires.
     */
    public void flipCurrentMovable(int direction) {
        flip(handlingMovable, direction);
    }

    public void flip(Movable movable, int direction) {
        if (movable != null) {
            if (direction == FLIP_HORIZONTALLY) {
                // preScale mirrors in the movable's own untransformed coordinates around its
                // unmapped centre, so the flip stays in place under any rotation or scale already
                // in the matrix. The flag is toggled to match.
                movable.getMatrix().preScale(-1, 1, movable.getCenterPoint().x, movable.getCenterPoint().y);
                movable.setFlippedHorizontally(!movable.isFlippedHorizontally);
            } else if (direction == FLIP_VERTICALLY) {
                movable.getMatrix().preScale(1, -1, movable.getCenterPoint().x, movable.getCenterPoint().y);
                movable.setFlippedVertically(!movable.isFlippedVertically);
            }
            if (onMovableOperationListener != null) {
                onMovableOperationListener.onMovableFlipped(movable);
            }
            invalidate();
        }
    }

    /**
     * replaces current movable with given movable.
     *
     * @param movable Movable that will replace the current one
     * @return true if operation is successful else false
     */
    public boolean replace(Movable movable) {
        return replace(movable, true);
    }

    /**
     * replaces current movable with given movable.
     *
     * @param movable       Movable that will replace the current one
     * @param needToBeReset whether the new movable takes over the current one's matrix and flip state;
     *                      otherwise it is centered and scaled to fit the view
     * @return true if operation is successful else false
     */
    public boolean replace(Movable movable, boolean needToBeReset) {
        // Requires a selection that is in contents. indexOf must find it for the set below to
        // work.
        Movable toBeReplaced = handlingMovable;
        if (toBeReplaced != null && movable != null) {
            // With reset, the new movable takes over the old one's matrix and flip flags exactly.
            if (needToBeReset) {
                movable.getMatrix().set(toBeReplaced.getMatrix());
                movable.setFlippedVertically(toBeReplaced.isFlippedVertically());
                movable.setFlippedHorizontally(toBeReplaced.isFlippedHorizontally());
            } else {
                // Otherwise the new movable is centred. The scale comes from the replaced
                // movable's drawable intrinsic size and is halved, as in transformMovable.
                movable.getMatrix().reset();
                // center it
                final float x = (getWidth() - movable.getWidth()) / 2;
                final float y = (getHeight() - movable.getHeight()) / 2;
                movable.getMatrix().postTranslate(x, y);

                // scale it to fit the width and/or height
                float scale = 1;
                if (getWidth() < getHeight()) {
                    scale = (float) getWidth() / (float) toBeReplaced.getDrawable().getIntrinsicWidth();
                } else {
                    scale = (float) getHeight() / (float) toBeReplaced.getDrawable().getIntrinsicHeight();
                }

                movable.getMatrix().postScale(scale / 2f, scale / 2f, getWidth() / 2, getHeight() / 2);
            }
            // The replacement takes the old one's place in the list, so draw order and hit
            // priority stay the same.
            int index = contents.indexOf(toBeReplaced);
            contents.set(index, movable);
            handlingMovable = movable;
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Removes and notifies the listener.
     */
    public boolean remove(Movable deletedEntity) {
        return remove(deletedEntity, true);
    }

    /**
     * Exact, case-sensitive id match, unlike getAndSetSelectMovable. Only the first match is
     * released and removed; no listener is called and no redraw is requested.
     */
    public void removeById(String id) {
        if (TextUtils.isEmpty(id)){
            return;
        }
        for (int i = 0; i < contents.size(); i++) {
           if (id.equals(contents.get(i).id)) {
               if (handlingMovable == contents.get(i)) {
                   handlingMovable = null;
               }
               contents.get(i).release();
               contents.remove(i);
               break;
           }
        }
    }

    /**
     * Removes one movable if present. It notifies only when callListener is true and deselects it
     * if it was selected. Returns false when the movable is not in the list.
     */
    public boolean remove(Movable movable, boolean callListener) {
        if (contents.contains(movable)) {
            contents.remove(movable);
            if (onMovableOperationListener != null && callListener) {
                onMovableOperationListener.onMovableDeleted(movable);
            }
            if (handlingMovable == movable) {
                handlingMovable = null;
            }
            invalidate();
            return true;
        }
        Log.d(TAG, "remove: the movable is not in this MovableView");
        return false;
    }

    /**
     * With no selection, contains(null) is checked and normally finds nothing, giving false.
     */
    public boolean removeCurrentMovable() {
        return remove(handlingMovable);
    }

    /**
     * Every movable is released before the list is cleared.
     */
    public void removeAllMovables() {
        for(Movable movable: contents){
            movable.release();
        }
        contents.clear();
        handlingMovable = null;
        invalidate();
    }

    /**
     * Uniform-scale form of the method below.
     */
    private void initMovable(Movable newMovable, float scale, float rotation, PointF movableMidPointF, boolean isPlayerAdd) {
        initMovable(newMovable, scale, scale, rotation, movableMidPointF, isPlayerAdd);
    }

    /**
     * Places a movable for real once the view has a size. It adds the movable if needed, selects
     * it, moves its middle to the given point or the view centre, rotates it, then scales it to
     * the requested size around its mapped centre.
     */
    private void initMovable(Movable newMovable, float scale, float scaleY, float rotation, PointF movableMidPointF, boolean isPlayerAdd) {
        newMovable.setContainer(this);

        // Movables queued before the first size change were already added to contents by
        // addMovable, so this identity check keeps them from appearing twice.
        boolean flag = false;
        for (Movable movable : contents) {
            if (newMovable == movable) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            contents.add(newMovable);
        }
        handlingMovable = newMovable;

        if (newMovable instanceof TextEffect) {
            Log.d(TAG, "====onDone:中点坐标：（" + getWidth() / 2 + "," + getHeight() / 2 + ")；movable.getCurrentScale():" + newMovable.getCurrentScale()
                    + ";movable with:" + newMovable.getWidth() + ";movable height:" + newMovable.getHeight());
            // The requested scale is divided by the current scale, so the post-scale is relative
            // to it. A requested 2.0 with a current scale of 0.5 gives a factor of 4.
            float dsx = scale / newMovable.getCurrentScale();
            float dsy = scaleY / newMovable.getCurrentScale();
            float dx;
            float dy;
            if (movableMidPointF != null) {
                // The point is given in reference space and converted to view pixels in place, so
                // the caller's PointF object is changed.
                if (newMovable.isNeedMultiViewToNormalRatio()) {
                    movableMidPointF.x *= viewToNormalScaleX;
                    movableMidPointF.y *= viewToNormalScaleY;
                }
                if (isPlayerAdd) {
                    dx = movableMidPointF.x - newMovable.getWidth() / 2;
                    dy = movableMidPointF.y - newMovable.getHeight() / 2;
                } else {
                    dx = movableMidPointF.x - newMovable.getWidth() / 2;
                    dy = movableMidPointF.y - newMovable.getHeight() / 2;
                }
            } else {
                dx = getWidth() / 2 - newMovable.getWidth() / 2;
                dy = getHeight() / 2 - newMovable.getHeight() / 2;
            }
            // With an identity matrix, a 200 by 100 movable and a point (300, 150) give a
            // translation of (200, 100), so the movable's middle lands on the point.
            newMovable.getMatrix().postTranslate(dx, dy);


            // the translation moved the center, so fetch it again
            final PointF mappedCenterPoint2 = newMovable.getMappedCenterPoint();
            // Rotation comes before scaling, and both use the same mapped centre, so the movable
            // stays centred on the requested point.
            newMovable.getMatrix().postRotate(rotation, mappedCenterPoint2.x, mappedCenterPoint2.y);
            if (newMovable.isNeedMultiViewToNormalRatio()) {
                dsx *= viewToNormalScaleX;
                dsy *= viewToNormalScaleX;
            }
            newMovable.getMatrix().postScale(dsx, dsy, mappedCenterPoint2.x, mappedCenterPoint2.y);
            invalidate();
        } else {

            float dx;
            float dy;
            if (movableMidPointF != null) {
                dx = movableMidPointF.x - newMovable.getWidth() / 2;
                dy = movableMidPointF.y - newMovable.getHeight() / 2;
                newMovable.getMatrix().postTranslate(dx, dy);
            } else {
                // Movables with a posType are placed by handleMovablePos instead. The early return
                // means the scale and rotation passed in are not applied to them.
                if (newMovable.getPosType() != 0) {
                    handleMovablePos(newMovable);
                    invalidate();
                    return;
                }
                //set pos to center
                dx = getWidth() / 2 - newMovable.getWidth() / 2;
                dy = getHeight() / 2 - newMovable.getHeight() / 2;
                newMovable.getMatrix().postTranslate(dx, dy);
            }

            // the translation moved the center, so fetch it again
            final PointF mappedCenterPoint2 = newMovable.getMappedCenterPoint();

            newMovable.getMatrix().postRotate(rotation, mappedCenterPoint2.x, mappedCenterPoint2.y);

            // X and Y are each divided by their own current scale, so non-uniform requests end at
            // the requested per-axis size.
            float dsx = scale / newMovable.getCurrentScaleX();
            float dsy = scaleY / newMovable.getCurrentScaleY();
            newMovable.getMatrix().postScale(dsx, dsy, mappedCenterPoint2.x, mappedCenterPoint2.y);
            invalidate();
        }
    }

    /**
     * Builds a fresh matrix from the movable's posType. The scale is half the fit along the view's
     * shorter side, except for FULL. The movable's top-left is then moved to the chosen point, and
     * later size changes no longer transform it.
     */
    private void handleMovablePos(Movable basicMovable) {


        if (sizeMatrix != null) {
            sizeMatrix.reset();
        }

        /*默认居中*/
        //make it end up in the center
        float x = (getWidth() - basicMovable.getWidth()) / 2;
        float y = (getHeight() - basicMovable.getHeight()) / 2;

        //scale it to fit the width and/or height
        float scale = 1;
        // For a 1080 by 1920 view and a 400 by 300 movable, scale = 1080 / 400 * 0.5 = 1.35.
        // PIP_CHOOSE_RB then gives x = 1080 - 540 = 540 and y = 1920 - 405 = 1515.
        if (getWidth() < getHeight()) {
            scale = (float) getWidth() / (float) basicMovable.getWidth();
            scale *= 0.5f;
        } else {
            scale = (float) getHeight() / basicMovable.getHeight();
            scale *= 0.5f;
        }

        // Unmatched types keep the default x and y above, which use the unscaled size.
        if (basicMovable.getPosType() == PIP_CHOOSE_CENTER) {
            x = (getWidth() - basicMovable.getWidth() * scale) /2;
            y = (getHeight() - basicMovable.getHeight() * scale) / 2;
        } else if (basicMovable.getPosType() == PIP_CHOOSE_LB) {
            x = 0;
            y = getHeight() - basicMovable.getHeight() * scale;
        } else if (basicMovable.getPosType() == PIP_CHOOSE_LT) {
            x = 0;
            y = 0;
        } else if (basicMovable.getPosType() == PIP_CHOOSE_RB) {
            x = getWidth() - basicMovable.getWidth() * scale;
            y = getHeight() - basicMovable.getHeight() * scale;
        } else if (basicMovable.getPosType() == PIP_CHOOSE_RT) {
            x = getWidth() - basicMovable.getWidth() * scale;
            y = 0;
        } else if (basicMovable.getPosType() == PIP_CHOOSE_FULL) {
            // Uses whichever scale fits both sides. For a 1000 by 500 view and a 400 by 400
            // movable, 0.5 is not greater than 1, so the scale is 500 / 400 = 1.25, giving x = 250
            // and y = 0.
            float scaleWidth = (float) getHeight() / getWidth() > (float) basicMovable.getHeight() / basicMovable.getWidth() ? getWidth() / (float) basicMovable.getWidth() : getHeight() / (float) basicMovable.getHeight();
            x = (getWidth() - basicMovable.getWidth() * scaleWidth) / 2;
            y = (getHeight() - basicMovable.getHeight() * scaleWidth) / 2;
            scale = scaleWidth;
        } else if (basicMovable.getPosType() == LOGO_CHOOSE_LB_T) {
            // The _T logo positions keep a fixed 20-pixel gap from the chosen edges.
            x = 20;
            y = getHeight() - basicMovable.getHeight() * scale - 20;
        } else if (basicMovable.getPosType() == LOGO_CHOOSE_LT_T) {
            x = 20;
            y = 20;
        } else if (basicMovable.getPosType() == LOGO_CHOOSE_RB_T) {
            x = getWidth() - basicMovable.getWidth() * scale - 20;
            y = getHeight() - basicMovable.getHeight() * scale - 20;
        } else if (basicMovable.getPosType() == LOGO_CHOOSE_RT_T) {
            x = getWidth() - basicMovable.getWidth() * scale - 20;
            y = 20;
        }

        // The scale is applied around the movable's own centre, which shifts its top-left away
        // from the origin.
        sizeMatrix.postScale(scale, scale, basicMovable.getWidth()/2, basicMovable.getHeight()/2);

        // Indices 2 and 5 hold the matrix translation, which with only scale and translate is
        // where the top-left now sits. Translating by (x - cx, y - cy) puts it exactly at (x, y);
        // a 400 by 400 movable scaled by 0.5 has cx = cy = 100.
        float[] f = new float[9];
        sizeMatrix.getValues(f);
        float cx = f[2];
        float cy = f[5];
        sizeMatrix.postTranslate(x - cx, y - cy);

        basicMovable.getMatrix().reset();
        basicMovable.getMatrix().set(sizeMatrix);
        // Clearing the flag keeps onSizeChanged from re-fitting this movable with
        // transformMovable.
        basicMovable.setIsNeedTransform(false);

    }

    /**
     * Adds at scale 1 with no rotation, at the view centre or per posType.
     */
    public void addMovable(Movable movable) {
       addMovable(movable, 1, 0, null, false);
    }

    public void addSticker(Movable sticker, float scale, float rotation, PointF pointF) {
        if (sticker == null) {
            Log.e(TAG, "Sticker to be added is null!");
            return;
        }

        addMovable(sticker, scale, rotation, pointF, false);
    }

    //call in pair with startContinusDrawing()
    public void stopContinusDrawing() {
        // Cancels the redraw timer so continuous redraws stop until it is started again.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    /**
     * Releases and drops all movables, discards queued additions, and stops the redraw timer.
     */
    public void release(){
        removeAllMovables();
        mAddMovableParams.clear();
        if (null != mTimer) {
            mTimer.cancel();
            mTimerTask.cancel();
            Log.i("MovableT", "Timer() cancel 1");
            mTimer = null;
            mTimerTask = null;
        }

    }

    /**
     * Holds the arguments of an addMovable call made before the view had a size, for replay in
     * onSizeChanged.
     */
    class MovableParam {
        Movable movable;
        float scale;
        float scaleY;
        float rotation;
        PointF movableMidPointF;
        boolean isPlayerAdd;

        public MovableParam(Movable movable, float scale, float scaleY, float rotation, PointF movableMidPointF, boolean isPlayerAdd) {
            this.movable = movable;
            this.scale = scale;
            this.scaleY = scaleY;
            this.rotation = rotation;
            this.movableMidPointF = movableMidPointF;
            this.isPlayerAdd = isPlayerAdd;
        }
    }

    public void addMovable(Movable movable, float scale, float rotation, PointF pointF, boolean isPlayerAdd) {
        addMovable(movable, scale, scale, rotation, pointF, isPlayerAdd);
    }

    /**
     * Null movables are ignored. Before the first size change, the parameters are queued and the
     * movable is added to contents at once, so it is drawn with its current matrix until
     * onSizeChanged places it.
     */
    public void addMovable(Movable movable, final float dsx, float dsy, float rotation, PointF pointF, boolean isPlayerAdd) {
        if (movable == null) {
            Log.e(TAG, "Movable to be added is null!");
            return;
        }
        Log.e(TAG, "addMovable:" + movable);
        if (mIsSizeChanged) {
            initMovable(movable, dsx, dsy, rotation, pointF, isPlayerAdd);
        } else {
            mAddMovableParams.add(new MovableParam(movable, dsx, dsy,  rotation, pointF, isPlayerAdd));
            contents.add(movable);
        }
        invalidate();
    }

    /**
     * The redraw timer and its task. Each start creates both, and release() cancels both.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Replaces any running timer with one that requests a redraw every 10 ms, about 100 times per
     * second, after a 1 second delay. postInvalidate is used because TimerTask runs off the UI
     * thread.
     */
    public void startContinusDrawing() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                postInvalidate();
            }
        };
        mTimer.schedule(mTimerTask, 1000, 10);
    }

    /**
     * Returns the four mapped corners as eight values, expanded by the given padding. A null
     * movable gives eight zeros.
     */
    public float[] getMovablePoints(Movable movable, int xPadding, int yPadding) {
        if (movable == null) {
            return new float[8];
        }
        return movable.getMappedBoundPoints(xPadding, yPadding);
    }

    public float[] getMovablePoints(Movable movable) {
        return getMovablePoints(movable, 0, 0);
    }

    /**
     * Clears the selection first so the frame and icons are not drawn into the image, and the
     * selection is not restored afterwards. The view must already have a non-zero size, or
     * creating the bitmap fails.
     */
    public Bitmap createBitmap() {
        handlingMovable = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);

        return bitmap;
    }

    public int getMovableCount() {
        return contents.size();
    }

    public boolean isNoneMovable() {
        return getMovableCount() == 0;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Locking hides the frame and icons at the next draw and passes touches to FrameLayout.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setMinClickDelayTime(int minClickDelayTime) {
        this.minClickDelayTime = minClickDelayTime;
    }

    public int getMinClickDelayTime() {
        return minClickDelayTime;
    }

    public boolean isConstrained() {
        return constrained;
    }

    /**
     * Only future drag steps are constrained; current positions are left as they are.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
        postInvalidate();
    }

    public void setOnMovableOperationListener(OnMovableOperationListener onMovableOperationListener) {
        this.onMovableOperationListener = onMovableOperationListener;
    }

    public OnMovableOperationListener getOnMovableOperationListener() {
        return onMovableOperationListener;
    }

    public Movable getCurrentMovable() {
        return handlingMovable;
    }

    /**
     * The list replaces the defaults as given, and it is iterated by both drawing and hit-testing.
     */
    public void setIcons(List<MovableIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public List<MovableIcon> getIcons() {
        return icons;
    }

    protected enum ActionMode {
        NONE, DRAG, ZOOM_WITH_TWO_FINGER, ICON, CLICK
    }

    /**
     * Remembered so onSizeChanged can restore the timer state chosen by the caller.
     */
    protected boolean mOpenTimer = true;

    /**
     * Unlike startContinusDrawing, opening keeps an existing timer instead of replacing it, so
     * repeated calls create at most one.
     */
    public void openTimer(boolean open) {
        mOpenTimer = open;
        if (mOpenTimer) {
            if (null == mTimer) {
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        postInvalidate();
                    }
                };
                mTimer.schedule(mTimerTask, 1000, 10);
                Log.i("MovableT", "Timer() create");
            }
        } else {
            if (null != mTimer) {
                mTimer.cancel();
                Log.i("MovableT", "Timer() cancel");
                mTimerTask = null;
                mTimer = null;
            }
        }
    }

    public boolean hasEditMovable() {
        return handlingMovable != null;
    }

    /**
     * Disables or re-enables dragging and zooming; taps and icon presses still work.
     */
    public void setIsMove(boolean isMove) {
        this.isMove = isMove;
    }
}
