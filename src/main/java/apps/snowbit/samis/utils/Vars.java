/*
 * Holds process-wide state as static members: string key constants, one shared instance of each
 * data repository, a stream count, the current term and module identifiers. Code must call
 * initialize before reading any repository field, because those fields are null until then. After
 * that, all callers share the same repository objects, each built over one database and one
 * preferences store. Nothing here is synchronized, so concurrent reassignment of these fields is
 * not coordinated.
 */
package apps.snowbit.samis.utils;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import apps.snowbit.samis.dto.Term;
import apps.snowbit.samis.lib.repos.DataRepository;
import apps.snowbit.samis.lib.repos.ExamRepository;
import apps.snowbit.samis.lib.repos.GradeRepository;
import apps.snowbit.samis.lib.repos.SchoolClassRepository;
import apps.snowbit.samis.lib.repos.StaffRepository;
import apps.snowbit.samis.lib.repos.StaffSubjectRepository;
import apps.snowbit.samis.lib.repos.StandardSettingRepository;
import apps.snowbit.samis.lib.repos.StudentMarkRepository;
import apps.snowbit.samis.lib.repos.StudentRepository;
import apps.snowbit.samis.lib.repos.StudentStdMarkRepository;
import apps.snowbit.samis.lib.repos.SubjectRepository;
import apps.snowbit.samis.lib.repos.SubjectSelectionRepository;
import apps.snowbit.samis.lib.repos.UserRepository;

public class Vars {
    /**
     * Each constant is a fixed literal kept in one place so every user of it compares or looks up
     * the same string; editing a value changes it for all of them at once.
     */
    public static final String L_USERNAME = "userName";
    public static final String L_INITIALS = "teacherInitials";
    public static final String L_STAFF_NAME = "staffName";
    public static final String L_STAFF_ID = "staffID";
    public static final String L_USERTYPE = "userType";
    public static final String L_EMAIL = "email";
    public static final String L_PHONE_NO = "phone";
    public static final String SCHOOL_NAME = "schoolName";
    public static final String SCHOOL_CODE = "schoolCode";
    public static final String SCHOOL_TEL = "schoolTel";
    public static final String SCHOOL_ADDRESS = "schoolAddress";
    public static final String AUTH_KEY = "authKey";
    public static final String CURRENT_TERM = "currentTerm";
    public static final String UPLOAD_ADDRESS = "uploadAddress";
    public static final String DOWNLOAD_ADDRESS = "downloadAddress";
    public static final String PROCESS_ADDRESS = "processAddress";
    public static final String PREFERENCE_FILE_NAME_PROP = "samis_file";
    public static final String DATA_URL = "dataURL";
    public static final String PORTAL_DATABASE = "portalDatabase";
    public static final String PORTAL_USERNAME = "portalUsername";
    public static final String PORTAL_PASSWORD = "portalPassword";
    public static final String COMPUTER_NAME_PROP = "compName";
    public static final String ITEMS_PER_PAGE_PROP = "itemsPerPage";
    /**
     * These public, non-final fields start as null and are assigned only by initialize, though any
     * code may overwrite them.
     */
    public static ExamRepository examRepository;
    public static SchoolClassRepository schoolClassRepository;
    public static StaffRepository staffRepository;
    public static StaffSubjectRepository staffSubjectRepository;
    public static SubjectRepository subjectRepository;
    public static StudentRepository studentRepository;
    public static StudentMarkRepository studentMarkRepository;
    public static StudentStdMarkRepository studentStdMarkRepository;
    public static StandardSettingRepository standardSettingRepository;
    public static SubjectSelectionRepository subjectSelectionRepository;
    public static GradeRepository gradeRepository;
    public static UserRepository userRepository;
    public static DataRepository dataRepository;
    /**
     * Mutable static defaulting to 4; initialize never touches it, so any change made elsewhere
     * persists for the process.
     */
    public static int num_streams = 4;
    /**
     * Not set by initialize, so it stays null until some other code assigns it.
     */
    public static Term currentTerm;

    /**
     * Builds thirteen repositories, passing each the same database and preferences, so they all
     * work on one connection and one settings store. A second call replaces every field with new
     * instances, while references already copied elsewhere keep pointing at the old ones. The
     * order of construction has no effect here, since no constructor receives another repository.
     */
    public static void initialize(SQLiteDatabase database, SharedPreferences sharedPreferences){
        examRepository = new ExamRepository(database, sharedPreferences);
        schoolClassRepository = new SchoolClassRepository(database, sharedPreferences);
        subjectRepository = new SubjectRepository(database, sharedPreferences);
        staffRepository = new StaffRepository(database, sharedPreferences);
        staffSubjectRepository = new StaffSubjectRepository(database, sharedPreferences);
        studentRepository = new StudentRepository(database, sharedPreferences);
        studentMarkRepository = new StudentMarkRepository(database, sharedPreferences);
        studentStdMarkRepository = new StudentStdMarkRepository(database, sharedPreferences);
        standardSettingRepository = new StandardSettingRepository(database, sharedPreferences);
        subjectSelectionRepository = new SubjectSelectionRepository(database, sharedPreferences);
        userRepository = new UserRepository(database, sharedPreferences);
        gradeRepository = new GradeRepository(database, sharedPreferences);
        dataRepository = new DataRepository(database, sharedPreferences);
    }

    /**
     * The nested SCHOOL identifiers share a "school." prefix, while the outer ones have none;
     * "SMS" is upper case unlike the rest, so case-sensitive comparisons must match it exactly.
     */
    public static class MODULES {
        public static final class SCHOOL {
            public static final String ADMINISTRATION = "school.administration";
            public static final String ACADEMICS = "school.academics";
            public static final String FINANCE = "school.finance";
            public static final String LIBRARY = "school.library";
            public static final String TIMETABLE = "school.timetable";
        }
        public static final String REVENUE = "revenue";
        public static final String EXPENDITURE = "expenditure";
        public static final String INVENTORY = "inventory";
        public static final String SMS = "SMS";
    }
}
