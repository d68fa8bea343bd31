/*
 * Holds one student's school record: admission number, name, gender, contact, class, house, term
 * and login password, along with KCPE marks, mean marks, grade, position, points and index
 * numbers. Every field has a plain getter and setter, and none of them checks its input. Identity
 * rests on the admission number alone, compared without regard to case. Both equals and hashCode
 * use it, so two records whose numbers differ only in case count as the same student in sets and
 * as map keys. Fields a constructor does not take keep Java defaults: null for objects and zero
 * for numbers.
 */
package apps.snowbit.samis.dto;

import apps.snowbit.samis.lib.enums.GENDER;

import java.time.LocalDate;
import java.util.Locale;
import java.util.Objects;

public class Student {
    /**
     * KCPEIndexNo can only be set through its setter, because neither constructor takes it;
     * indexNo is a separate field that the full constructor fills.
     */
    private String KCPEIndexNo, admNo, studentName, KCPEGrade, indexNo, parentName;
    /**
     * classOf stays 0 until setClassOf is called; KCPEMarks is the only KCPE value the short
     * constructor also fills.
     */
    private int classOf, KCPEMarks, KCPEPosition;
    private double KCPEMeanMarks, KCPEPoints;
    private LocalDate dateAdmitted;
    private GENDER gender;
    private Contact contact;
    private SchoolClass schoolClass;
    private House house;
    /**
     * No constructor sets term or password, so both stay null until their setters run.
     */
    private Term term;
    private String password;

    /**
     * Full constructor; even here KCPEIndexNo, classOf, term and password are left unset.
     */
    public Student(String admNo, String studentName, LocalDate dateAdmitted, GENDER gender, Contact contact, SchoolClass schoolClass, int KCPEMarks, double KCPEMeanMarks, String KCPEGrade, int KCPEPosition, double KCPEPoints, House house, String indexNo, String parentName) {
        this.admNo = admNo;
        this.studentName = studentName;
        this.dateAdmitted = dateAdmitted;
        this.gender = gender;
        this.contact = contact;
        this.schoolClass = schoolClass;
        this.KCPEMarks = KCPEMarks;
        this.KCPEMeanMarks = KCPEMeanMarks;
        this.KCPEGrade = KCPEGrade;
        this.KCPEPosition = KCPEPosition;
        this.KCPEPoints = KCPEPoints;
        this.house = house;
        this.indexNo = indexNo;
        this.parentName = parentName;
    }

    /**
     * The marks argument goes into KCPEMarks, while dateAdmitted, house, indexNo, parentName,
     * KCPEGrade and the other KCPE numbers keep their defaults of null or 0.
     */
    public Student(String admNo, String studentName, GENDER gender, Contact contact, SchoolClass schoolClass, int marks) {
        this.admNo = admNo;
        this.studentName = studentName;
        this.gender = gender;
        this.contact = contact;
        this.schoolClass = schoolClass;
        KCPEMarks = marks;
    }

    public String getAdmNo() {
        return admNo;
    }

    public void setAdmNo(String admNo) {
        this.admNo = admNo;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public LocalDate getDateAdmitted() {
        return dateAdmitted;
    }

    public void setDateAdmitted(LocalDate dateAdmitted) {
        this.dateAdmitted = dateAdmitted;
    }

    public GENDER getGender() {
        return gender;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public SchoolClass getSchoolClass() {
        return schoolClass;
    }

    public void setSchoolClass(SchoolClass schoolClass) {
        this.schoolClass = schoolClass;
    }

    public int getKCPEMarks() {
        return KCPEMarks;
    }

    public void setKCPEMarks(int KCPEMarks) {
        this.KCPEMarks = KCPEMarks;
    }

    public double getKCPEMeanMarks() {
        return KCPEMeanMarks;
    }

    public void setKCPEMeanMarks(double KCPEMeanMarks) {
        this.KCPEMeanMarks = KCPEMeanMarks;
    }

    public String getKCPEGrade() {
        return KCPEGrade;
    }

    public void setKCPEGrade(String KCPEGrade) {
        this.KCPEGrade = KCPEGrade;
    }

    public int getKCPEPosition() {
        return KCPEPosition;
    }

    public void setKCPEPosition(int KCPEPosition) {
        this.KCPEPosition = KCPEPosition;
    }

    public double getKCPEPoints() {
        return KCPEPoints;
    }

    public void setKCPEPoints(double KCPEPoints) {
        this.KCPEPoints = KCPEPoints;
    }

    public House getHouse() {
        return house;
    }

    public void setHouse(House house) {
        this.house = house;
    }

    public String getIndexNo() {
        return indexNo;
    }

    public void setIndexNo(String indexNo) {
        this.indexNo = indexNo;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public Term getTerm() {
        return term;
    }

    public void setTerm(Term term) {
        this.term = term;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKCPEIndexNo() {
        return KCPEIndexNo;
    }

    public void setKCPEIndexNo(String KCPEIndexNo) {
        this.KCPEIndexNo = KCPEIndexNo;
    }

    public int getClassOf() {
        return classOf;
    }

    public void setClassOf(int classOf) {
        this.classOf = classOf;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof Student)) return false;

        Student student = (Student) o;

        // A record whose admNo is null equals only itself, even when the other admNo is also null;
        // otherwise "ADM/12" equals "adm/12".
        return getAdmNo() != null && getAdmNo().equalsIgnoreCase(student.getAdmNo());
    }

    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT matches the case-insensitive equals, so equal records
        // share a hash whatever the device locale; "ADM/12" and "adm/12" both hash "adm/12".
        return Objects.hash(getAdmNo() == null ? null : getAdmNo().toLowerCase(Locale.ROOT));
    }
}
