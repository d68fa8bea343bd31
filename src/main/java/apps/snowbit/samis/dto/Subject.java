/*
 * Immutable description of a subject: its id, full name, alias, category and code.
 */
package apps.snowbit.samis.dto;

public class Subject {
    private String id;
    private String subjectName;
    private String subjectAlias;
    private String category;
    /**
     * Different screens find subjects by different fields: SubjectFragment by name, other screens
     * by id, and SubjectSelectionListFragment deletes selections by this code.
     */
    private String subjectCode;

    public Subject(String id, String subjectName, String subjectAlias, String category, String subjectCode) {
        this.id = id;
        this.subjectName = subjectName;
        this.subjectAlias = subjectAlias;
        this.category = category;
        this.subjectCode = subjectCode;
    }

    public String getId() {
        return id;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubjectAlias() {
        return subjectAlias;
    }

    public String getCategory() {
        return category;
    }

    public String getSubjectCode() {
        return subjectCode;
    }
}
