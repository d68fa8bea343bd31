/*
 * Ties one student's marks to the term, exam and class they belong to, under a caller-supplied id.
 * The two constructors differ only in the mark object they take: one fills stdMark, the other
 * fills stdPaperMark. The one not given stays null until its setter is called, so readers must
 * check which one is present.
 */
package apps.snowbit.samis.dto;

public class StudentStdMark {
    /**
     * Nothing here generates or checks the id; it is whatever the caller passes.
     */
    private String id;
    private Term term;
    private Exam exam;
    private Student student;
    private StdMark stdMark;
    private SchoolClass schoolClass;
    private StdPaperMark stdPaperMark;

    /**
     * Fills stdMark and leaves stdPaperMark null.
     */
    public StudentStdMark(String id, Term term, Exam exam, Student student, StdMark stdMark, SchoolClass schoolClass) {
        this.id = id;
        this.term = term;
        this.exam = exam;
        this.student = student;
        this.stdMark = stdMark;
        this.schoolClass = schoolClass;
    }

    /**
     * Fills stdPaperMark and leaves stdMark null.
     */
    public StudentStdMark(String id, Term term, Exam exam, Student student, StdPaperMark stdPaperMark, SchoolClass schoolClass) {
        this.id = id;
        this.term = term;
        this.exam = exam;
        this.student = student;
        this.stdPaperMark = stdPaperMark;
        this.schoolClass = schoolClass;
    }

    public StdPaperMark getStdPaperMark() {
        return stdPaperMark;
    }

    public void setStdPaperMark(StdPaperMark stdPaperMark) {
        this.stdPaperMark = stdPaperMark;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Term getTerm() {
        return term;
    }

    public void setTerm(Term term) {
        this.term = term;
    }

    public Exam getExam() {
        return exam;
    }

    public void setExam(Exam exam) {
        this.exam = exam;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public StdMark getStdMark() {
        return stdMark;
    }

    public void setStdMark(StdMark stdMark) {
        this.stdMark = stdMark;
    }

    public SchoolClass getSchoolClass() {
        return schoolClass;
    }

    public void setSchoolClass(SchoolClass schoolClass) {
        this.schoolClass = schoolClass;
    }
}
