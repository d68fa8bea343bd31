/*
 * Stores the marking settings for each term, exam, stream and subject: an out-of value and a
 * weight for up to three papers, plus an exam weight. Each row read parses its term first and
 * passes it to the exam lookup, then resolves the stream and subject through the shared
 * repositories in Vars. findAll catches any exception, prints it and returns the rows read up to
 * that point. findByID lets exceptions propagate. Both deletes and pages return false or 0 without
 * touching the database.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.snowbit.samis.dto.StdSetting;
import apps.snowbit.samis.dto.Term;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.Vars;

import java.util.ArrayList;
import java.util.List;

public class StandardSettingRepository extends AbstractRepository<StdSetting> {
    public StandardSettingRepository(SQLiteDatabase db, SharedPreferences preferences) {
        super(db, preferences);
    }

    @Override
    public StdSetting findByID(String id) {
        String sql = "SELECT * FROM academics_standardsettings WHERE RecordID like ? ";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor.moveToNext()) {
                // The term is parsed before the exam lookup because that lookup needs it.
                Term term = Term.of(cursor.getString(cursor.getColumnIndex("TermName")));
                StdSetting stdSetting = new StdSetting(cursor.getString(cursor
                        .getColumnIndex("RecordID")),
                        term,
                        Vars.examRepository.findByExamName(cursor.getString(cursor.getColumnIndex("ExamName")), term),
                        Vars.schoolClassRepository.findByID(cursor.getString(cursor.getColumnIndex("StreamName"))),
                        Vars.subjectRepository.findBySubjectName(cursor.getString(cursor.getColumnIndex("SubjectName"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P1OutOf"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P1Weight"))),
                        Functions.stringToInt(cursor.getString(cursor.getColumnIndex("P2OutOf"))),
                        Functions.stringToInt(cursor.getString(cursor.getColumnIndex("P2Weight"))),
                        Functions.stringToInt(cursor.getString(cursor.getColumnIndex("P3OutOf"))),
                        Functions.stringToInt(cursor.getString(cursor.getColumnIndex("P3Weight"))),
                        Functions.stringToInt(cursor.getString(cursor.getColumnIndex("ExamWeight"))));

                return stdSetting;
            }

            return null;
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    @Override
    public List<StdSetting> findAll(String filter) {
        List<StdSetting> list = new ArrayList<>();
        // The filter is appended after a trailing space, so it must start with a clause such as
        // AND.
        String sql = "SELECT * FROM academics_standardsettings WHERE Deleted NOT like 'YES' " + filter;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Term term = Term.of(cursor.getString(cursor.getColumnIndex("TermName")));
                StdSetting stdSetting = new StdSetting(cursor.getString(cursor
                        .getColumnIndex("RecordID")),
                        term,
                        Vars.examRepository.findByExamName(cursor.getString(cursor.getColumnIndex("ExamName")), term),
                        Vars.schoolClassRepository.findByID(cursor.getString(cursor.getColumnIndex("StreamName"))),
                        Vars.subjectRepository.findBySubjectName(cursor.getString(cursor.getColumnIndex("SubjectName"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P1OutOf"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P1Weight"))),
                        Functions.stringToInt(cursor.getString(cursor.getColumnIndex("P2OutOf"))),
                        Functions.stringToInt(cursor.getString(cursor.getColumnIndex("P2Weight"))),
                        Functions.stringToInt(cursor.getString(cursor.getColumnIndex("P3OutOf"))),
                        Functions.stringToInt(cursor.getString(cursor.getColumnIndex("P3Weight"))),
                        Functions.stringToInt(cursor.getString(cursor.getColumnIndex("ExamWeight"))));
                list.add(stdSetting);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public boolean save(StdSetting stdSetting) {
        // SQLite matches column names case-insensitively, so StreamNAme and ComputeRName refer to
        // StreamName and ComputeRName columns whatever their stored case. The computer name from
        // preferences is placed directly in the statement text, while the other thirteen values
        // are bound in column order.
        String sql = "REPLACE INTO academics_standardsettings (RecordID, TermName, ExamName, StreamNAme, SubjectName, SubjectAlias, P1OutOf, P1Weight, P2OutOf, P2Weight, P3OutOf, P3Weight, ExamWeight, Synced, ModifiedOn, ComputeRName) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'NO', CURRENT_TIMESTAMP, '" + preferences.getString("compName", "") + "')";
        // exam, class, term and subject must be non-null.
        db.execSQL(sql, new Object[]{stdSetting.getRecordID(), stdSetting.getTerm().getTermName(), stdSetting.getExam().getExamName(),
                stdSetting.getSchoolClass().getClassName(), stdSetting.getSubject().getSubjectName(), stdSetting.getSubject().getSubjectAlias(),
                stdSetting.getP1OutOf(), stdSetting.getP1Weight(), stdSetting.getP2OutOf(), stdSetting.getP2Weight(),
                stdSetting.getP3OutOf(), stdSetting.getP3Weight(), stdSetting.getExamWeight()});
        return true;
    }

    @Override
    public boolean delete(StdSetting stdSetting) {
        // Returns false without deleting anything.
        return false;
    }

    @Override
    public boolean delete(String id) {
        return false;
    }

    @Override
    public int pages(String filter) {
        return 0;
    }
}
