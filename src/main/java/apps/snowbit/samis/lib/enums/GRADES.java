/*
 * Maps letter grades to points, from A at 12 down to E at 1, each with a display grade such as
 * "A-" derived from its stored name "Aminus". from() turns either spelling back into a constant
 * and treats a blank name as E.
 */
package apps.snowbit.samis.lib.enums;

import apps.snowbit.samis.utils.Functions;

public enum GRADES {
    A("A", 12),
    AMINUS("Aminus", 11),
    BPLUS("Bplus", 10),
    B("B", 9),
    BMINUS("Bminus", 8),
    CPLUS("Cplus", 7),
    C("C", 6),
    CMINUS("Cminus", 5),
    DPLUS("Dplus", 4),
    D("D", 3),
    DMINUS("Dminus", 2),
    E("E", 1);
    private final String grade, gradeName;
    private final int points;

    public static GRADES from(String gradeName) {
        if (Functions.stringToNull(gradeName) == null) {
            // lowest grade name is E :to mean blank
            return E;
        }
        // Trace: "b+" becomes "B+", then "Bplus", and upper-casing gives BPLUS; an unknown name
        // makes valueOf throw IllegalArgumentException.
        gradeName = gradeName.toUpperCase().replace("-", "minus").replace("+", "plus");
        return GRADES.valueOf(gradeName.toUpperCase());
    }

    GRADES(String gradeName, int points) {
        // Trace: "Cminus" becomes "cminus", then "c-", then "C-".
        this(gradeName.toLowerCase().replace("minus", "-").replace("plus", "+").toUpperCase(), gradeName, points);
    }

    GRADES(String grade, String gradeName, int points) {
        this.grade = grade;
        this.gradeName = gradeName;
        this.points = points;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getGrade() {
        return grade;
    }

    public int getPoints() {
        return points;
    }
}
