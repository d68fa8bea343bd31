/*
 * Holds one paper's result in a subject: who marked it, the raw mark and its maximum, a weighted
 * overall figure, the weight, a whole-number percentage and the grade. Every value is fixed at
 * construction and only read afterwards.
 */
package apps.snowbit.samis.dto;

import apps.snowbit.samis.lib.enums.GRADES;

public class StdPaperMark {
    private Subject subject;
    private Staff staff;
    private int paper;
    /**
     * Raw score, read against outOf; for example, a mark of 45 with outOf 60 is 45 of 60.
     */
    private int mark;
    private int outOf;
    /**
     * The only fractional score here, so a weighted result can keep its decimals.
     */
    private double overall;
    private int weight;
    /**
     * Kept as a whole number, so any fractional part is gone by the time it is stored.
     */
    private int percentage;
    private GRADES grade;

    public StdPaperMark(Subject subject, Staff staff, int paper, int mark, int outOf,
                        double overall, int weight, int percentage, GRADES grade) {
        this.subject = subject;
        this.staff = staff;
        this.paper = paper;
        this.mark = mark;
        this.outOf = outOf;
        this.overall = overall;
        this.weight = weight;
        this.percentage = percentage;
        this.grade = grade;
    }

    public Subject getSubject() {
        return subject;
    }

    public Staff getStaff() {
        return staff;
    }

    public int getPaper() {
        return paper;
    }

    public int getMark() {
        return mark;
    }

    public int getOutOf() {
        return outOf;
    }

    public double getOverall() {
        return overall;
    }

    public int getWeight() {
        return weight;
    }

    public int getPercentage() {
        return percentage;
    }

    public GRADES getGrade() {
        return grade;
    }
}
