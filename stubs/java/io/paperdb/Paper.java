// Stand-in for the Paper library's Paper entry point (not served by any registry here):
// Paper.init(context) once, then named books of key/value objects stored in files under
// context.getFilesDir()/io.paperdb/<book name>.
package io.paperdb;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Paper {

    static final String DEFAULT_DB_NAME = "io.paperdb";

    private static Context appContext;
    private static final Map<String, Book> books = new HashMap<>();

    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext();
        appContext = application != null ? application : context;
        books.clear();
    }

    public static Book book() {
        return book(DEFAULT_DB_NAME);
    }

    public static synchronized Book book(String name) {
        if (appContext == null) {
            throw new PaperDbException("Paper.init is not called");
        }
        Book book = books.get(name);
        if (book == null) {
            File root = new File(appContext.getFilesDir(), DEFAULT_DB_NAME);
            book = new Book(new File(root, name));
            books.put(name, book);
        }
        return book;
    }
}
