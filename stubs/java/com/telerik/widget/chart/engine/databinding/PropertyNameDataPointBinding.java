// Stand-in for the Telerik chart library's PropertyNameDataPointBinding, written for this app:
// only the members the app and the chart view call.
package com.telerik.widget.chart.engine.databinding;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads one property of a data item by name: through a public getter "get" + name or "is" + name,
 * else through a field of that name, as given or with a lower-case first letter.
 */
public class PropertyNameDataPointBinding {

    private final String propertyName;

    public PropertyNameDataPointBinding(String propertyName) {
        this.propertyName = propertyName;
    }

    public Object getValue(Object item) {
        Class<?> type = item.getClass();
        try {
            Method getter = findGetter(type);
            if (getter != null) {
                return getter.invoke(item);
            }
            Field field = findField(type);
            if (field != null) {
                return field.get(item);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot read " + propertyName + " of " + type.getName(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Cannot read " + propertyName + " of " + type.getName(), e.getCause());
        }
        throw new IllegalArgumentException(type.getName() + " has no property " + propertyName);
    }

    private Field findField(Class<?> type) {
        String lowerFirst = Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1);
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (String name : new String[] {propertyName, lowerFirst}) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException e) {
                    // try the next name, then the superclass
                }
            }
        }
        return null;
    }

    private Method findGetter(Class<?> type) {
        String suffix = Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
        for (String prefix : new String[] {"get", "is"}) {
            try {
                return type.getMethod(prefix + suffix);
            } catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        return null;
    }
}
