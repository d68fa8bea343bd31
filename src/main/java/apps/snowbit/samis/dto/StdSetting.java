/*
 * Holds one subject's assessment settings for a term, exam and school class: an out-of value and
 * weight for each of three parts, plus an exam weight, keyed by a string record ID. It only stores
 * these values; nothing checks or combines them.
 */
package apps.snowbit.samis.dto;

public class StdSetting {
    private String recordID;
    private Term term;
    private Exam exam;
    private SchoolClass schoolClass;
    private Subject subject;
    private int p1OutOf;
    private int p1Weight;
    private int p2OutOf;
    private int p2Weight;
    private int p3OutOf;
    private int p3Weight;
    /**
     * A capitalised field. The constructor and accessors assign it by bare name, which works
     * because their parameter is spelled examWeight.
     */
    private int ExamWeight;

    /**
     * For each part the arguments come as out-of then weight, e.g. the sixth and seventh are
     * p1OutOf and p1Weight, and the exam weight comes last.
     */
    public StdSetting(String recordID, Term term, Exam exam, SchoolClass schoolClass, Subject subject, int p1OutOf, int p1Weight, int p2OutOf, int p2Weight, int p3OutOf, int p3Weight, int examWeight) {
        this.recordID = recordID;
        this.term = term;
        this.exam = exam;
        this.schoolClass = schoolClass;
        this.subject = subject;
        this.p1OutOf = p1OutOf;
        this.p1Weight = p1Weight;
        this.p2OutOf = p2OutOf;
        this.p2Weight = p2Weight;
        this.p3OutOf = p3OutOf;
        this.p3Weight = p3Weight;
        ExamWeight = examWeight;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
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

    public SchoolClass getSchoolClass() {
        return schoolClass;
    }

    public void setSchoolClass(SchoolClass schoolClass) {
        this.schoolClass = schoolClass;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public int getP1OutOf() {
        return p1OutOf;
    }

    public void setP1OutOf(int p1OutOf) {
        this.p1OutOf = p1OutOf;
    }

    public int getP1Weight() {
        return p1Weight;
    }

    public void setP1Weight(int p1Weight) {
        this.p1Weight = p1Weight;
    }

    public int getP2OutOf() {
        return p2OutOf;
    }

    public void setP2OutOf(int p2OutOf) {
        this.p2OutOf = p2OutOf;
    }

    public int getP2Weight() {
        return p2Weight;
    }

    public void setP2Weight(int p2Weight) {
        this.p2Weight = p2Weight;
    }

    public int getP3OutOf() {
        return p3OutOf;
    }

    public void setP3OutOf(int p3OutOf) {
        this.p3OutOf = p3OutOf;
    }

    public int getP3Weight() {
        return p3Weight;
    }

    public void setP3Weight(int p3Weight) {
        this.p3Weight = p3Weight;
    }

    /**
     * Returned as stored; no total with the part weights is formed here.
     */
    public int getExamWeight() {
        return ExamWeight;
    }

    public void setExamWeight(int examWeight) {
        ExamWeight = examWeight;
    }
}
