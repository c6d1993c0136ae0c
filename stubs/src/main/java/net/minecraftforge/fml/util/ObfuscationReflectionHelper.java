// Stand-in for the host's ObfuscationReflectionHelper: finds fields and methods by name.
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {}

    /**
     * Returns the name unchanged; Forge maps it through the name-mapping service first.
     */
    public static String remapName(Object domain, String name) { return name; }

    /** A declared field of the class or one of its superclasses, made accessible. */
    public static <T> Field findField(Class<? super T> clazz, String fieldName) {
        // Searches superclasses too; Forge looks only at fields declared by the given class.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look further up
            }
        }
        throw new UnableToFindFieldException(new NoSuchFieldException(clazz.getName() + "." + fieldName));
    }

    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        // Also climbs the superclasses, where Forge checks only the given class's declared
        // methods.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(methodName, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
                // look further up
            }
        }
        throw new UnableToFindMethodException(new NoSuchMethodException(clazz.getName() + "." + methodName));
    }

    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> clazz, E instance, String fieldName) {
        try {
            return (T) findField(clazz, fieldName).get(instance);
        } catch (IllegalAccessException e) {
            throw new UnableToAccessFieldException(e);
        }
    }

    public static <T, E> void setPrivateValue(Class<? super T> clazz, T instance, E value, String fieldName) {
        try {
            findField(clazz, fieldName).set(instance, value);
        } catch (IllegalAccessException e) {
            throw new UnableToAccessFieldException(e);
        }
    }

    public static class UnableToFindFieldException extends RuntimeException {
        public UnableToFindFieldException(Exception e) { super(e); }
    }

    public static class UnableToFindMethodException extends RuntimeException {
        public UnableToFindMethodException(Throwable e) { super(e); }
    }

    public static class UnableToAccessFieldException extends RuntimeException {
        public UnableToAccessFieldException(Exception e) { super(e); }
    }
}
