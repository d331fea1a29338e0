/*
 * A LinearLayout whose rows can carry a "remove" handle. When a row is added, the child whose id
 * equals clickRemoveId gets a touch listener. On a finger-down event, that listener passes this
 * layout and the row to a ScrollViewHelper acting as the RemoveCallback. setClickRemoveId must
 * therefore be called before rows are added, since rows added earlier are searched with the old
 * id. The item-click listener is static, so it is shared by every instance.
 */
package com.pelnedor.astrotab.gui.utils;

import app.adapters.ScrollViewHelper;
import app.listeners.CancelClickListener;
import app.preferences.ParentRowView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ExtendedScrollView extends LinearLayout {
	
	/**
	 * Static, so the last setOnItemClickListener call on any instance replaces the listener for
	 * all of them.
	 */
	public static ItemClickListener itemClickListener;
	public int clickRemoveId;
	
	public interface ItemClickListener{
    	public void onItemClick(ExtendedScrollView parent);
    }
    
    
	public ExtendedScrollView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
	}

		
	
	public void setClickRemoveId(int id){
		this.clickRemoveId=id;
	}
	
	

	
	
	public void setOnItemClickListener(ItemClickListener listener){
		
		// Writes the shared static field, not per-instance state.
		itemClickListener=listener;
		
	}
	


	public final void addClickableViewFirst(TextView text) {

		// The text view is inserted at index 0, so it sits above all rows added through addView.
		text.setOnClickListener(new CancelClickListener(2, this));
		super.addView(text, 0);

	}

	
	/**
	 * Only this one-argument overload is overridden; views added through other addView overloads
	 * get no remove listener.
	 */
	@Override
	public final void addView(View row) {

		View tV = row.findViewById(clickRemoveId);
		
		// Rows without a child of that id are still added, just without a remove handle.
		if(tV!=null)
			tV.setOnTouchListener(new OwnerTouchListener(this,row,new ScrollViewHelper()));
			
		super.addView(row);

	}
	

	

	public final void addViewWithFocus(ScrollView scroller,ParentRowView row) {

		View tV = row.findViewById(clickRemoveId);
		
		if(tV!=null)
			tV.setOnTouchListener(new OwnerTouchListener(this,row,new ScrollViewHelper()));
					
		
		super.addView(row);
		
		// A null scroller means the row is added without any scroll or focus request.
		if(scroller!=null){
			// Passes this layout as the ScrollView's child and the new row as the focused view, so
			// the scroller can bring the row into view.
			scroller.requestChildFocus(this, row);
		}
	}
	
	
	public int getCount(){
		return super.getChildCount();
		
	}
	
	public interface RemoveCallback {
		void onRemove(ExtendedScrollView scrollView, Object child);
	}
	
	/**
	 * An inner class, so it belongs to one ExtendedScrollView instance; target is the whole row,
	 * not the touched handle.
	 */
	public final class OwnerTouchListener implements View.OnTouchListener {
		public final RemoveCallback removeCallback;
		public final ExtendedScrollView outerScroll;
		public final Object target;
		
		public OwnerTouchListener(ExtendedScrollView outer, Object view, RemoveCallback callback) {
			this.outerScroll = outer;
			this.target = view;
			this.removeCallback = callback;
		}

		@Override
		public boolean onTouch(View view,
				MotionEvent event) {
			final int action = event.getAction();
			// Runs on every touch event, before the action is checked, and calls performClick of
			// the enclosing layout.
			performClick();
			// Masking removes the pointer-index bits, so a down event still matches ACTION_DOWN.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				
				removeCallback.onRemove(outerScroll, target);
				// Returning false on every path leaves the touch unconsumed for the view's own
				// handling.
				return false;
			}
			
			}

			return false;
		}
		
	}


}
