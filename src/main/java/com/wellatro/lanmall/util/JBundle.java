/*
 * Wraps one Bundle made with the builder. Each put writes into it and returns this, so calls
 * chain.
 */
package com.wellatro.lanmall.util;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Builds a Bundle in one chain: new JBundle().putString(..).putInt(..).get().
 */
public class JBundle {
	private Bundle bundle = new Bundle();

	public JBundle putString(String key, String value) {
		bundle.putString(key, value);
		return this;
	}

	public JBundle putInt(String key, int value) {
		bundle.putInt(key, value);
		return this;
	}

	public JBundle putSerializable(String key, Serializable value) {
		bundle.putSerializable(key, value);
		return this;
	}

	public JBundle putStringArrayList(String key, ArrayList<String> value) {
		bundle.putStringArrayList(key, value);
		return this;
	}

	/**
	 * Returns the same Bundle, not a copy, so later puts on this builder still change it.
	 */
	public Bundle get() {
		return bundle;
	}
}
