/*
 * Makes a GridView whose cells can be reordered by dragging, with the moves done by
 * ImageAdapterGoods. A touch-down stores the raw screen point. A long press copies the pressed
 * cell into an enlarged overlay window centred on that point, hides the cell and starts the drag.
 * Each move slides the overlay and swaps the hidden item into the cell under the finger. Release
 * or cancel shows the cell again and removes the overlay. The long press also stores the child
 * count and whether the adapter's last item equals "end", and these values decide which cells may
 * swap.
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

import com.example.imageselected.photo.ImageAdapterGoods;
import com.lidroid.xutils.util.LogUtils;

public class DragGridViewGoods extends GridView{
	
	private static final String LOG_TAG = "DragGridView";
	private int downRawX; 
	private int downRawY; 
	private ImageView dragImageView;//被拖动的view相关的ImageView全屏 
	private WindowManager.LayoutParams dragImageViewParams; 
	private WindowManager windowManager;//全屏 
	private boolean isViewOnDrag = false;//判断view是否被拖动了 
	private int preDraggedOverPositon = AdapterView.INVALID_POSITION;//由于长按事件会执行多次，用它来判断在同一个View上是否已经执行过了长按事情 
	private static final float AMP_FACTOR = 1.2f;//被拖动的view的放大因子 
	private static final int DRAG_IMG_SHOW = 1;//拖动View在显示 
	private static final int DRAG_IMG_NOT_SHOW = 0;//拖动View在隐藏 
	/**
	 * ise2 is set at each long press to whether the adapter's last item equals "end". ise is set
	 * during moves when that holds and count is below 7.
	 */
	private boolean ise;
	private boolean ise2;
	/**
	 * The grid's visible child count, taken at the long press and reused by every move of that
	 * drag.
	 */
	private int count;
	public DragGridViewGoods(Context context) { 
	super(context); 
	initView(); 
	} 

	public DragGridViewGoods(Context context, AttributeSet attrs, int defStyle) { 
	super(context, attrs, defStyle); 
	initView(); 
	} 

	public DragGridViewGoods(Context context, AttributeSet attrs) { 
	super(context, attrs); 
	initView(); 
	} 

	public void initView() { 
	setOnItemLongClickListener(onLongClickListener); 
	dragImageView = new ImageView(this.getContext()); 
	dragImageView.setTag(DRAG_IMG_NOT_SHOW); 
	dragImageViewParams = new WindowManager.LayoutParams(); 
	windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE); 
	} 

	private OnItemLongClickListener onLongClickListener = new OnItemLongClickListener() { 

	@Override 
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { 
		//隐藏选中的view 
		
		LogUtils.d("几个对象="+parent.getChildCount());
		count=parent.getChildCount();
		String str=((ImageAdapterGoods)getAdapter()).getItem(((ImageAdapterGoods)getAdapter()).getCount()-1);
		if(str.equals("end")){
			LogUtils.d("tr");
			ise2=true;
		}else{
			ise2=false;
		}
		// A long press on the last position does nothing when the last item is "end" and the grid
		// shows a number of children other than 7. The listener still returns true in that case.
		if(position==((ImageAdapterGoods)getAdapter()).getCount()-1&&ise2&&parent.getChildCount()!=7){
			LogUtils.d("最后一个如果是添加，拦截长按事件position="+position);
		}else{
			// With one or two children, no drag starts.
			if(parent.getChildCount()==1||parent.getChildCount()==2){
				
			}else{
				preDraggedOverPositon =position; 
				view.destroyDrawingCache(); 
				view.setDrawingCacheEnabled(true); 
				//拷贝选中的View并复制给属性中的BitMap 以便后面显示在window中 
				Bitmap dragBitmap = Bitmap.createBitmap(view.getDrawingCache()); 
				//被拖动的view相关的ImageView中部分属性的设置 
				dragImageViewParams.gravity = Gravity.TOP | Gravity.LEFT; 
				// The overlay is 1.2 times the cell size and centred on the touch-down point. For
				// example, a 100x80 cell gives a 120x96 overlay placed at downRawX-60,
				// downRawY-48.
				dragImageViewParams.width = (int)(AMP_FACTOR * dragBitmap.getWidth()); 
				dragImageViewParams.height =  (int)(AMP_FACTOR * dragBitmap.getHeight());	 
				dragImageViewParams.x = downRawX-dragImageViewParams.width/2; 
				dragImageViewParams.y = downRawY-dragImageViewParams.height/2; 
				// NOT_TOUCHABLE lets touches pass through the overlay to this grid, so move and up
				// events keep reaching onTouchEvent.
				dragImageViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
						                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | 
						                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
						                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN ; 

				dragImageViewParams.format = PixelFormat.TRANSLUCENT; 
				dragImageViewParams.windowAnimations = 0; 
				//如果dragImageView显示着 删除掉 
				if (Integer.parseInt(dragImageView.getTag().toString()) == DRAG_IMG_SHOW) {
					windowManager.removeView(dragImageView); 
					dragImageView.setTag(DRAG_IMG_NOT_SHOW); 
				} 

				dragImageView.setImageBitmap(dragBitmap); 
				//添加view到window中显示 
				windowManager.addView(dragImageView,dragImageViewParams); 
				dragImageView.setTag(DRAG_IMG_SHOW); //已显示 

				isViewOnDrag = true;//标记view被拖动了
				((ImageAdapterGoods)getAdapter()).hideView(position);
			}
			
		}
	
	
return true; 
} 
}; 

@Override 
public boolean onTouchEvent(MotionEvent ev) { 

	if (ev.getAction() == MotionEvent.ACTION_DOWN) {//标记下刚按下的位置 
		// Stored on every down because the long press fires later and needs this point to place
		// the overlay.
		downRawX = (int)ev.getRawX(); 
		downRawY = (int)ev.getRawY(); 
	}
	else if (ev.getAction() == MotionEvent.ACTION_MOVE && isViewOnDrag) {//位置移动时 
		Log.i(LOG_TAG, ev.getRawX() + " " + ev.getRawY()); 
		//根据坐标改变了dragImageView在window中的位置 
		dragImageViewParams.x =  (int) (ev.getRawX()-dragImageView.getWidth()/2);  
		dragImageViewParams.y =  (int) (ev.getRawY()-dragImageView.getHeight()/2); 

		windowManager.updateViewLayout(dragImageView, dragImageViewParams); 
		// 获取DragGrid上滑动的位置 
		String str=((ImageAdapterGoods)getAdapter()).getItem(((ImageAdapterGoods)getAdapter()).getCount()-1);
		if(str.equals("end")&&count<7){//最后一个为end且总数小于7
			LogUtils.d("tr");
			ise=true;
		}
		// pointToPosition works in grid-local coordinates, so getX and getY are used here instead
		// of the raw values.
		int currDraggedPosition = pointToPosition((int)ev.getX(), (int)ev.getY()); 
		// The next if is the body of this one. A swap needs a valid cell other than the one the
		// item occupies now, and either ise or a count of 6. Inside, && binds tighter than ||, so
		// the last position takes a swap only when count is 6 and the last item is not "end". For
		// example, with count 5 and a last item of "end", dragging the item at 0 over 2 gives
		// swap(0, 2).
		if(currDraggedPosition != AdapterView.INVALID_POSITION && currDraggedPosition != preDraggedOverPositon&&(ise||count==6)) 
			//如果滑动后点所处的位置未记录过 
		//最后一个不为end或者不为添加才置换
		if(currDraggedPosition != ((ImageAdapterGoods)getAdapter()).getCount()-1||count==6&&!((ImageAdapterGoods)getAdapter()).getItem(((ImageAdapterGoods)getAdapter()).getCount()-1).equals("end")){	
			//动态更改preDraggedOverPositon到再次触发该事件的position上 
			((ImageAdapterGoods)getAdapter()).swapView(preDraggedOverPositon, currDraggedPosition); 
			// Storing the new cell stops further moves over that same cell from swapping again.
			preDraggedOverPositon = currDraggedPosition; 
		}
	}

	// A cancelled drag (a parent took the touch) ends as a release does.
	else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && isViewOnDrag) {//view拖动时松开时 
		//显示隐藏的view 
		((ImageAdapterGoods)getAdapter()).showHideView(); 

		if (Integer.parseInt(dragImageView.getTag().toString()) == DRAG_IMG_SHOW) { 

			windowManager.removeView(dragImageView); 
			dragImageView.setTag(DRAG_IMG_NOT_SHOW); 
		} 

		isViewOnDrag = false;//标记view的拖动结束了 
	} 

	// Every event still goes to GridView's own handling, which is what detects the long press that
	// starts a drag.
	return super.onTouchEvent(ev); 
	} 
}
