/*
 * Holds one subject's result built from three parts, each with its own mark, out-of value, overall
 * figure and weight. It also carries the staff member, class and form rankings, a percentage, a
 * grade and a comment. Unlike Mark, a single constructor sets every field, including percentage.
 * Nothing is computed from the stored values.
 */
package apps.snowbit.samis.dto;

import apps.snowbit.samis.lib.enums.GRADES;

public class StdMark {
    private Subject subject;
    private Staff staff;
    /**
     * Fields sharing a prefix describe the same part, e.g. p2Mark, p2OutOf, p2Overall and p2Weight
     * all belong to part 2.
     */
    private int p1Mark;
    private int p2Mark;
    private int p3Mark;
    private int p1OutOf;
    private int p2OutOf;
    private int p3OutOf;
    /**
     * Doubles, unlike the integer marks; no method here relates them to the mark or weight.
     */
    private double p1Overall;
    private double p2Overall;
    private double p3Overall;
    /**
     * Plain ints; nothing here requires the three weights to sum to any total.
     */
    private int p1Weight;
    private int p2Weight;
    private int p3Weight;
    private int classPosition;
    private int formPosition;
    private int classPopulation;
    private int formPopulation;
    private int percentage;
    private GRADES grade;
    private String comment;

    /**
     * Parameters are grouped per part as mark, out-of, overall, weight, which differs from the
     * field declaration order, so callers must follow this list. For example, the third to sixth
     * arguments all belong to part 1, and the fourteenth is p3Weight.
     */
    public StdMark(Subject subject, Staff staff,
                   int p1Mark, int p1OutOf, double p1Overall, int p1Weight,
                   int p2Mark, int p2OutOf, double p2Overall, int p2Weight,
                   int p3Mark, int p3OutOf, double p3Overall, int p3Weight,
                   int classPosition, int formPosition,
                   int classPopulation, int formPopulation,
                   int percentage,
                   GRADES grade, String comment) {
        this.subject = subject;
        this.staff = staff;

        this.p1Mark = p1Mark;
        this.p1OutOf = p1OutOf;
        this.p1Overall = p1Overall;
        this.p1Weight = p1Weight;

        this.p2Mark = p2Mark;
        this.p2OutOf = p2OutOf;
        this.p2Overall = p2Overall;
        this.p2Weight = p2Weight;

        this.p3Mark = p3Mark;
        this.p3OutOf = p3OutOf;
        this.p3Overall = p3Overall;
        this.p3Weight = p3Weight;
        // Class and form rankings are stored as given, with no check against the populations.
        this.classPosition = classPosition;
        this.formPosition = formPosition;
        this.classPopulation = classPopulation;
        this.formPopulation = formPopulation;
        // Taken straight from the caller, not derived from the three parts.
        this.percentage = percentage;
        this.grade = grade;
        this.comment = comment;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public int getClassPosition() {
        return classPosition;
    }

    public void setClassPosition(int classPosition) {
        this.classPosition = classPosition;
    }

    public int getFormPosition() {
        return formPosition;
    }

    public void setFormPosition(int formPosition) {
        this.formPosition = formPosition;
    }

    public int getClassPopulation() {
        return classPopulation;
    }

    public void setClassPopulation(int classPopulation) {
        this.classPopulation = classPopulation;
    }

    public int getFormPopulation() {
        return formPopulation;
    }

    public void setFormPopulation(int formPopulation) {
        this.formPopulation = formPopulation;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public GRADES getGrade() {
        return grade;
    }

    public void setGrade(GRADES grade) {
        this.grade = grade;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Each per-part accessor reads or replaces one value only, so updating a mark does not change
     * percentage, grade or the overall figures.
     */
    public int getP1Mark() {
        return p1Mark;
    }

    public void setP1Mark(int p1Mark) {
        this.p1Mark = p1Mark;
    }

    public int getP2Mark() {
        return p2Mark;
    }

    public void setP2Mark(int p2Mark) {
        this.p2Mark = p2Mark;
    }

    public int getP3Mark() {
        return p3Mark;
    }

    public void setP3Mark(int p3Mark) {
        this.p3Mark = p3Mark;
    }

    public int getP1OutOf() {
        return p1OutOf;
    }

    public void setP1OutOf(int p1OutOf) {
        this.p1OutOf = p1OutOf;
    }

    public int getP2OutOf() {
        return p2OutOf;
    }

    public void setP2OutOf(int p2OutOf) {
        this.p2OutOf = p2OutOf;
    }

    public int getP3OutOf() {
        return p3OutOf;
    }

    public void setP3OutOf(int p3OutOf) {
        this.p3OutOf = p3OutOf;
    }

    public double getP1Overall() {
        return p1Overall;
    }

    public void setP1Overall(double p1Overall) {
        this.p1Overall = p1Overall;
    }

    public double getP2Overall() {
        return p2Overall;
    }

    public void setP2Overall(double p2Overall) {
        this.p2Overall = p2Overall;
    }

    public double getP3Overall() {
        return p3Overall;
    }

    public void setP3Overall(double p3Overall) {
        this.p3Overall = p3Overall;
    }

    public int getP1Weight() {
        return p1Weight;
    }

    public void setP1Weight(int p1Weight) {
        this.p1Weight = p1Weight;
    }

    public int getP2Weight() {
        return p2Weight;
    }

    public void setP2Weight(int p2Weight) {
        this.p2Weight = p2Weight;
    }

    public int getP3Weight() {
        return p3Weight;
    }

    public void setP3Weight(int p3Weight) {
        this.p3Weight = p3Weight;
    }
}
