/*
 * Small working replacement of xUtils 2's ViewUtils (com.lidroid.xutils), written from this app's
 * callers. inject(activity) and inject(handler, root) walk the handler's class and its
 * superclasses up to the framework (android.*, java.*): each field marked @ViewInject(id) gets
 * findViewById(id) (of the activity or of root), static fields too; a missing view or one of
 * another type leaves the field as it is. Each method marked @OnClick(id) taking a View becomes
 * that view's OnClickListener.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		injectObject(activity, activity);
	}

	public static void inject(Object handler, View root) {
		injectObject(handler, root);
	}

	private static View find(Object source, int id) {
		return source instanceof Activity ? ((Activity) source).findViewById(id) : ((View) source).findViewById(id);
	}

	private static void injectObject(final Object handler, Object source) {
		for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("android.") || name.startsWith("java.")) break;
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) continue;
				View view = find(source, inject.value());
				if (view == null || !field.getType().isInstance(view)) continue;
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (Exception e) {
					// like the library: a field that cannot be set stays as it is
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) continue;
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = find(source, id);
					if (view == null) continue;
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(handler, v);
							} catch (InvocationTargetException e) {
								Throwable t = e.getCause();
								if (t instanceof RuntimeException) throw (RuntimeException) t;
								if (t instanceof Error) throw (Error) t;
								throw new RuntimeException(t);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}
}
