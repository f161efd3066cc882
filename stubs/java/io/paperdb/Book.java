// Stand-in for the Paper library's Book (not served by any registry here): one file per key in
// the book's folder. Values are written with java.io object streams. Objects of classes that are
// not Serializable (Kotlin data classes, DTOs, polymorphic subclasses) are stored field by field
// with their runtime class, and Gson JSON elements as their JSON text, so every value reads back
// with its own types.
package io.paperdb;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Book {

    private static final String FILE_EXTENSION = ".pt";

    private final File dir;

    Book(File dir) {
        this.dir = dir;
    }

    /** Stores [value] under [key], replacing what was there. */
    public synchronized <T> Book write(String key, T value) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new PaperDbException("Couldn't create book folder " + dir);
        }
        File file = keyFile(key);
        File tmp = new File(dir, key + FILE_EXTENSION + ".tmp");
        try (ObjectOutputStream out = new ValueOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            // A null value is written here as a stored null, and read then gives back its default
            // value in its place; Paper itself refuses a null value with a PaperDbException.
            out.writeObject(value);
        } catch (IOException | RuntimeException e) {
            tmp.delete();
            throw new PaperDbException("Couldn't write key '" + key + "' to " + file, e);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new PaperDbException("Couldn't replace " + file);
        }
        return this;
    }

    /** The value stored under [key], or null when there is none. */
    public <T> T read(String key) {
        return read(key, null);
    }

    /** The value stored under [key], or [defaultValue] when there is none. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T read(String key, T defaultValue) {
        File file = keyFile(key);
        if (!file.isFile()) {
            return defaultValue;
        }
        Object value;
        try (ObjectInputStream in = new ValueInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            value = in.readObject();
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            // The unreadable file stays where it is, so later reads of this key fail again until
            // the key is written anew; Paper deletes such a broken file before it throws.
            throw new PaperDbException("Couldn't read key '" + key + "' from " + file, e);
        }
        return value != null ? (T) value : defaultValue;
    }

    /** Removes the value stored under [key], if any. */
    public synchronized void delete(String key) {
        File file = keyFile(key);
        if (file.exists() && !file.delete()) {
            throw new PaperDbException("Couldn't delete " + file);
        }
    }

    private File keyFile(String key) {
        return new File(dir, key + FILE_EXTENSION);
    }

    /** A Gson JSON element, kept as its JSON text. */
    private static final class JsonText implements Serializable {
        private static final long serialVersionUID = 1L;
        final String json;

        JsonText(String json) {
            this.json = json;
        }
    }

    /** An object of a class that is not Serializable: its runtime class and its field values. */
    private static final class ObjectFields implements Serializable {
        private static final long serialVersionUID = 1L;
        final String className;
        final String[] names;
        final Object[] values;

        ObjectFields(String className, String[] names, Object[] values) {
            this.className = className;
            this.names = names;
            this.values = values;
        }
    }

    /** Instance fields of [type] and its superclasses, keyed "DeclaringClass#name". */
    private static List<Field> instanceFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String fieldKey(Field field) {
        return field.getDeclaringClass().getName() + "#" + field.getName();
    }

    private static final class ValueOutputStream extends ObjectOutputStream {

        ValueOutputStream(OutputStream out) throws IOException {
            super(out);
            enableReplaceObject(true);
        }

        @Override
        protected Object replaceObject(Object obj) throws IOException {
            if (obj instanceof JsonElement) {
                return new JsonText(obj.toString());
            }
            if (obj instanceof Serializable) {
                return obj;
            }
            try {
                List<Field> fields = instanceFields(obj.getClass());
                String[] names = new String[fields.size()];
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < fields.size(); i++) {
                    names[i] = fieldKey(fields.get(i));
                    values[i] = fields.get(i).get(obj);
                }
                return new ObjectFields(obj.getClass().getName(), names, values);
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IOException("Can't store an object of " + obj.getClass(), e);
            }
        }
    }

    private static final class ValueInputStream extends ObjectInputStream {

        private static Object unsafe;
        private static Method allocateInstance;

        ValueInputStream(InputStream in) throws IOException {
            super(in);
            enableResolveObject(true);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, Book.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }

        @Override
        protected Object resolveObject(Object obj) throws IOException {
            if (obj instanceof JsonText) {
                return JsonParser.parseString(((JsonText) obj).json);
            }
            if (obj instanceof ObjectFields) {
                ObjectFields stored = (ObjectFields) obj;
                try {
                    Class<?> type = Class.forName(stored.className, false, Book.class.getClassLoader());
                    Object instance = newInstance(type);
                    for (Field field : instanceFields(type)) {
                        String key = fieldKey(field);
                        for (int i = 0; i < stored.names.length; i++) {
                            if (key.equals(stored.names[i])) {
                                field.set(instance, stored.values[i]);
                                break;
                            }
                        }
                    }
                    return instance;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IOException("Can't restore an object of " + stored.className, e);
                }
            }
            return obj;
        }

        /** A new object of [type] made without running any of its constructors. */
        private static synchronized Object newInstance(Class<?> type) throws ReflectiveOperationException {
            if (allocateInstance == null) {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                unsafe = theUnsafe.get(null);
                allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
            }
            return allocateInstance.invoke(unsafe, type);
        }
    }
}
