/*
 * Defines the app's on-device SQLite schema and how it is rebuilt. When the file is new,
 * SQLiteOpenHelper calls onCreate, which creates each table and its unique indexes in order. On a
 * version change in either direction, onUpgrade and onDowngrade both run resetDatabase, which
 * drops tables one by one through execute and then runs onCreate again. execute turns a
 * SQLiteException into a false return, so a missing table or a failing index does not stop the
 * sequence. The three marks tables survive a version change and are dropped only by the
 * one-argument resetDatabase.
 */
package apps.snowbit.samis.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every instance opens the same fixed file name at the same version, so all of them read and write
 * one shared database.
 */
public class SQLiteDB extends SQLiteOpenHelper{

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 4;
    /**
     * Changing this name makes the helper create a new, empty file. The old file stays on the
     * device but is no longer opened.
     */
    public static final String DATABASE_NAME = "FeedReader1.db";

    /**
     * No cursor factory is passed, so the platform default is used. The file is not opened here;
     * it is opened on the first getReadableDatabase or getWritableDatabase call, which is when
     * onCreate, onUpgrade or onDowngrade run.
     */
    public SQLiteDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs on a fresh file and again at the end of every reset. Most statements use execSQL, so a
     * failure throws; when the helper calls this, it does so inside a transaction, and the throw
     * rolls back the schema work. Only the std_mark_index statement goes through execute and can
     * fail without throwing.
     */
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLite accepts MySQL-style types such as int(11) and varchar(100). It maps them to
        // affinities and does not enforce the lengths, so a 150-character ExamName is stored
        // whole. A CURRENT_TIMESTAMP default stores UTC text in the form YYYY-MM-DD HH:MM:SS.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `academics_termexams` (\n" +
                "  `ExamID` int(11) PRIMARY KEY,\n" +
                "  `ExamName` varchar(100) DEFAULT NULL,\n" +
                "  `StartDate` date DEFAULT NULL,\n" +
                "  `EndDate` date DEFAULT NULL,\n" +
                "  `ExamType` int(11) DEFAULT NULL,\n" +
                "  `TermName` varchar(100) DEFAULT NULL,\n" +
                "  `TotalMarks` int(11) DEFAULT NULL,\n"+
                "  `Form1` VARCHAR(2) NOT NULL DEFAULT 'Y',\n" +
                "  `Form2` VARCHAR(2) NOT NULL DEFAULT 'Y',\n" +
                "  `Form3` VARCHAR(2) NOT NULL DEFAULT 'Y',\n" +
                "  `Form4` VARCHAR(2) NOT NULL DEFAULT 'Y',\n" +
                "  `ModifiedOn` datetime DEFAULT CURRENT_TIMESTAMP,\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL" +
                " )");
        // Allows one exam name per term: a second row with the same TermName and ExamName fails
        // with a constraint error. SQLite treats NULLs in a unique index as distinct, so rows with
        // a NULL TermName or ExamName never clash.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS exam_index ON academics_termexams(TermName, ExamName)");

        // StaffID is declared int(11), not INTEGER, so it is an ordinary primary key rather than
        // an alias of the rowid, and SQLite assigns no number when an insert leaves it out. No
        // index makes UserName unique here.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `academics_staff` (\n" +
                "  `StaffID` int(11) PRIMARY KEY,\n" +
                "  `StaffName` varchar(100) DEFAULT NULL,\n" +
                "  `UserName` varchar(100) DEFAULT NULL,\n" +
                "  `IDNumber` varchar(100) DEFAULT NULL,\n" +
                "  `PhoneNo` varchar(100) DEFAULT NULL,\n" +
                "  `Email` varchar(100) DEFAULT NULL,\n" +
                "  `Password` varchar(100) DEFAULT NULL,\n" +
                "  `Category` VARCHAR(100) DEFAULT NULL,\n" +
                "  `Designation` varchar(100) DEFAULT NULL,\n" +
                "  `Department` varchar(100) DEFAULT NULL,\n" +
                "  `Initials` varchar(10) DEFAULT NULL,\n" +
                "  `UserType` varchar(100) DEFAULT NULL,\n" +
                "  `RegisteredOn` varchar(100) DEFAULT NULL,\n" +
                "  `ModifiedOn` datetime DEFAULT CURRENT_TIMESTAMP,\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL)");




        // RecordID is NOT NULL and has no default, so every insert must supply it.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `academics_staffsubjects` (\n" +
                "  `RecordID` int(11) NOT NULL,\n" +
                "  `UserName` varchar(100) DEFAULT NULL,\n" +
                "  `TermName` varchar(100) DEFAULT NULL,\n" +
                "  `SubjectName` varchar(100) DEFAULT NULL,\n" +
                "  `SubjectAlias` varchar(100) DEFAULT NULL,\n" +
                "  `StreamName` varchar(100) DEFAULT NULL,\n" +
                "  `ModifiedOn` datetime DEFAULT CURRENT_TIMESTAMP,\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL,\n" +
                "  PRIMARY KEY (`RecordID`)\n" +
                ")");
        // Allows one row per term, user, subject and stream. A second row repeating all four
        // values fails, while a change in any one, such as another stream, is accepted.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS staff_subject_index ON academics_staffsubjects(TermName, UserName, SubjectName, StreamName)");

        // StreamName is the key, so each stream appears once. NextStream is plain text with no
        // constraint tying it to another row.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `school_streams` (\n" +
                "  `StreamName` varchar(10) PRIMARY KEY,\n" +
                "  `NextStream` varchar(10) DEFAULT NULL,\n" +
                "  `ModifiedOn` datetime DEFAULT CURRENT_TIMESTAMP,\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL)");




        // AdmNo defaults to '0', which integer affinity stores as 0. One insert without AdmNo
        // succeeds and gets 0, and a second such insert fails on the primary key. StudentName is
        // NOT NULL with no default, so inserts must supply it; Password gets a fixed default text
        // when a row omits it.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `school_students` (\n" +
                "  `AdmNo` int(5) NOT NULL DEFAULT '0',\n" +
                "  `StudentName` varchar(200) NOT NULL,\n" +
                "  `AdmDate` datetime DEFAULT CURRENT_TIMESTAMP,\n" +
                "  `Gender` VARCHAR(10) DEFAULT 'Male',\n" +
                "  `PhoneNo` varchar(100) DEFAULT NULL,\n" +
                "  `StreamName` varchar(10) DEFAULT NULL,\n" +
                "  `TermAdmitted` varchar(10) DEFAULT NULL,\n" +
                "  `KCPEMarks` int(11) DEFAULT NULL,\n" +
                "  `KCPEMeanMarks` double(6,3) DEFAULT NULL,\n" +
                "  `KCPEGrade` varchar(4) DEFAULT NULL,\n" +
                "  `KCPEPoints` double(6,3) DEFAULT NULL,\n" +
                "  `Password` varchar(200) DEFAULT '*2470C0C06DEE42FD1618BB99005ADCA2EC9D1E19',\n" +
                "  `Email` varchar(100) DEFAULT NULL,\n" +
                "  `House` varchar(100) DEFAULT NULL,\n" +
                "  `ClassOf` int(11) DEFAULT NULL,\n" +
                "  `ParentName` varchar(100) DEFAULT NULL,\n" +
                "  `KCPEIndexNo` varchar(100) DEFAULT NULL,\n" +
                "  `IndexNo` varchar(100) DEFAULT NULL,\n" +
                "  `ModifiedOn` datetime DEFAULT CURRENT_TIMESTAMP," +
                "  `KCPEPosition` double(6,3) DEFAULT NULL,\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL,\n" +
                "  PRIMARY KEY (`AdmNo`)\n" +
                ")");

        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS adm_index ON school_students(AdmNo)");


        // mobile_marks has no primary key and a nullable text MarkID, so rows are kept apart only
        // by mark_index below. ModifiedOn is plain text with no default, so the writer must fill
        // it, unlike the tables that default it to CURRENT_TIMESTAMP.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `mobile_marks` ( " +
                " `MarkID` varchar(100) DEFAULT NULL, " +
                " `TermName` varchar(20) DEFAULT NULL, " +
                " `ExamName` varchar(100) DEFAULT NULL, " +
                " `AdmNo` varchar(10) DEFAULT NULL, " +
                " `StudentName` varchar(100) DEFAULT NULL, " +
                " `StreamName` varchar(50) DEFAULT NULL, " +
                " `SubjectAlias` varchar(100) DEFAULT NULL, " +
                " `SubjectName` varchar(100) DEFAULT NULL, " +
                " `Mark` decimal(6,3) DEFAULT NULL, " +
                " `OutOf` decimal(6,3) DEFAULT NULL, " +
                " `Overall` double(5,2) DEFAULT NULL, " +
                " `TermWeight` double(5,2) DEFAULT NULL, " +
                " `Percentage` double DEFAULT NULL, " +
                " `Grade` varchar(10) DEFAULT NULL, " +
                " `Points` int(11) DEFAULT NULL, " +
                " `Comment` varchar(200) DEFAULT NULL, " +
                " `FormPosition` int(11) DEFAULT NULL, " +
                " `FormPopulation` int(11) DEFAULT NULL, " +
                " `Teacher` varchar(100) DEFAULT NULL, " +
                " `TeacherInitials` varchar(100) DEFAULT NULL, " +
                " `Imported` varchar(10) DEFAULT 'NO', " +
                " `ModifiedOn` varchar(100) DEFAULT NULL, " +
                " `Synced` varchar(10) DEFAULT 'NO', " +
                " `Deleted` varchar(10) DEFAULT 'NO', " +
                " `DeletedOn` datetime DEFAULT NULL, " +
                " `UploadedOn` datetime DEFAULT NULL, " +
                " `ComputerName` varchar(100) DEFAULT NULL)");

        // MarkID is INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases the rowid. SQLite assigns a
        // rising id when it is omitted and never reuses one from a deleted row. This table has
        // only a Synced flag, none of the Deleted or UploadedOn columns, and no unique index.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS mobile_std_marks " +
                "(MarkID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "TermName VARCHAR(20), " +
                "ExamName VARCHAR(100)," +
                "AdmNo VARCHAR(10)," +
                "StudentName VARCHAR(100)," +
                "StreamName VARCHAR(50)," +
                "SubjectAlias VARCHAR(100)," +
                "SubjectName VARCHAR(100)," +
                "Paper VARCHAR(100)," +
                "Mark DECIMAL(6,3)," +
                "OutOf DECIMAL(6,3)," +
                "TermWeight INT," +
                "Overall DECIMAL(6,3)," +
                "Teacher VARCHAR(100)," +
                "TeacherInitials VARCHAR(30)," +
                "ModifiedOn DATETIME," +
                "Synced VARCHAR(10) DEFAULT 'NO')");
        // Indexes mobile_marks, not the table created just above. A second mark for ('Term 1',
        // 'Opener', '1001', 'MAT') fails unless one of those four values differs or is NULL.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS mark_index ON mobile_marks(`TermName`,`ExamName`,`AdmNo`,`SubjectAlias`)");


        // No primary key, so rows are told apart only by out_of_index. OutOf and TermWeight are
        // kept per stream and subject for each exam.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS examsoutof " +
                "(ExamName VARCHAR(100)," +
                "TermName VARCHAR(20)," +
                "StreamName VARCHAR(50), " +
                "SubjectName VARCHAR(100)," +
                "SubjectAlias VARCHAR(20)," +
                "OutOf DECIMAL(6,3), " +
                "TermWeight DECIMAL(6,3), " +
                "ModifiedOn DATETIME, " +
                "Synced VARCHAR(10) DEFAULT 'NO'," +
                "DeletedOn DATETIME," +
                "Deleted VARCHAR(10) DEFAULT 'NO'," +
                "UploadedOn DATETIME)");
        // The key uses SubjectName, not SubjectAlias. Two rows for the same term, exam, stream and
        // subject name therefore clash even if their aliases differ.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS out_of_index ON examsoutof(TermName, ExamName, StreamName, SubjectName)");


        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `academics_subjects` (" +
                "  `SubjectID` VARCHAR(100) PRIMARY KEY, " +
                " `Subject` varchar(100) DEFAULT NULL, " +
                " `Alias` varchar(100) DEFAULT NULL, " +
                " `Category` varchar(100) DEFAULT NULL, " +
                " `SubjectCode` int(11) DEFAULT NULL, " +
                " `ModifiedOn` datetime DEFAULT CURRENT_TIMESTAMP, " +
                " `Synced` varchar(10) DEFAULT 'NO', " +
                " `Deleted` varchar(10) DEFAULT 'NO', " +
                " `DeletedOn` datetime DEFAULT NULL, " +
                " `UploadedOn` datetime DEFAULT NULL, " +
                " `ComputerName` varchar(100) DEFAULT NULL)");
        // Subject, Alias and SubjectCode are each unique on their own, so a new subject is
        // rejected if any one of the three repeats an existing row. Rows whose SubjectCode is NULL
        // do not clash with each other.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS subject_index ON academics_subjects(Subject)");
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS alias_index ON academics_subjects(Alias)");
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS subject_code_index ON academics_subjects(SubjectCode)");

        // Has no key and no sync columns, so nothing in the schema limits this table to one row.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " +
                "school_details " +
                "(SchoolName VARCHAR(100), " +
                "SchoolCode VARCHAR(100)," +
                "Email VARCHAR(100), " +
                "Telephone VARCHAR(100)," +
                "ProcessAddress VARCHAR(100)," +
                "UploadAddress VARCHAR(100)," +
                "DownloadAddress VARCHAR(100)," +
                "PortalDatabase VARCHAR(100)," +
                "PortalUserName VARCHAR(100)," +
                "PortalPassword VARCHAR(100)," +
                "PortalLicense VARCHAR(100)," +
                "PortalAuthKey VARCHAR(100)," +
                "SchoolLogoAddress VARCHAR(100), " +
                "SchoolAddress VARCHAR(100)," +
                "AuthKey VARCHAR(100))");

        // Created without IF NOT EXISTS, so execSQL throws if the table already exists;
        // resetDatabase drops it on both paths before calling onCreate. Each row holds an out-of
        // value and a weight for up to three papers, plus an ExamWeight.
        sqLiteDatabase.execSQL("CREATE TABLE `academics_standardsettings` (\n" +
                "  `RecordID` int(11) PRIMARY KEY,\n" +
                "  `TermName` varchar(20) DEFAULT NULL,\n" +
                "  `ExamName` varchar(100) DEFAULT NULL,\n" +
                "  `StreamName` varchar(50) DEFAULT NULL,\n" +
                "  `SubjectName` varchar(100) DEFAULT NULL,\n" +
                "  `SubjectAlias` varchar(20) DEFAULT NULL,\n" +
                "  `P1OutOf` double(5,2) DEFAULT NULL,\n" +
                "  `P1Weight` double(5,2) DEFAULT NULL,\n" +
                "  `P2OutOf` double(5,2) DEFAULT NULL,\n" +
                "  `P2Weight` double(5,2) DEFAULT NULL,\n" +
                "  `P3OutOf` double(5,2) DEFAULT NULL,\n" +
                "  `P3Weight` double(5,2) DEFAULT NULL,\n" +
                "  `ExamWeight` double(5,2) DEFAULT NULL,\n" +
                "  `ModifiedOn` datetime DEFAULT CURRENT_TIMESTAMP,\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL)");

        // A clash needs all five columns to match. For example, the same term, exam and subject in
        // another stream is a separate row.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `uniquerecord` ON academics_standardsettings(`TermName`,`ExamName`,`StreamName`,`SubjectName`,`SubjectAlias`)");

        // Subject is UNIQUE, so each subject has at most one row of grade bands. Each band, from A
        // down to E, has its own mark, points and comment columns.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `academics_grades` (\n" +
                "  `GradeID` int(11) PRIMARY KEY,\n" +
                "  `Subject` varchar(100) UNIQUE,\n" +
                "  `AMark` int(11) DEFAULT NULL,\n" +
                "  `APoints` int(11) DEFAULT NULL,\n" +
                "  `AComment` varchar(100) DEFAULT NULL,\n" +
                "  `AminusMark` int(11) DEFAULT NULL,\n" +
                "  `AminusPoints` int(11) DEFAULT NULL,\n" +
                "  `AminusComment` varchar(100) DEFAULT NULL,\n" +
                "  `BplusMark` int(11) DEFAULT NULL,\n" +
                "  `BplusPoints` int(11) DEFAULT NULL,\n" +
                "  `BplusComment` varchar(100) DEFAULT NULL,\n" +
                "  `BMark` int(11) DEFAULT NULL,\n" +
                "  `BPoints` int(11) DEFAULT NULL,\n" +
                "  `BComment` varchar(100) DEFAULT NULL,\n" +
                "  `BminusMark` int(11) DEFAULT NULL,\n" +
                "  `BminusPoints` int(11) DEFAULT NULL,\n" +
                "  `BminusComment` varchar(100) DEFAULT NULL,\n" +
                "  `CplusMark` int(11) DEFAULT NULL,\n" +
                "  `CplusPoints` int(11) DEFAULT NULL,\n" +
                "  `CplusComment` varchar(100) DEFAULT NULL,\n" +
                "  `CMark` int(11) DEFAULT NULL,\n" +
                "  `CPoints` int(11) DEFAULT NULL,\n" +
                "  `CComment` varchar(100) DEFAULT NULL,\n" +
                "  `CminusMark` int(11) DEFAULT NULL,\n" +
                "  `CminusPoints` int(11) DEFAULT NULL,\n" +
                "  `CminusComment` varchar(100) DEFAULT NULL,\n" +
                "  `DplusMark` int(11) DEFAULT NULL,\n" +
                "  `DplusPoints` int(11) DEFAULT NULL,\n" +
                "  `DplusComment` varchar(100) DEFAULT NULL,\n" +
                "  `DMark` int(11) DEFAULT NULL,\n" +
                "  `DPoints` int(11) DEFAULT NULL,\n" +
                "  `DComment` varchar(100) DEFAULT NULL,\n" +
                "  `DminusMark` int(11) DEFAULT NULL,\n" +
                "  `DminusPoints` int(11) DEFAULT NULL,\n" +
                "  `DminusComment` varchar(100) DEFAULT NULL,\n" +
                "  `EMark` int(11) DEFAULT NULL,\n" +
                "  `EPoints` int(11) DEFAULT NULL,\n" +
                "  `EComment` varchar(100) DEFAULT NULL,\n" +
                "  `ModifiedOn` datetime DEFAULT CURRENT_TIMESTAMP,\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL)");



        // Also created without IF NOT EXISTS. UserName is the key, so each user has exactly one
        // PriviledgeString row.
        sqLiteDatabase.execSQL("CREATE TABLE `school_userpriviledges` (\n" +
                "  `UserName` varchar(100) PRIMARY KEY,\n" +
                "  `PriviledgeString` text,\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `ModifiedOn` datetime DEFAULT CURRENT_TIMESTAMP,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL)");


        // Wide form of a mark: one row holds the mark, out-of, overall and weight for up to three
        // papers. MarkID is a text primary key and is not generated, so the writer must supply a
        // unique value.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS mobile_standard_marks (\n" +
                "  `MarkID` varchar(100) PRIMARY KEY,\n" +
                "  `TermName` varchar(20) DEFAULT NULL,\n" +
                "  `ExamName` varchar(100) DEFAULT NULL,\n" +
                "  `AdmNo` varchar(10) DEFAULT NULL,\n" +
                "  `StudentName` varchar(100) DEFAULT NULL,\n" +
                "  `StreamName` varchar(50) DEFAULT NULL,\n" +
                "  `SubjectAlias` varchar(100) DEFAULT NULL,\n" +
                "  `SubjectName` varchar(100) DEFAULT NULL,\n" +
                "  `P1Mark` decimal(6,3) DEFAULT NULL,\n" +
                "  `P1OutOf` decimal(6,3) DEFAULT NULL,\n" +
                "  `P1Overall` double(5,2) DEFAULT NULL,\n" +
                "  `P1TermWeight` double(5,2) DEFAULT NULL,\n" +
                "  `P2Mark` decimal(6,3) DEFAULT NULL,\n" +
                "  `P2OutOf` decimal(6,3) DEFAULT NULL,\n" +
                "  `P2Overall` double(5,2) DEFAULT NULL,\n" +
                "  `P2TermWeight` double(5,2) DEFAULT NULL,\n" +
                "  `P3Mark` decimal(6,3) DEFAULT NULL,\n" +
                "  `P3OutOf` decimal(6,3) DEFAULT NULL,\n" +
                "  `P3Overall` double(5,2) DEFAULT NULL,\n" +
                "  `P3TermWeight` double(5,2) DEFAULT NULL,\n" +
                "  `Percentage` double DEFAULT NULL,\n" +
                "  `Grade` varchar(10) DEFAULT NULL,\n" +
                "  `Points` int(11) DEFAULT NULL,\n" +
                "  `Comment` varchar(200) DEFAULT NULL,\n" +
                "  `FormPosition` int(11) DEFAULT NULL,\n" +
                "  `FormPopulation` int(11) DEFAULT NULL,\n" +
                "  `Teacher` varchar(100) DEFAULT NULL,\n" +
                "  `TeacherInitials` varchar(100) DEFAULT NULL,\n" +
                "  `Imported` varchar(10) DEFAULT 'NO',\n" +
                "  `ModifiedOn` varchar(100) DEFAULT NULL,\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL)");
        // marks kept from an older install may hold duplicates: the index is then left out
        execute(sqLiteDatabase, "CREATE UNIQUE INDEX IF NOT EXISTS `std_mark_index` ON mobile_standard_marks (`TermName`,`ExamName`,`AdmNo`,`SubjectAlias`)");


        // Created without IF NOT EXISTS. Present is stored as 'N.A' when a row is written without
        // it.
        sqLiteDatabase.execSQL("CREATE TABLE `school_rollcall` (\n" +
                "  `CallID` varchar(100) PRIMARY KEY,\n" +
                "  `AdmNo` int(11) DEFAULT NULL,\n" +
                "  `StudentName` varchar(100) DEFAULT NULL,\n" +
                "  `StreamName` varchar(20) DEFAULT NULL,\n" +
                "  `Date` date DEFAULT NULL,\n" +
                "  `TakenOn` datetime DEFAULT NULL,\n" +
                "  `Present` varchar(30) DEFAULT 'N.A',\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `ModifiedOn` datetime DEFAULT NULL,\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL)");
        // One roll-call row per student per Date: a second entry for the same AdmNo and Date
        // fails.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `rollcall_index` ON school_rollcall (`AdmNo`, `Date`)");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `academics_subjectselection` (\n" +
                "  `RecordID` VARCHAR(100) PRIMARY KEY,\n" +
                "  `AdmNo` int(11) DEFAULT NULL,\n" +
                "  `StudentName` varchar(200) DEFAULT NULL,\n" +
                "  `StreamName` varchar(100) DEFAULT NULL,\n" +
                "  `SubjectName` varchar(100) DEFAULT NULL,\n" +
                "  `SubjectAlias` varchar(100) DEFAULT NULL,\n" +
                "  `SubjectCode` varchar(10) DEFAULT NULL,\n" +
                "  `Teacher` varchar(100) DEFAULT NULL,\n" +
                "  `TeacherInitials` varchar(100) DEFAULT NULL,\n" +
                "  `UserName` varchar(100) DEFAULT NULL,\n" +
                "  `TermName` varchar(100) DEFAULT NULL,\n" +
                "  `ModifiedOn` datetime DEFAULT CURRENT_TIMESTAMP,\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL)");
        // A student can pick a subject only once per term. StreamName and SubjectAlias are not in
        // the key, so changing them does not avoid a clash.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `subject_selection_index` ON academics_subjectselection (`AdmNo`,`TermName`,`SubjectName`)");


        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `academics_teachersubjects` (\n" +
                "  `RecordID` varchar(100) PRIMARY KEY,\n" +
                "  `UserName` varchar(100) DEFAULT NULL,\n" +
                "  `SubjectName` varchar(100) DEFAULT NULL,\n" +
                "  `SubjectAlias` varchar(100) DEFAULT NULL,\n" +
                "  `ModifiedOn` datetime DEFAULT CURRENT_TIMESTAMP,\n" +
                "  `Synced` varchar(10) DEFAULT 'NO',\n" +
                "  `Deleted` varchar(10) DEFAULT 'NO',\n" +
                "  `DeletedOn` datetime DEFAULT NULL,\n" +
                "  `UploadedOn` datetime DEFAULT NULL,\n" +
                "  `ComputerName` varchar(100) DEFAULT NULL)");


        // The key has no term column, so a UserName and SubjectName pair can appear only once in
        // the whole table, unlike the per-term staff subject rows.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `username` ON academics_teachersubjects (`UserName`,`SubjectName`)");

    }

    /**
     * Nothing is migrated: rows in the dropped tables are lost. The kept marks tables keep their
     * old columns, because CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so
     * column changes to them do not reach upgraded installs.
     */
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        resetDatabase(sqLiteDatabase, false);
    }

    /**
     * Full reset: also drops the three marks tables, so every table is recreated empty.
     */
    public void resetDatabase(SQLiteDatabase sqLiteDatabase){
        resetDatabase(sqLiteDatabase, true);
    }

    /**
     * Each drop goes through execute, so a table that does not exist is skipped and the run
     * continues. Dropping a table also drops its indexes, so onCreate can recreate them. With
     * dropMarks false, the marks tables and their rows stay, because their CREATE statements use
     * IF NOT EXISTS.
     */
    public void resetDatabase(SQLiteDatabase sqLiteDatabase, boolean dropMarks){
        execute(sqLiteDatabase, "DROP TABLE school_details");
        execute(sqLiteDatabase, "DROP TABLE school_students");
        execute(sqLiteDatabase, "DROP TABLE school_streams");
        execute(sqLiteDatabase, "DROP TABLE academics_subjects");
        execute(sqLiteDatabase, "DROP TABLE examsoutof");
        execute(sqLiteDatabase, "DROP TABLE academics_staffsubjects");
        execute(sqLiteDatabase, "DROP TABLE academics_termexams");
        execute(sqLiteDatabase, "DROP TABLE academics_staff");
        // These two, together with mobile_standard_marks further down, are the only drops
        // controlled by dropMarks.
        if (dropMarks){
            execute(sqLiteDatabase, "DROP TABLE mobile_marks");
            execute(sqLiteDatabase, "DROP TABLE mobile_std_marks");
        }
        execute(sqLiteDatabase, "DROP TABLE academics_standardsettings");
        execute(sqLiteDatabase, "DROP TABLE academics_grades");
        // onCreate never creates academics_reportforms, so this drop succeeds only where the table
        // already exists and otherwise returns false without stopping the reset.
        execute(sqLiteDatabase, "DROP TABLE academics_reportforms");
        execute(sqLiteDatabase, "DROP TABLE school_userpriviledges");
        if (dropMarks) execute(sqLiteDatabase, "DROP TABLE mobile_standard_marks");
        execute(sqLiteDatabase, "DROP TABLE school_rollcall");
        execute(sqLiteDatabase, "DROP TABLE academics_subjectselection");
        execute(sqLiteDatabase, "DROP TABLE academics_teachersubjects");
        // Must come after the drops: the tables created without IF NOT EXISTS would otherwise make
        // execSQL throw here.
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns true when the statement ran, and false when it throws a SQLiteException, which is
     * caught and discarded. Other exception types still propagate. The callers in this class
     * ignore the returned value.
     */
    public boolean execute(SQLiteDatabase sqLiteDatabase, String statement){
        try {
            sqLiteDatabase.execSQL(statement);
            return true;
        }catch (SQLiteException s){
            return false;
        }
    }

    /**
     * Sends a move to a lower version through the same reset as an upgrade. Without this override,
     * the helper's default onDowngrade throws, and the database cannot be opened.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
