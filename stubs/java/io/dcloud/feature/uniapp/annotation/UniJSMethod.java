// Stand-in of the uni-app runtime's UniJSMethod: marks a module method JavaScript may call.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    /** true: the host calls the method on the main thread. */
    boolean uiThread() default true;
}
