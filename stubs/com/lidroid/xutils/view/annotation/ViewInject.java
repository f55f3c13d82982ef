/*
 * Stand-in for xUtils 2's ViewInject annotation (com.lidroid.xutils), written from this app's
 * callers: fields are marked @ViewInject(R.id.x) and ViewUtils.inject fills them with that view.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
