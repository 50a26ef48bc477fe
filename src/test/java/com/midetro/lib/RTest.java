package com.midetro.lib;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * aapt 生成的 com.atm.idea.R 须给 com.midetro.lib.R 的每个名字同样的值（库代码编进了这些数字）。
 */
public class RTest {

    @Test
    public void appResourcesKeepTheLibraryIds() throws Exception {
        for (Class<?> type : R.class.getDeclaredClasses()) {
            Class<?> app = Class.forName("com.atm.idea.R$" + type.getSimpleName());
            for (Field field : type.getDeclaredFields()) {
                assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null),
                        app.getField(field.getName()).getInt(null));
            }
        }
    }
}
