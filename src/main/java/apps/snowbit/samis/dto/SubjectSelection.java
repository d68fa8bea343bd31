/*
 * Records that a student takes a subject in a class and term, with the user who saved it and the
 * teacher's name and initials. SubjectSelectionListFragment creates one per newly checked student,
 * using a random UUID as the recordID.
 */
package apps.snowbit.samis.dto;

public class SubjectSelection {
    private String recordID;
    private Student student;
    private Subject subject;
    private SchoolClass schoolClass;
    private Term term;
    /**
     * The user who saved the record. Deletes in SubjectSelectionListFragment match on it together
     * with the admission number and subject code, so they only remove that user's selections.
     */
    private String userName;
    private String teacher;
    private String teacherInitials;

    public SubjectSelection(String recordID, Student student, Subject subject, SchoolClass schoolClass, Term term,
                            String userName, String teacher, String teacherInitials) {
        this.recordID = recordID;
        this.student = student;
        this.subject = subject;
        this.schoolClass = schoolClass;
        this.term = term;
        this.userName = userName;
        this.teacher = teacher;
        this.teacherInitials = teacherInitials;
    }

    public String getRecordID() {
        return recordID;
    }

    public Student getStudent() {
        return student;
    }

    public Subject getSubject() {
        return subject;
    }

    public SchoolClass getSchoolClass() {
        return schoolClass;
    }
}
