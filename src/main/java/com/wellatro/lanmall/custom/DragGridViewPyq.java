/*
 * Lets the user reorder grid items by long-pressing one and dragging a floating snapshot of it
 * over the others. A press records the finger's screen position in onTouchEvent. The long-click
 * listener then copies the pressed child into a bitmap, shows it enlarged in a window-level
 * ImageView centred on that position, and asks the ImageAdapterPyq adapter to hide the original.
 * Later move events slide the snapshot and swap adapter items as the finger crosses new positions.
 * An up or cancel event restores the hidden item and removes the snapshot. Depending on the child
 * count, a trailing adapter item equal to "end" is kept out of dragging and swapping.
 */
package com.wellatro.lanmall.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.imageselected.photo.ImageAdapterPyq;
import com.lidroid.xutils.util.LogUtils;

public class DragGridViewPyq extends GridView {
    private static final String LOG_TAG = "DragGridView";
    /**
     * DragImageView的放大系数，是为了一开始拖动的时候那个DragImageView能大一圈，这样更好看
     */
    private static final float AMP_FACTOR = 1.2F;
    /**
     * Stored as the dragImageView tag to record whether the snapshot is attached to the window
     * manager; it is read back with Integer.parseInt on the tag's string form.
     */
    private static final int DRAG_IMG_NOT_SHOW = 0; // 没有dragImageView
    private static final int DRAG_IMG_SHOW = 1;     // 有dragImageView

    /**
     * 是否有在拖动child
     */
    private boolean isViewOnDrag = false;
    /**
     * 手指点下去时View的raw坐标
     */
    private int downRawX;
    private int downRawY;
    /**
     * 上一次拖动经过并交换到的position
     */
    private int preDraggedOverPositon = -1;
    /**
     * 就是传说中的DragImageView呀
     */
    private ImageView dragImageView;
    /**
     * DragImageView全屏用得到
     */
    private WindowManager windowManager;
    /**
     * Reused for every drag: the long-click handler fills in the size, flags and format, and move
     * events change only x and y before calling updateViewLayout.
     */
    private WindowManager.LayoutParams dragImageViewParams;

    /**
     * Child count captured at the last long press; move handling compares it with 6 and 7 instead
     * of recounting, so it reflects the grid as it was when the drag began.
     */
    private int count;
    /**
     * True when the adapter's last item equals "end" at long-press time; isEndAddable repeats that
     * test on each move and also requires count below 7.
     */
    private boolean isEndItemLast;
    private boolean isEndAddable;

    /**
     * All three constructors end in initView, so the long-click listener and the overlay objects
     * exist whichever way the view is created.
     */
    public DragGridViewPyq(Context context) {
        super(context);
        initView();
    }

    public DragGridViewPyq(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DragGridViewPyq(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    /**
     * Initialize all views of DragGridView.
     */
    public void initView() {
        // Dragging starts only through this listener; onTouchEvent ignores moves until the
        // listener has set isViewOnDrag.
        setOnItemLongClickListener(onLongClickListener);// 为GridView设置长按监听

        dragImageView = new ImageView(getContext());
        dragImageView.setTag(DRAG_IMG_NOT_SHOW);

        dragImageViewParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 长按监听事件，长按某项时在窗口上显示该项的放大截图并开始拖动 <br>
     * 最后一项是“添加”时不响应长按
     */
    private OnItemLongClickListener onLongClickListener = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.d("几个对象=" + parent.getChildCount());
            count = parent.getChildCount();

            // The last adapter item is compared with "end" via equals, so getItem must not return
            // null for it.
            if (((ImageAdapterPyq) getAdapter()).getItem(((ImageAdapterPyq) getAdapter()).getCount() - 1).equals("end")) {
                LogUtils.d("tr");
                isEndItemLast = true;
            } else {
                isEndItemLast = false;
            }
            // A long press on a trailing "end" item is ignored unless exactly 7 children are
            // shown, and with 1 or 2 children no drag starts either; both cases still fall through
            // to return true.
            if (position == ((ImageAdapterPyq) getAdapter()).getCount() - 1 && isEndItemLast && parent.getChildCount() != 7) {
                LogUtils.d("最后一个如果是添加，拦截长按事件position=" + position);
            } else if (parent.getChildCount() == 1 || parent.getChildCount() == 2) {
            } else {
                // The pressed position becomes the source of the first swap; each later swap moves
                // it to the position just entered.
                preDraggedOverPositon = position;

                // Destroying the old cache first makes getDrawingCache rebuild it from the view's
                // current appearance.
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(true);
                Bitmap dragBitmap = Bitmap.createBitmap(view.getDrawingCache()); // 获取那个被长按的项的截图

                dragImageViewParams.gravity = Gravity.TOP | Gravity.LEFT;
                // Example: a 100x80 child gives a 120x96 snapshot, and with the finger at (300,
                // 500) the window is placed at (240, 452), centred on the press.
                dragImageViewParams.width = (int) (AMP_FACTOR * dragBitmap.getWidth()); //
                dragImageViewParams.height = (int) (AMP_FACTOR * dragBitmap.getHeight()); // 放大之后的DragImageView的大小

                // dragImageViewParams.x和dragImageViewParams.y是dragImageView的位置，以手指按下的位置为中心
                dragImageViewParams.x = downRawX - dragImageViewParams.width / 2;
                dragImageViewParams.y = downRawY - dragImageViewParams.height / 2;
                dragImageViewParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 保持设备唤醒；窗口布局在整个屏幕内
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;// 窗口不接收触摸事件，触摸交给下面的窗口处理
                dragImageViewParams.format = PixelFormat.TRANSLUCENT;
                dragImageViewParams.windowAnimations = 0;

                // An overlay that is still attached is removed first, because
                // WindowManager.addView rejects a view that has already been added.
                int savedDragImageViewVis = Integer.parseInt(dragImageView.getTag().toString());
                if (savedDragImageViewVis == DRAG_IMG_SHOW) {
                    windowManager.removeView(dragImageView);
                    dragImageView.setTag(DRAG_IMG_NOT_SHOW);
                }
                dragImageView.setImageBitmap(dragBitmap);
                windowManager.addView(dragImageView, dragImageViewParams);
                dragImageView.setTag(DRAG_IMG_SHOW);

                isViewOnDrag = true;// 标志有View在拖动
                ((ImageAdapterPyq) getAdapter()).hideView(position);
            }

            // Returning true marks the long click as handled in every branch, so no ordinary item
            // click follows it.
            return true;
        }

    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 如果是刚点下去
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are kept because the long-click handler, which fires later,
            // needs them to place the snapshot; ACTION_DOWN is the only place they are set.
            downRawX = (int) ev.getRawX();
            downRawY = (int) ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isViewOnDrag) {// 移动时
            Log.i(LOG_TAG, ev.getRawX() + " " + ev.getRawY());
            // Centring here uses the overlay's laid-out width and height, while the first
            // placement used the scaled bitmap size from the layout params.
            dragImageViewParams.x = (int) (ev.getRawX() - (dragImageView.getWidth() / 2));
            dragImageViewParams.y = (int) (ev.getRawY() - (dragImageView.getHeight() / 2));
            windowManager.updateViewLayout(dragImageView, dragImageViewParams);// 更新位置

            if (((ImageAdapterPyq) getAdapter()).getItem(((ImageAdapterPyq) getAdapter()).getCount() - 1).equals("end")
                    && count < 7) {
                LogUtils.d("tr");
                isEndAddable = true;
            } else {
                isEndAddable = false;
            }

            // Hit-testing uses view-local getX/getY, whereas the overlay is positioned with raw
            // screen coordinates.
            int currDraggedPosition = this.pointToPosition((int) ev.getX(), (int) ev.getY());

            // 最后一项是添加时，不能与之交换
            if (currDraggedPosition != INVALID_POSITION && currDraggedPosition != preDraggedOverPositon
                    && (isEndAddable || count == 6)) {
                // Because && binds tighter than ||, the swap happens when the target is not the
                // last adapter position, or when count is 6 and the last item is not "end".
                // Example: with count 5, an adapter of 5 and "end" last, hovering over position 4
                // does nothing while position 2 swaps.
                if (currDraggedPosition != ((ImageAdapterPyq) getAdapter()).getCount() - 1 || count == 6
                        && !((ImageAdapterPyq) getAdapter()).getItem(((ImageAdapterPyq) getAdapter()).getCount() - 1).equals("end")) {
                    ((ImageAdapterPyq) getAdapter()).swapView(preDraggedOverPositon, currDraggedPosition);

                    // Tracking the new position keeps the dragged item as the swap source, and
                    // repeated moves over the same cell do not swap again.
                    preDraggedOverPositon = currDraggedPosition;
                }
            }
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && isViewOnDrag) {// 拖动事件结束
            ((ImageAdapterPyq) getAdapter()).showHideView();

            // Removal is guarded by the tag, so removeView is only called when the overlay is
            // actually attached.
            int dragImgState = Integer.parseInt(dragImageView.getTag().toString());
            if (dragImgState == DRAG_IMG_SHOW) {
                windowManager.removeView(dragImageView);
                dragImageView.setTag(DRAG_IMG_NOT_SHOW);
            }

            isViewOnDrag = false;
        }

        // The event always reaches GridView as well, so its own touch handling continues alongside
        // the drag.
        return super.onTouchEvent(ev);
    }
}
