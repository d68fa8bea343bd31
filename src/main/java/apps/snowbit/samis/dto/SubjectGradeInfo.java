/*
 * Parses one subject result from a string array laid out as grade, mark, points and comment at
 * indexes 0 to 3; an array with fewer than four entries throws.
 */
package apps.snowbit.samis.dto;

import apps.snowbit.samis.lib.enums.GRADES;
import apps.snowbit.samis.utils.Functions;

public class SubjectGradeInfo {
    public int mark;
    public int points;
    public GRADES grade;
    /**
     * The constructor never sets teacher, so it stays empty.
     */
    public String teacher = "";
    public String comment;


    public SubjectGradeInfo(String[] values) {
        mark = Functions.StringToInt(values[1]);
        points = Functions.StringToInt(values[2]);
        try {
            // Turns "B+" into "BPLUS" and "a-" into "AMINUS" before valueOf; a grade that
            // Functions.stringToNull turns into null becomes E, and the catch also falls back to E
            // for any name valueOf rejects.
            grade = GRADES.valueOf((Functions.stringToNull(values[0]) == null ? "E" : values[0]).replace("-", "minus").replace("+", "plus").toUpperCase());
        } catch (Exception e) {
            grade = GRADES.E;
        }
        comment = values[3];
    }

}
