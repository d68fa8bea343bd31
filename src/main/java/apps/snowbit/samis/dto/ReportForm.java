/*
 * Holds one student's report for an exam and term: totals and means of marks and points, stream
 * and class rankings, a grade, comments, fees figures and the next term's opening date.
 */
package apps.snowbit.samis.dto;

import apps.snowbit.samis.lib.enums.GRADES;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class ReportForm {
    private int id;
    private double VAM;
    private double VAP;
    private int totalMarks;
    private double meanMarks;
    private int totalPoints;
    private double meanPoints;
    private int streamPosition;
    private int streamPopulation;
    private int classPosition;
    private int classPopulation;
    private GRADES grade;
    private String classTeacherComment;
    private String principalComment;
    private double feesBalance;
    private LocalDate nextTermOpenDate;
    private double nextTermFees;
    private String analysis;

    private Exam exam;
    private Student student;
    private Term term;

    /**
     * Starts as an empty list, so it is not null on a new instance.
     */
    private List<Mark> subjectMarks = new ArrayList<>();
}
