// Stand-in for io.realm.RealmQuery (in-memory Realm replacement in stubs/io/realm): filters read
// the models' fields by name (a dotted name follows links); or() starts another alternative, not()
// negates the next filter.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Store store;
    private final Class<E> clazz;
    private final List<E> base;
    private final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(Store store, Class<E> clazz, List<E> base) {
        this.store = store;
        this.clazz = clazz;
        this.base = base;
        alternatives.add(new ArrayList<>());
    }

    static Object value(Object object, String path) {
        Object v = object;
        for (String part : path.split("\\.")) {
            if (v == null) return null;
            v = Store.get(v, Store.field(v.getClass(), part));
        }
        return v;
    }

    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        return a.toString().compareTo(b.toString());
    }

    private static boolean same(Object fieldValue, Object value) {
        if (fieldValue instanceof Number && value instanceof Number) return compare(fieldValue, value) == 0;
        return Objects.equals(fieldValue, value);
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        if (clazz != null) Store.field(clazz, field.split("\\.")[0]);
        boolean negate = negateNext;
        negateNext = false;
        alternatives.get(alternatives.size() - 1).add(o -> negate != test.test(value(o, field)));
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        return add(field, v -> casing == Case.INSENSITIVE ? v != null && value != null && v.toString().equalsIgnoreCase(value) : Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Double value) {
        return add(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return add(field, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return add(field, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Long value) {
        return add(field, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Boolean value) {
        return add(field, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> in(String field, String[] values) {
        List<String> list = Arrays.asList(values);
        return add(field, list::contains);
    }

    public RealmQuery<E> between(String field, long from, long to) {
        return add(field, v -> v instanceof Number && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, double value) {
        return add(field, v -> v instanceof Number && compare(v, value) <= 0);
    }

    public RealmQuery<E> greaterThan(String field, double value) {
        return add(field, v -> v instanceof Number && compare(v, value) > 0);
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return add(field, v -> v != null && value != null && (casing == Case.INSENSITIVE
                ? v.toString().toLowerCase().contains(value.toLowerCase()) : v.toString().contains(value)));
    }

    public RealmQuery<E> isNotEmpty(String field) {
        return add(field, v -> v instanceof List ? !((List<?>) v).isEmpty() : v != null && !v.toString().isEmpty());
    }

    public RealmQuery<E> isEmpty(String field) {
        return add(field, v -> v instanceof List ? ((List<?>) v).isEmpty() : v == null || v.toString().isEmpty());
    }

    public RealmQuery<E> isNull(String field) {
        return add(field, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(field, Objects::nonNull);
    }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<>());
        return this;
    }

    List<E> evaluate() {
        List<E> out = new ArrayList<>();
        for (E o : base != null ? base : store.table(clazz)) {
            for (List<Predicate<Object>> alternative : alternatives) {
                boolean all = true;
                for (Predicate<Object> p : alternative) if (!(all = p.test(o))) break;
                if (all) {
                    out.add(o);
                    break;
                }
            }
        }
        return out;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, this::evaluate, null, null);
    }

    public E findFirst() {
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    public Number max(String field) {
        Number max = null;
        for (E o : evaluate()) {
            Object v = value(o, field);
            if (v instanceof Number && (max == null || compare(v, max) > 0)) max = (Number) v;
        }
        return max;
    }

    public Number min(String field) {
        Number min = null;
        for (E o : evaluate()) {
            Object v = value(o, field);
            if (v instanceof Number && (min == null || compare(v, min) < 0)) min = (Number) v;
        }
        return min;
    }

    public Number sum(String field) {
        Field f = Store.field(clazz, field);
        boolean whole = f.getType() != double.class && f.getType() != float.class && f.getType() != Double.class && f.getType() != Float.class;
        long longSum = 0;
        double doubleSum = 0;
        for (E o : evaluate()) {
            Object v = value(o, field);
            if (v instanceof Number) {
                longSum += ((Number) v).longValue();
                doubleSum += ((Number) v).doubleValue();
            }
        }
        return whole ? (Number) longSum : (Number) doubleSum;
    }
}
