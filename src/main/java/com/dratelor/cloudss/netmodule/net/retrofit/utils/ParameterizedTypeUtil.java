/*
 * Reflection helpers for reading generic type arguments. getParameterizedType returns the first
 * type argument of a class's generic superclass, and null when there is none. getTrueType resolves
 * a type variable by name against parallel arrays of declared parameters and actual types.
 */
package com.dratelor.cloudss.netmodule.net.retrofit.utils;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public class ParameterizedTypeUtil {
    private ParameterizedTypeUtil(){

    }

  //泛型相应的类型参数
    private static Type getTrueType(Type type
            , TypeVariable<?>[] typeParameters, Type[] types) {
        // typeParameters and types must be parallel arrays. If types is null or no name matches,
        // the variable itself is returned.
        if (type instanceof TypeVariable<?>) {
            TypeVariable<?> typeVariable = (TypeVariable<?>) type;
            String name = typeVariable.getName();
            if (types != null)
                for (int i = 0; i < typeParameters.length; i++) {
                    if (name.equals(typeParameters[i].getName())) return types[i];
                }
        } else if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            if (componentType instanceof Class) {
                // A generic array such as String[] with a plain class component becomes its
                // concrete array class, taken from an empty array instance.
                type = Array.newInstance((Class<?>) componentType, 0).getClass();
            }
        }
        return type;
    }


    /**
     * 得到泛型的参数类型
     */
    public static Type getParameterizedType(Class<?> clazz) {
        Type superclass = clazz.getGenericSuperclass();
        if (superclass == null || !(superclass instanceof ParameterizedType)) {
            return null;
        }
        Type[]  types = ((ParameterizedType) (superclass)).getActualTypeArguments();
        // Only the first argument is used: for class A extends Base<String, Integer> this returns
        // String.
        if(types!=null&& types.length!=0) {
            return types[0];
        }
        return null;
    }
}
