/*
 * Groups an exam, subject and school class with an out-of score.
 */
package apps.snowbit.samis.dto;

public class ExamSetup {
    private String id;
    private Exam exam;
    private Subject subject;
    private SchoolClass schoolClass;
    private int outOf;
}
