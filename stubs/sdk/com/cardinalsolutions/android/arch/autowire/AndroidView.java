// Stand-in for the Android Autowire library's @AndroidView (com.cardinalsolutions.android.arch.autowire):
// marks a view field to be filled from the layout. Written from the app's use.
package com.cardinalsolutions.android.arch.autowire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AndroidView {
    /** The view id; 0 means the id named like the field. */
    int value() default 0;
}
