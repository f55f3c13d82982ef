/*
 * Stand-in for xUtils 2's OnClick annotation (com.lidroid.xutils), written from this app's callers:
 * a public void m(View) method marked @OnClick(R.id.x) becomes the click listener of that view when
 * ViewUtils.inject runs.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
