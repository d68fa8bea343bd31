/*
 * Immutable record of one exam: its id, its name, the term it belongs to and the total marks it is
 * scored out of.
 */
package apps.snowbit.samis.dto;

public class Exam {
    private String id;
    private String examName;
    private Term term;
    /**
     * SubjectFragment passes this value on as the "out of" text.
     */
    private int totalMarks;

    public Exam(String id, String examName, Term term, int totalMarks) {
        this.id = id;
        this.examName = examName;
        this.term = term;
        this.totalMarks = totalMarks;
    }

    public String getId() {
        return id;
    }

    public String getExamName() {
        return examName;
    }

    public Term getTerm() {
        return term;
    }

    public int getTotalMarks() {
        return totalMarks;
    }
}
