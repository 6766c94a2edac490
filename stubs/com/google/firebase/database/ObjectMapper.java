// Part of the in-memory stand-in for Firebase Realtime Database: turns the values the app writes
// (maps, lists, numbers, model objects) into the tree's plain form, and maps stored values back
// onto the asked type by bean rules (getX/isX getters, setX setters, fields; @Exclude left out).
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class ObjectMapper {
    private ObjectMapper() {
    }

    /** The tree form of a value: null, String, Long, Double, Boolean or a key-ordered map. */
    static Object toTree(Object value, long now) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (ServerValue.TIMESTAMP.equals(map)) return now;
            TreeMap<String, Object> out = new TreeMap<>(MemoryTree.KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = toTree(e.getValue(), now);
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Collection) return toTree(new ArrayList<>((Collection<?>) value).toArray(), now);
        if (value.getClass().isArray()) {
            TreeMap<String, Object> out = new TreeMap<>(MemoryTree.KEY_ORDER);
            for (int i = 0; i < Array.getLength(value); i++) {
                Object v = toTree(Array.get(value, i), now);
                if (v != null) out.put(String.valueOf(i), v);
            }
            return out.isEmpty() ? null : out;
        }
        return toTree(beanToMap(value), now);
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> out = new HashMap<>();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isPublic(m) || Modifier.isStatic(m) || Modifier.isTransient(m)
                        || f.isAnnotationPresent(Exclude.class) || out.containsKey(f.getName())) continue;
                try {
                    out.put(f.getName(), f.get(bean));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                    || method.getDeclaringClass() == Object.class || method.isAnnotationPresent(Exclude.class)) continue;
            String property;
            if (name.startsWith("get") && name.length() > 3) property = name.substring(3);
            else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) property = name.substring(2);
            else continue;
            property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
            try {
                out.put(property, method.invoke(bean));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not read " + property + " of " + bean.getClass().getName(), e);
            }
        }
        return out;
    }

    /** The plain Java form of a tree value, as getValue() hands it out. */
    static Object toPlain(Object tree) {
        if (!(tree instanceof Map)) return tree;
        Map<?, ?> map = (Map<?, ?>) tree;
        int max = -1;
        boolean array = true;
        for (Object key : map.keySet()) {
            Integer index = MemoryTree.asIndex((String) key);
            if (index == null || index < 0) {
                array = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    /** Maps a tree value onto the given type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object tree, Type type) {
        if (tree == null) return null;
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return toPlain(tree);
        if (raw == String.class) {
            if (tree instanceof String) return tree;
            throw mismatch(tree, raw);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (tree instanceof Boolean) return tree;
            throw mismatch(tree, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(tree instanceof Number)) throw mismatch(tree, raw);
            Number n = (Number) tree;
            if (raw == Integer.class || raw == int.class) return n.intValue();
            if (raw == Long.class || raw == long.class) return n.longValue();
            if (raw == Double.class || raw == double.class) return n.doubleValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            if (raw == Short.class || raw == short.class) return n.shortValue();
            if (raw == Byte.class || raw == byte.class) return n.byteValue();
            return n;
        }
        if (raw.isEnum()) {
            if (!(tree instanceof String)) throw mismatch(tree, raw);
            return Enum.valueOf((Class<Enum>) raw, (String) tree);
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(tree instanceof Map)) throw mismatch(tree, raw);
            Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> out = raw.isInterface() || Modifier.isAbstract(raw.getModifiers()) ? new HashMap<>() : (Map<String, Object>) newInstance(raw);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) tree).entrySet()) out.put((String) e.getKey(), convert(e.getValue(), valueType));
            return out;
        }
        if (Collection.class.isAssignableFrom(raw) || raw.isArray()) {
            List<?> treeItems = tree instanceof Map ? new ArrayList<>(((Map<?, ?>) tree).values()) : null;
            if (treeItems == null) throw mismatch(tree, raw);
            Type itemType = raw.isArray() ? raw.getComponentType()
                    : type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0]
                    : type instanceof GenericArrayType ? ((GenericArrayType) type).getGenericComponentType() : Object.class;
            if (raw.isArray()) {
                Object array = Array.newInstance(raw.getComponentType(), treeItems.size());
                for (int i = 0; i < treeItems.size(); i++) Array.set(array, i, convert(treeItems.get(i), itemType));
                return array;
            }
            Collection<Object> out = raw.isInterface() || Modifier.isAbstract(raw.getModifiers()) ? new ArrayList<>() : (Collection<Object>) newInstance(raw);
            for (Object item : treeItems) out.add(convert(item, itemType));
            return out;
        }
        if (!(tree instanceof Map)) throw mismatch(tree, raw);
        return toBean((Map<String, Object>) tree, raw);
    }

    private static Object toBean(Map<String, Object> tree, Class<?> raw) {
        Object bean = newInstance(raw);
        Map<String, Method> setters = new HashMap<>();
        Map<String, Field> fields = new HashMap<>();
        for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1
                        && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class))
                    setters.putIfAbsent(m.getName().substring(3).toLowerCase(Locale.ROOT), m);
            }
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class))
                    fields.putIfAbsent(f.getName().toLowerCase(Locale.ROOT), f);
            }
        }
        for (Map.Entry<String, Object> e : tree.entrySet()) {
            String key = e.getKey().toLowerCase(Locale.ROOT);
            try {
                Method setter = setters.get(key);
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = fields.get(key);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set " + e.getKey() + " on " + raw.getName(), ex);
            }
        }
        return bean;
    }

    private static Object newInstance(Class<?> raw) {
        try {
            Constructor<?> ctor = raw.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + raw.getName() + " does not define a no-argument constructor", e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof GenericArrayType) return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        return Object.class;
    }

    private static DatabaseException mismatch(Object tree, Class<?> raw) {
        return new DatabaseException("Failed to convert value of type " + tree.getClass().getName() + " to " + raw.getSimpleName());
    }
}
