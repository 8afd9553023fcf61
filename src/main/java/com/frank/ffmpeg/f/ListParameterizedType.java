/*
 * Describes the generic type List<elementType> at runtime, so a reflective JSON parser such as
 * Gson can learn a list's element class. The raw type is always List, and the owner type is always
 * null.
 */
package com.frank.ffmpeg.f;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Description: 表示List<elementType>的ParameterizedType
 */
public class ListParameterizedType implements ParameterizedType {
    Class elementType;
    public ListParameterizedType(Class elementType) {
        this.elementType = elementType;
    }
    public Type[] getActualTypeArguments() {
        return new Type[] { elementType };
    }
    public Type getRawType() {
        return List.class;
    }
    public Type getOwnerType() {
        return null;
    }
}
