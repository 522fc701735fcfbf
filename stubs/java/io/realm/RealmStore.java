/*
 * Stand-in for the Realm database library (io.realm), written for this project because Realm's
 * native core does not run on a desktop JVM (Robolectric). It has the members of Realm's API that
 * the app calls, under their real names. Not the real library.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The data of one Realm file. File format (UTF-8 JSON text): one object whose keys are the model
 * class simple names ("SongItem", "SongDetail", ...), each holding an array of objects whose keys
 * are the model's declared field names and whose values are strings; null fields are left out.
 * A write transaction works on a copy of the tables; the commit swaps it in, writes the file and
 * posts to the main thread a refresh of every live result list and its change listeners.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<String, RealmStore>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<Class<?>, Map<String, Field>>();
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "realm-async");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static Handler mainHandler;

    private final File file;
    private final ReentrantLock writeLock = new ReentrantLock();
    private final List<WeakReference<RealmResults<?>>> live = new ArrayList<WeakReference<RealmResults<?>>>();
    private long loadedStamp = -1;
    /** Committed tables: class simple name to rows (model objects, or JSONObjects not yet read). */
    private Map<String, List<Object>> tables = new LinkedHashMap<String, List<Object>>();
    private Map<String, List<Object>> working;
    private Thread writer;
    final AtomicInteger openInstances = new AtomicInteger();

    private RealmStore(File file) {
        this.file = file;
    }

    static RealmStore open(File file) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.get(file.getAbsolutePath());
            if (store == null) {
                store = new RealmStore(file);
                STORES.put(file.getAbsolutePath(), store);
            }
        }
        store.loadIfChanged();
        return store;
    }

    static void runInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    static synchronized void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private long stamp() {
        return file.exists() ? file.lastModified() * 31 + file.length() : 0;
    }

    /** Reads the file when it is new to this run or was changed by someone else. */
    private void loadIfChanged() {
        writeLock.lock();
        try {
            long now = stamp();
            if (now == loadedStamp) {
                return;
            }
            Map<String, List<Object>> read = new LinkedHashMap<String, List<Object>>();
            if (file.exists()) {
                JSONObject root = new JSONObject(readText(file));
                for (Iterator<String> keys = root.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    JSONArray rows = root.getJSONArray(name);
                    List<Object> table = new ArrayList<Object>();
                    for (int i = 0; i < rows.length(); i++) {
                        table.add(rows.getJSONObject(i));
                    }
                    read.put(name, table);
                }
            }
            synchronized (this) {
                tables = read;
            }
            loadedStamp = now;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        } catch (JSONException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        } finally {
            writeLock.unlock();
        }
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /** The tables this thread sees: its own transaction's copy, or the committed ones. */
    private synchronized Map<String, List<Object>> view() {
        return (writer == Thread.currentThread() && working != null) ? working : tables;
    }

    /** The rows of a class, reading any rows still held as JSON into model objects. */
    List<Object> rows(Class<?> clazz) {
        Map<String, List<Object>> view = view();
        synchronized (this) {
            List<Object> table = view.get(clazz.getSimpleName());
            if (table == null) {
                return new ArrayList<Object>();
            }
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) instanceof JSONObject) {
                    table.set(i, fromJson(clazz, null, (JSONObject) table.get(i)));
                }
            }
            return new ArrayList<Object>(table);
        }
    }

    private Object fromJson(Class<?> clazz, Object existing, JSONObject json) {
        try {
            Object object = clazz.newInstance();
            for (Field field : fields(clazz).values()) {
                if (existing != null) {
                    field.set(object, field.get(existing));
                }
                if (json.has(field.getName())) {
                    field.set(object, json.isNull(field.getName()) ? null : String.valueOf(json.get(field.getName())));
                }
            }
            ((RealmObject) object).store = this;
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    void beginTransaction() {
        writeLock.lock();
        synchronized (this) {
            if (writer != null) {
                writeLock.unlock();
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            working = new LinkedHashMap<String, List<Object>>();
            for (Map.Entry<String, List<Object>> entry : tables.entrySet()) {
                working.put(entry.getKey(), new ArrayList<Object>(entry.getValue()));
            }
            writer = Thread.currentThread();
        }
    }

    void cancelTransaction() {
        synchronized (this) {
            working = null;
            writer = null;
        }
        writeLock.unlock();
    }

    void commitTransaction() {
        try {
            synchronized (this) {
                tables = working;
                working = null;
                writer = null;
            }
            save();
        } finally {
            writeLock.unlock();
        }
        // Every live list is refreshed and its listeners are called on the main looper, whatever
        // thread added them. Realm delivers a listener's notifications on the looper thread that
        // registered it.
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (RealmResults<?> results : liveResults()) {
                    results.changed();
                }
            }
        });
    }

    private void checkInTransaction() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
        }
    }

    void createOrUpdateAllFromJson(Class<?> clazz, String json) {
        checkInTransaction();
        try {
            JSONArray array = new JSONArray(json);
            // The primary key is always the field named id, and keys are compared in their string
            // form, so a JSON id of 7 matches a stored "7". Realm instead uses whichever field the
            // model marks with @PrimaryKey.
            Field id = field(clazz, "id");
            rows(clazz);
            List<Object> table = working.get(clazz.getSimpleName());
            if (table == null) {
                table = new ArrayList<Object>();
                working.put(clazz.getSimpleName(), table);
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                if (!row.has("id") || row.isNull("id")) {
                    throw new IllegalArgumentException("JSON object has no primary key id: " + row);
                }
                String key = String.valueOf(row.get("id"));
                int index = -1;
                for (int j = 0; j < table.size() && index < 0; j++) {
                    if (key.equals(get(id, table.get(j)))) {
                        index = j;
                    }
                }
                if (index < 0) {
                    table.add(fromJson(clazz, null, row));
                } else {
                    // The matched row is replaced by a new instance, built from the old one's
                    // fields with the JSON's keys laid over them. A model object read before this
                    // call keeps its old values, and it is no longer in the table, so a later
                    // delete of it throws. In Realm, the managed object is updated in place, and
                    // every reference to it sees the change.
                    table.set(index, fromJson(clazz, table.get(index), row));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not map JSON", e);
        }
    }

    void delete(RealmObject object) {
        checkInTransaction();
        List<Object> table = working.get(object.getClass().getSimpleName());
        for (int i = 0; table != null && i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                return;
            }
        }
        throw new IllegalStateException("Object is no longer managed by Realm");
    }

    /** Writes every table to the file (to a temporary file first, then renamed over it). */
    private void save() {
        try {
            JSONObject root = new JSONObject();
            for (Map.Entry<String, List<Object>> entry : tables.entrySet()) {
                JSONArray rows = new JSONArray();
                for (Object row : entry.getValue()) {
                    if (row instanceof JSONObject) {
                        rows.put(row);
                    } else {
                        JSONObject json = new JSONObject();
                        for (Field field : fields(row.getClass()).values()) {
                            String value = get(field, row);
                            if (value != null) {
                                json.put(field.getName(), value);
                            }
                        }
                        rows.put(json);
                    }
                }
                root.put(entry.getKey(), rows);
            }
            file.getParentFile().mkdirs();
            File temp = new File(file.getPath() + ".tmp");
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(root.toString(1).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot replace " + file);
            }
            loadedStamp = stamp();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        } catch (JSONException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    synchronized void track(RealmResults<?> results) {
        live.add(new WeakReference<RealmResults<?>>(results));
    }

    private synchronized List<RealmResults<?>> liveResults() {
        List<RealmResults<?>> found = new ArrayList<RealmResults<?>>();
        for (Iterator<WeakReference<RealmResults<?>>> it = live.iterator(); it.hasNext(); ) {
            RealmResults<?> results = it.next().get();
            if (results == null) {
                it.remove();
            } else {
                found.add(results);
            }
        }
        return found;
    }

    /** The stored fields of a model: its own declared, non-static, non-transient fields. */
    static synchronized Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> found = FIELDS.get(clazz);
        if (found == null) {
            found = new LinkedHashMap<String, Field>();
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    found.put(field.getName(), field);
                }
            }
            FIELDS.put(clazz, found);
        }
        return found;
    }

    static Field field(Class<?> clazz, String name) {
        Field field = fields(clazz).get(name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
        }
        return field;
    }

    static String get(Field field, Object object) {
        try {
            Object value = field.get(object);
            return value == null ? null : String.valueOf(value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
