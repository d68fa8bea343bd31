/*
 * Builds a shared grade table for each subject from academics_grades and uses it to convert
 * between letter grades, points and percentage marks. The constructor fills the table from the
 * subject list in Vars.subjectRepository, so that repository must exist before this one is built.
 * In each subject's block, slot [0][0] holds the subject name, and slots 1 to 12 hold grade,
 * minimum mark, points and comment for that points value. findSubjectGrade rebuilds the table
 * before each lookup. findSubjectGradeP and PointsToGrade read whatever table was built last.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.dto.SubjectGradeInfo;
import apps.snowbit.samis.lib.enums.GRADES;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.Vars;

import java.util.List;

public class GradeRepository {
    /**
     * Static, so every instance shares the table, and a rebuild by one instance replaces it for
     * all. The layout is [subject][points 0..12][grade, mark, points, comment].
     */
    static String[][][] arrSubGrade;
    SQLiteDatabase db = null;
    SharedPreferences preferences;
    public GradeRepository(SQLiteDatabase db, SharedPreferences preferences) {
        this.db = db;
        this.preferences = preferences;
        populateArrayGrade();
    }

    public final void populateArrayGrade() {
        List<Subject> arlSub = Vars.subjectRepository.findAll();
        // Thirteen slots let points 1 to 12 index their own slot directly. Slot 0 only carries the
        // subject name in element 0.
        arrSubGrade = new String[arlSub.size()][13][4];
        for(int c = 0; c < arlSub.size(); c++) {
            Subject subject = arlSub.get(c);
            arrSubGrade[c][0][0] = subject.getSubjectName();

            Cursor cursor = null;
            try {
                // LIKE with no wildcards matches the subject name case-insensitively for ASCII.
                // Only the first matching row is read.
                cursor = db.rawQuery("SELECT * FROM academics_grades where Subject like ?", new String[]{String.valueOf(subject.getSubjectName())});
                if (cursor.moveToNext()) {
                    for (GRADES grade : GRADES.values()) {
                        // Column names are the grade name plus a suffix, so each GRADES value
                        // needs its own Points, Mark and Comment columns.
                        int points = cursor.getInt(cursor.getColumnIndex(grade.getGradeName() + "Points"));
                        String Mark = cursor.getString(cursor.getColumnIndex(grade.getGradeName() + "Mark"));
                        String Comment = cursor.getString(cursor.getColumnIndex(grade.getGradeName() + "Comment"));
                        // Points outside 1 to 12 are skipped, and their slots stay null. If two
                        // grades share the same points, the one later in GRADES.values() order
                        // wins.
                        if (cursor.getInt(cursor.getColumnIndex(grade.getGradeName() + "Points")) >= 1 && points <= 12) {
                            arrSubGrade[c][points] = new String[]{grade.getGrade(), Mark, points + "", Comment};
                        }
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }
    /**
     * Maps a letter grade to points on a fixed 12-to-1 scale, so "A" gives 12 and "B+" gives 10.
     * Any other value gives 0.
     */
    public int GradeToPoints(Object grade) {
        String g = Functions.nullToString(grade);

        if (g.equals("A")) {
            return 12;
        } else if (g.equals("A-")) {
            return 11;
        } else if (g.equals("B+")) {
            return 10;
        } else if (g.equals("B")) {
            return 9;
        } else if (g.equals("B-")) {
            return 8;
        } else if (g.equals("C+")) {
            return 7;
        } else if (g.equals("C")) {
            return 6;
        } else if (g.equals("C-")) {
            return 5;
        } else if (g.equals("D+")) {
            return 4;
        } else if (g.equals("D")) {
            return 3;
        } else if (g.equals("D-")) {
            return 2;
        } else if (g.equals("E")) {
            return 1;
        } else {
            return 0;
        }
    }
    /**
     * Finds the subject's block by case-insensitive name and keeps index 0 if no name matches. It
     * then walks points from 12 down and returns the first slot whose minimum mark is at or below
     * the percentage. For example, if slot 12 needs 80 and slot 11 needs 75, a percentage of 78
     * returns slot 11. If no slot qualifies, it returns slot 0, which holds only the subject name.
     */
    public SubjectGradeInfo findSubjectGrade (Subject subject, int percentage) {
        populateArrayGrade();
        int cSub = 0;
        for(int c = 0; c < arrSubGrade.length; c++) {
            if(arrSubGrade[c][0][0].equalsIgnoreCase(subject.getSubjectName())) {
                cSub = c;
                break;
            }
        }
        for(int c = 12; c >= 1; c--) {
            if (percentage >= Functions.StringToInt(arrSubGrade[cSub][c][1])) {
                return new SubjectGradeInfo(arrSubGrade[cSub][c]);
            }
        }

        return new SubjectGradeInfo(arrSubGrade[cSub][0]);
    }

    /**
     * Does not rebuild the table. points indexes the slot directly, so it must be 0 to 12.
     */
    public SubjectGradeInfo findSubjectGradeP (Subject subject, int points) {
        int cSub = 0;
        for(int c = 0; c < arrSubGrade.length; c++) {
            if(arrSubGrade[c][0][0].equalsIgnoreCase(subject.getSubjectName())) {
                cSub = c;
                break;
            }
        }

        return new SubjectGradeInfo(arrSubGrade[cSub][points]);
    }

    /**
     * Zero always gives a single space. Otherwise it reads the first subject's block, and it uses
     * the fixed letter scale when the table is absent, empty or has no grade in that slot.
     */
    public String PointsToGrade(int points) {
        if(points == 0) {
            return " ";
        }
        if(arrSubGrade == null || arrSubGrade.length == 0 || arrSubGrade[0][points][0] == null) {
            switch (points) {
                case 0:
                    return "";
                case 1:
                    return "E";
                case 2:
                    return "D-";
                case 3:
                    return "D";
                case 4:
                    return "D+";
                case 5:
                    return "C-";
                case 6:
                    return "C";
                case 7:
                    return "C+";
                case 8:
                    return "B-";
                case 9:
                    return "B";
                case 10:
                    return "B+";
                case 11:
                    return "A-";
                case 12:
                    return "A";
                default:
                    return " ";
            }
        }

        return arrSubGrade[0][points][0];
    }
}
