/*
 * Gives ReportForm a repository that satisfies the AbstractRepository contract without touching
 * the database or the preferences. Each lookup returns null, each save or delete returns false,
 * and pages returns 0.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import apps.snowbit.samis.dto.ReportForm;

import java.util.List;

public class ReportFormRepository extends AbstractRepository<ReportForm> {

    public ReportFormRepository(SQLiteDatabase db, SharedPreferences preferences) {
        super(db, preferences);
    }

    @Override
    public ReportForm findByID(String name) {
        // Callers get null here, not an empty result, so they must check before use.
        return null;
    }

    @Override
    public List<ReportForm> findAll(String filter) {
        // Returns null rather than an empty list.
        return null;
    }

    @Override
    public boolean delete(String name) {
        return false;
    }

    @Override
    public boolean save(ReportForm reportForm) {
        return false;
    }

    @Override
    public boolean delete(ReportForm reportForm) {
        return false;
    }

    @Override
    public List<ReportForm> findAll(String filter, int limit) {
        return null;
    }

    @Override
    public int pages(String filter) {
        return 0;
    }
}
