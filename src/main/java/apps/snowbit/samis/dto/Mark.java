/*
 * Holds one subject's result: the mark and its out-of value, the staff member, position and
 * population at class and form level, a grade and a comment. The two constructors differ only in
 * whether class-level position and population are supplied. The rest is plain getters and setters,
 * and no value is derived from another.
 */
package apps.snowbit.samis.dto;

import apps.snowbit.samis.lib.enums.GRADES;

public class Mark {
    private Subject subject;
    private Staff staff;
    private int mark;
    private int outOf;
    /**
     * A double, while mark and outOf are ints; nothing here computes it from them.
     */
    private double overall;
    private int termWeight;
    /**
     * Positions are stored as given, with no check against the matching population.
     */
    private int classPosition;
    private int formPosition;
    private int classPopulation;
    private int formPopulation;
    /**
     * No constructor sets this, so it stays 0 until setPercentage is called.
     */
    private int percentage;
    private GRADES grade;
    private String comment;

    /**
     * Sets every field except percentage and covers both class and form rankings.
     */
    public Mark(Subject subject, Staff staff,
                int mark, int outOf,
                double overall, int termWeight,
                int classPosition, int formPosition,
                int classPopulation, int formPopulation,
                GRADES grade, String comment) {
        this.subject = subject;
        this.staff = staff;
        this.mark = mark;
        this.outOf = outOf;
        this.overall = overall;
        this.termWeight = termWeight;
        this.classPosition = classPosition;
        this.formPosition = formPosition;
        this.classPopulation = classPopulation;
        this.formPopulation = formPopulation;
        this.grade = grade;
        this.comment = comment;
    }

    /**
     * Form-level only: classPosition and classPopulation keep their default 0 unless their setters
     * are called later.
     */
    public Mark(Subject subject, Staff staff, int mark, int outOf, double overall, int termWeight, int formPosition, int formPopulation, GRADES grade, String comment) {
        this.subject = subject;
        this.staff = staff;
        this.mark = mark;
        this.outOf = outOf;
        this.overall = overall;
        this.termWeight = termWeight;
        this.formPosition = formPosition;
        this.formPopulation = formPopulation;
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

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getOutOf() {
        return outOf;
    }

    public void setOutOf(int outOf) {
        this.outOf = outOf;
    }

    public double getOverall() {
        return overall;
    }

    public void setOverall(double overall) {
        this.overall = overall;
    }

    public int getTermWeight() {
        return termWeight;
    }

    public void setTermWeight(int termWeight) {
        this.termWeight = termWeight;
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

    /**
     * Any int is accepted; there is no range check here.
     */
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
}
