/*
 * Base class for table repositories: a subclass supplies lookup, listing, saving, deleting and
 * page counting, and the base adds unfiltered and paginated overloads built on those. The page
 * size comes from the itemsPerPage preference, 10 when unset.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

abstract public class AbstractRepository<T> {
    SQLiteDatabase db;
    SharedPreferences preferences;
    public AbstractRepository(SQLiteDatabase db, SharedPreferences preferences) {
        this.db = db;
        this.preferences = preferences;
    }

    abstract public T findByID(String id);
    abstract public List<T> findAll(String where);
    abstract public boolean save(T object);
    abstract public boolean delete(T object);
    abstract public boolean delete(String id);
    abstract public int pages(String where);

    /**
     * The exact flag is ignored unless a subclass overrides this method.
     */
    public T findByID(String id, boolean exact) {
        return findByID(id);
    }


    final public List<T> findAll() {
        return this.findAll("");
    }

    public List<T> findAll(String where, int page) {
        int itemsPerPage = preferences.getInt("itemsPerPage", 10);
        // Pages count from 1: page 3 at 10 per page appends " LIMIT 20, 10" (skip 20, take 10), so
        // the where text must still be valid with a LIMIT clause on its end.
        String limit = " LIMIT " + ((page-1) * itemsPerPage) + ", "+itemsPerPage;
        return findAll(where + limit);
    }

    final public List<T> findAll(int page) {
        return this.findAll("", page);
    }

    final public int pages() {
        return pages("");
    }
}
