/*
 * Base list adapter holding an item list plus paging state for pull-to-refresh lists. Callers call
 * pullDown before loading page one or pullUp before the next page, then hand the fetched items to
 * setObjs. setObjs replaces the list on page one and appends otherwise, and pullUpFail steps the
 * page back when a load fails. Subclasses supply getView.
 */
package com.wellatro.lanmall.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterBase<T> extends BaseAdapter {
	
	public Activity activity;
	
	/**
	 * total is the page count; pullUp never moves pageIndex past it.
	 */
	private int total = 1;
	
	private int pageIndex = 1;
	
	private String displayNumber = "20";
	
	public AdapterBase(Activity activity) {	
		this.activity = activity;
	}

	private ArrayList<T> objs = new ArrayList<T>();
	
	public HashMap<String,View> viewMap = new HashMap<String, View>();
	
	public ArrayList<T> getObjs() {
		return objs;
	}
	
	

	public void setObjs(ArrayList<T> objs) {
		if( 1 == pageIndex ){
			// The passed list itself becomes the backing list, so later changes the caller makes
			// to it show up here.
			this.objs = objs;
		}else{
			for (int i = 0; i < objs.size(); i++) {
				this.objs.add(objs.get(i));
			}
		}
		notifyDataSetChanged();
	}
	
	public void pullDown() {
		pageIndex = 1;
	}
	
	public boolean pullUp() {	
		boolean result = true;
		
		Log.w("banana","total=" + total + "page=" + pageIndex );
		
		// Pre-increments, then checks: with total 3 and page 2 the page becomes 3 and true is
		// returned; from page 3 it becomes 4, fails and steps back to 3.
		if( total >= ++pageIndex ){
			result = true;
			Log.w("banana", "true,page=" + pageIndex);
		}else{
			pageIndex--;
			Log.w("banana", "false,page=" + pageIndex);
			result = false;
		}	 
		return result;
	}
	
	public void pullUpFail() {
		// Never steps below page 1.
		if( 1 != pageIndex ){
			pageIndex--;
		}
	}

	public int getTotalInt() {
		return total;
	}
	
	public String getTotal() {
		return "" + total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	public String getPageIndex() {
		return "" + pageIndex;
	}
	
	public int getPageIndexInt() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getDisplayNumber() {
		return displayNumber;
	}
	
	public int getDisplayNumberInt() {
		// Throws NumberFormatException if displayNumber is not a number.
		return Integer.parseInt(displayNumber);
	}

	public void setDisplayNumber(String displayNumber) {
		this.displayNumber = displayNumber;
	}

	@Override
	public int getCount() {
		return objs.size();
	}

	@Override
	public T getItem(int position) {

		return  objs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns no view; each subclass overrides this to draw its rows.
		return null;
	}
	
	public void removeViewMap(String keys[]) {
		for( int i = 0; i < keys.length; i++ ){
			removeViewMap(keys[i]);
		}
	}
	
	public void removeViewMap(String key) {
		viewMap.remove(key);
	}
	
	public void setActivity( Activity activity ) {
		this.activity = activity;
	}

	public HashMap<String, View> getViewMap() {
		return viewMap;
	}

	
}
