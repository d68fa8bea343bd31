/*
 * Ties one student's mark to the exam, term and class it was given in, under a record id;
 * ViewMarksFragment lists these and hands them back to the activity to view or delete.
 */
package apps.snowbit.samis.dto;

public class StudentMark {
    private String id;
    private Term term;
    private Exam exam;
    private Student student;
    private SchoolClass schoolClass;
    /**
     * ViewMarksFragment asks the repository only for rows whose Mark column is not null, so the
     * marks it lists are ones already entered.
     */
    private Mark mark;

    public StudentMark(String id, Term term, Exam exam, Student student, SchoolClass schoolClass, Mark mark) {
        this.id = id;
        this.term = term;
        this.exam = exam;
        this.student = student;
        this.schoolClass = schoolClass;
        this.mark = mark;
    }

    public String getId() {
        return id;
    }

    public Term getTerm() {
        return term;
    }

    public Exam getExam() {
        return exam;
    }

    public Student getStudent() {
        return student;
    }

    public SchoolClass getSchoolClass() {
        return schoolClass;
    }

    public Mark getMark() {
        return mark;
    }
}
