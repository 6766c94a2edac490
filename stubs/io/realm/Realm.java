// Stand-in for io.realm.Realm, the handle on a store, in the in-memory Realm replacement in
// stubs/io/realm (Realm's AAR needs a native library that does not load on a desktop JVM). Stores
// live in this process, one per configuration name; objects are kept by their @PrimaryKey, queries
// read model fields by name, and collection listeners fire after each commit. writeCopyTo writes a
// file naming an in-process copy of the store, which getInstance opens again under that file name.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<String, Store> COPIES = new HashMap<>();
    private static final String COPY_HEADER = "in-memory realm copy ";
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultConfiguration == null)
            defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null)
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return getInstance(configuration);
    }

    static synchronized Store open(RealmConfiguration configuration) {
        String name = configuration.getRealmFileName();
        Store store = STORES.get(name);
        if (store == null) {
            store = openCopy(name);
            if (store == null) {
                store = new Store(name);
                store.version = configuration.getSchemaVersion();
            }
            STORES.put(name, store);
        }
        return store;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        String name = configuration.getRealmFileName();
        Store store = open(configuration);
        long wanted = configuration.getSchemaVersion();
        if (store.version < wanted) {
            if (configuration.getMigration() != null) {
                configuration.getMigration().migrate(new DynamicRealm(store), store.version, wanted);
            } else if (configuration.shouldDeleteIfMigrationNeeded()) {
                store = new Store(name);
                STORES.put(name, store);
            } else {
                throw new RealmMigrationNeededException(name, "Migration is required due to schema version " + store.version + " < " + wanted);
            }
            store.version = wanted;
        } else if (store.version > wanted) {
            throw new IllegalArgumentException("Provided schema version " + wanted + " is less than last set version " + store.version + ".");
        }
        return new Realm(store);
    }

    private static Store openCopy(String name) {
        if (applicationContext == null) return null;
        File file = new File(applicationContext.getFilesDir(), name);
        if (!file.isFile()) return null;
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Store copy = text.startsWith(COPY_HEADER) ? COPIES.get(text.substring(COPY_HEADER.length())) : null;
            return copy == null ? null : copy.copy(name);
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        String name = configuration.getRealmFileName();
        Store store = STORES.remove(name);
        if (store != null) store.watched.clear();
        if (applicationContext != null) new File(applicationContext.getFilesDir(), name).delete();
        return true;
    }

    public void writeCopyTo(File destination) {
        if (destination.exists())
            throw new IllegalArgumentException("The destination file must not exist: " + destination);
        String key = UUID.randomUUID().toString();
        synchronized (Realm.class) {
            COPIES.put(key, store.copy(key));
        }
        try {
            File parent = destination.getParentFile();
            if (parent != null) parent.mkdirs();
            Files.write(destination.toPath(), (COPY_HEADER + key).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz, null);
    }

    public void beginTransaction() {
        checkOpen();
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    public boolean isInTransaction() {
        return store.inTransaction;
    }

    /** Runs the transaction and commits it, or cancels it and rethrows when it throws. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            if (store.inTransaction) cancelTransaction();
            throw e;
        }
        if (store.inTransaction) commitTransaction();
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return store.store(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store.store(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add(copyToRealmOrUpdate(object));
        return stored;
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return Store.detach(object, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(Store.detach(object, seen));
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        for (Object o : new ArrayList<>(store.table(clazz))) store.delete((RealmObject) o);
    }

    /** The store is shared by every handle in this process, so there is nothing newer to read. */
    public void refresh() {
        checkOpen();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public long getVersion() {
        return store.version;
    }

    private void checkOpen() {
        if (closed)
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }
}
