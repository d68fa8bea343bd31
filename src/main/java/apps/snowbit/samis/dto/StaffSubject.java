/*
 * Links a staff member to a subject taught in a school class during a term, under a record id; all
 * parts are set in the constructor and only read afterwards.
 */
package apps.snowbit.samis.dto;

public class StaffSubject {
    /**
     * Identifies this teaching assignment record itself, not the staff member or the subject.
     */
    private String id;
    private Term term;
    private Staff staff;
    private Subject subject;
    private SchoolClass schoolClass;

    public StaffSubject(String id, Term term, Staff staff, Subject subject, SchoolClass schoolClass) {
        this.id = id;
        this.term = term;
        this.staff = staff;
        this.subject = subject;
        this.schoolClass = schoolClass;
    }

    public String getId() {
        return id;
    }

    public Term getTerm() {
        return term;
    }

    public Staff getStaff() {
        return staff;
    }

    public Subject getSubject() {
        return subject;
    }

    public SchoolClass getSchoolClass() {
        return schoolClass;
    }
}
