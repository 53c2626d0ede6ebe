// Stand-in for the Android Autowire library's AndroidAutowire (com.cardinalsolutions.android.arch.autowire):
// fills the @AndroidView fields of an activity or fragment from its layout, by reflection. Written from the app's use.
package com.cardinalsolutions.android.arch.autowire;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class AndroidAutowire {

    /** Fills the annotated fields of the activity's class and its superclasses down to baseClass. */
    public static void autowire(Activity activity, Class<?> baseClass) {
        inject(activity, baseClass, activity.getWindow().getDecorView(), activity);
    }

    /** The same for a fragment, whose views are looked up in contentView. */
    public static void autowireFragment(Object fragment, Class<?> baseClass, View contentView, Context context) {
        inject(fragment, baseClass, contentView, context);
    }

    private static void inject(Object target, Class<?> baseClass, View root, Context context) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                AndroidView annotation = field.getAnnotation(AndroidView.class);
                if (annotation != null) {
                    int id = annotation.value() != 0 ? annotation.value()
                            : context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                    View view = id == 0 ? null : root.findViewById(id);
                    if (view == null) {
                        throw new IllegalStateException("No view for @AndroidView field " + field.getName() + " of " + type.getName());
                    }
                    try {
                        field.setAccessible(true);
                        field.set(target, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (type == baseClass) {
                break;
            }
        }
    }
}
