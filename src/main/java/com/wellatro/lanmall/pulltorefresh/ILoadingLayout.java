package com.wellatro.lanmall.pulltorefresh;

/**
 * Contract for a view that follows the pull gesture and shows exactly one State at a time.
 */
public interface ILoadingLayout {
	public enum State{
		
		/**
		 * Initial state
		 */
		NONE,
		
		/**
		 * When the UI is in a state which means that user is not interacting with the Pull-to-Refresh.
		 */
		RESET,
		
		/**
		 *  When the UI is in a state which means that the user has started to Pull-to-Refresh by
		 *  dragging the content, but
		 *  has not 'released' it either by keep pulling.
		 */
		PULL_TO_REFRESH,
		/**
		 * When the UI is in a state which means that the user has started to Pull-to-Refresh by
		 * dragging the content, and has 'released' it. 
		 */
		RELEASE_TO_REFRESH,
		/**
		 * When the content is currently refreshing
		 */
		REFRESHING,
		
		/**
		 * Marked deprecated but kept, so existing references still compile.
		 */
		@Deprecated
		LOADING,
		/**
		 * When the UI is in a state which means that there is no more data
		 */
		NO_MORE_DATA
	}
	
	/**
	 * Get the state currently being displayed
	 * @return
	 */
	public State getState();
	
	/**
	 * Change the state
	 * @param state
	 */
	public void setState(State state);
	
	
	/**
	 * When pulled every time the change of distance called to change header length
	 * @param scale
	 */
	public void onPull(float scale);
	
	/**
	 * Returning the length of the current, height and Horizontal height is width
	 * @return
	 */
	public int getContentSize();
}
