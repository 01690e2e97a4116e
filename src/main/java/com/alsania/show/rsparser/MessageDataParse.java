/*
 * Fills a new bean by reflection, walking the class and its superclasses, with convert adapting
 * each value to the field's type; any failure in creating or setting yields null instead of a
 * partial bean.
 */
package com.alsania.show.rsparser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Turns one row of a resource table into a bean: each non-static field of the bean takes the row's
 * value under the field's own name, converted to the field's type. Fields the row lacks keep their
 * default.
 */
public class MessageDataParse {

    public static <T> T of(Map<String, Object> row, Class<T> type) {
        try {
            // Needs an accessible no-argument constructor; otherwise newInstance throws and the
            // method returns null.
            T bean = type.newInstance();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || !row.containsKey(field.getName())) {
                        continue;
                    }
                    Object value = convert(row.get(field.getName()), field.getType());
                    // A null from convert means the value could not be adapted, so the field keeps
                    // its default instead of failing the row.
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(bean, value);
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return value;
        }
        String text = String.valueOf(value);
        try {
            if (type == int.class || type == Integer.class) {
                // Text goes through Double, so "3.7" gives 3, cut toward zero, and values beyond
                // the int range stop at its limit.
                return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(text);
            }
            if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(text);
            }
            if (type == float.class || type == Float.class) {
                return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text);
            }
            if (type == double.class || type == Double.class) {
                return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
            }
            if (type == boolean.class || type == Boolean.class) {
                // A number is true when its int value is nonzero, so 0.5 gives false; text is true
                // only for "true" in any case.
                return value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.parseBoolean(text);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        // Any other value becomes its String.valueOf text, so the number 5 gives "5".
        if (type == String.class) {
            return text;
        }
        return null;
    }
}
