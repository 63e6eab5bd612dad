/*
 * Turns the JSON value held for one path into the class asked for, by recursion and reflection; a
 * value that does not fit throws IllegalArgumentException in this stub, where Firebase throws
 * DatabaseException.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for Firebase's DataSnapshot: the JSON value at one path of the stand-in database.
 * getValue(Class) turns it into the class asked for: JSON strings, booleans and numbers into
 * String, boolean/Boolean, int/Integer, long/Long, float/Float, double/Double and Date (from a
 * number of milliseconds); arrays into List (element type taken from the setter's generic type);
 * objects into beans, through public setXxx(value) methods named after the keys.
 * Unknown keys are ignored; a missing or null value gives null.
 */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * @throws IllegalArgumentException if the value does not fit the class
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object value, Type type) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == String.class && value instanceof String) {
            return value;
        }
        if ((raw == boolean.class || raw == Boolean.class) && value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (raw == int.class || raw == Integer.class) {
                return number.intValue();
            } else if (raw == long.class || raw == Long.class) {
                return number.longValue();
            } else if (raw == float.class || raw == Float.class) {
                return number.floatValue();
            } else if (raw == double.class || raw == Double.class) {
                return number.doubleValue();
            } else if (raw == Date.class) {
                return new Date(number.longValue());
            }
        }
        if (value instanceof JSONArray && raw == List.class) {
            Type elementType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), elementType));
            }
            return list;
        }
        if (raw == Object.class) {
            return value;
        }
        if (value instanceof JSONObject && !raw.isPrimitive() && !raw.isInterface() && !raw.getName().startsWith("java.")) {
            return toBean((JSONObject) value, raw);
        }
        throw new IllegalArgumentException("Cannot convert " + value.getClass().getSimpleName() + " to " + type);
    }

    private static Object toBean(JSONObject object, Class<?> beanClass) {
        Object bean;
        try {
            bean = beanClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(beanClass.getName() + " has no public no-argument constructor", e);
        }
        JSONArray names = object.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.optString(i);
            Object fieldValue = object.opt(name);
            try {
                // Beans are filled only through setters in this stub, while Firebase also sets
                // public fields whose names match the keys.
                Method setter = findSetter(beanClass, name);
                // A key without a setter is ignored.
                if (setter != null) {
                    Object converted = convert(fieldValue, setter.getGenericParameterTypes()[0]);
                    if (converted != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, converted);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot set " + name + " of " + beanClass.getName(), e);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> beanClass, String name) {
        if (name.isEmpty()) {
            return null;
        }
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : beanClass.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }
}
