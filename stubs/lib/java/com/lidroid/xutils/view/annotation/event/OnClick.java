package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：代替 xUtils 2 的 @OnClick：ViewUtils.inject 把这些 id 的点击交给该方法 m(View)
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /**
     * Has no parentId, unlike xUtils.
     */
    int[] value();
}
