-- Tables of the stand-in SAMIS school server (SQLite). The phone's tables below carry every
-- column of the phone's own table (utils/SQLiteDB.java), same names, same order, because
-- FetchData.fetchTable reads each of them from the downloaded rows.

-- Server-only tables: never served by download.php.
CREATE TABLE schools (
  SchoolCode varchar(50) PRIMARY KEY,
  AuthKey varchar(100) NOT NULL,
  SchoolName varchar(200),
  Address varchar(200),
  PhoneNo varchar(100),
  Email varchar(100),
  OnlineDB varchar(100)
);

CREATE TABLE school_terms (
  TermName varchar(20) PRIMARY KEY,
  StartDate date,
  EndDate date,
  Status varchar(20) DEFAULT 'Closed'   -- the current term has Status 'Current'
);

-- The phone's tables.
CREATE TABLE academics_subjects (
  SubjectID varchar(100) UNIQUE,
  Subject varchar(100) DEFAULT NULL UNIQUE,
  Alias varchar(100) DEFAULT NULL UNIQUE,
  Category varchar(100) DEFAULT NULL,
  SubjectCode int(11) NOT NULL PRIMARY KEY,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL
);

CREATE TABLE academics_staff (
  StaffID int(11) NOT NULL PRIMARY KEY,
  StaffName varchar(100) DEFAULT NULL,
  UserName varchar(100) DEFAULT NULL UNIQUE,
  IDNumber varchar(100) DEFAULT NULL,
  PhoneNo varchar(100) DEFAULT NULL,
  Email varchar(100) DEFAULT NULL,
  Password varchar(100) DEFAULT NULL,   -- login password (never sent by download.php)
  Category varchar(100) DEFAULT NULL,
  Designation varchar(100) DEFAULT NULL,
  Department varchar(100) DEFAULT NULL,
  Initials varchar(10) DEFAULT NULL,
  UserType varchar(100) DEFAULT NULL,
  RegisteredOn varchar(100) DEFAULT NULL,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL
);

CREATE TABLE school_streams (
  StreamName varchar(10) NOT NULL PRIMARY KEY,
  NextStream varchar(10) DEFAULT NULL,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL
);

CREATE TABLE school_userpriviledges (
  UserName varchar(100) NOT NULL PRIMARY KEY,
  PriviledgeString text,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  ComputerName varchar(100) DEFAULT NULL
);

CREATE TABLE academics_termexams (
  ExamID int(11) NOT NULL PRIMARY KEY,
  ExamName varchar(100) DEFAULT NULL,
  StartDate date DEFAULT NULL,
  EndDate date DEFAULT NULL,
  ExamType int(11) DEFAULT NULL,
  TermName varchar(100) DEFAULT NULL,
  TotalMarks int(11) DEFAULT NULL,
  Form1 varchar(2) NOT NULL DEFAULT 'Y',
  Form2 varchar(2) NOT NULL DEFAULT 'Y',
  Form3 varchar(2) NOT NULL DEFAULT 'Y',
  Form4 varchar(2) NOT NULL DEFAULT 'Y',
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  Synced varchar(10) DEFAULT 'NO',
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL,
  UNIQUE (TermName, ExamName)
);

CREATE TABLE academics_standardsettings (
  RecordID int(11) NOT NULL PRIMARY KEY,
  TermName varchar(20) DEFAULT NULL,
  ExamName varchar(100) DEFAULT NULL,
  StreamName varchar(50) DEFAULT NULL,
  SubjectName varchar(100) DEFAULT NULL,
  SubjectAlias varchar(20) DEFAULT NULL,
  P1OutOf double(5,2) DEFAULT NULL,
  P1Weight double(5,2) DEFAULT NULL,
  P2OutOf double(5,2) DEFAULT NULL,
  P2Weight double(5,2) DEFAULT NULL,
  P3OutOf double(5,2) DEFAULT NULL,
  P3Weight double(5,2) DEFAULT NULL,
  ExamWeight double(5,2) DEFAULT NULL,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL,
  UNIQUE (TermName, ExamName, StreamName, SubjectName, SubjectAlias)
);

CREATE TABLE academics_staffsubjects (
  RecordID int(11) NOT NULL PRIMARY KEY,
  UserName varchar(100) DEFAULT NULL,
  TermName varchar(100) DEFAULT NULL,
  SubjectName varchar(100) DEFAULT NULL,
  SubjectAlias varchar(100) DEFAULT NULL,
  StreamName varchar(100) DEFAULT NULL,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL,
  UNIQUE (TermName, UserName, SubjectName, StreamName)
);

CREATE TABLE school_students (
  AdmNo int(5) NOT NULL DEFAULT '0' PRIMARY KEY,
  StudentName varchar(200) NOT NULL,
  AdmDate datetime DEFAULT CURRENT_TIMESTAMP,
  Gender varchar(10) DEFAULT 'Male',
  PhoneNo varchar(100) DEFAULT NULL,
  StreamName varchar(10) DEFAULT NULL,
  TermAdmitted varchar(10) DEFAULT NULL,
  KCPEMarks int(11) DEFAULT NULL,
  KCPEMeanMarks double(6,3) DEFAULT NULL,
  KCPEGrade varchar(4) DEFAULT NULL,
  KCPEPoints double(6,3) DEFAULT NULL,
  Password varchar(200) DEFAULT NULL,   -- never sent by download.php
  Email varchar(100) DEFAULT NULL,
  House varchar(100) DEFAULT NULL,
  ClassOf int(11) DEFAULT NULL,
  ParentName varchar(100) DEFAULT NULL,
  KCPEIndexNo varchar(100) DEFAULT NULL,
  IndexNo varchar(100) DEFAULT NULL,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  KCPEPosition double(6,3) DEFAULT NULL,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL
);

CREATE TABLE academics_subjectselection (
  RecordID varchar(100) NOT NULL PRIMARY KEY,
  AdmNo int(11) DEFAULT NULL,
  StudentName varchar(200) DEFAULT NULL,
  StreamName varchar(100) DEFAULT NULL,
  SubjectName varchar(100) DEFAULT NULL,
  SubjectAlias varchar(100) DEFAULT NULL,
  SubjectCode varchar(10) DEFAULT NULL,
  Teacher varchar(100) DEFAULT NULL,
  TeacherInitials varchar(100) DEFAULT NULL,
  UserName varchar(100) DEFAULT NULL,
  TermName varchar(100) DEFAULT NULL,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL,
  UNIQUE (AdmNo, TermName, SubjectName)
);

CREATE TABLE academics_teachersubjects (
  RecordID varchar(100) NOT NULL PRIMARY KEY,
  UserName varchar(100) DEFAULT NULL,
  SubjectName varchar(100) DEFAULT NULL,
  SubjectAlias varchar(100) DEFAULT NULL,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL,
  UNIQUE (UserName, SubjectName)
);

-- One row per subject, keyed by the subject's NAME in Subject; xMark = lowest percentage of grade x.
CREATE TABLE academics_grades (
  GradeID int(11) NOT NULL PRIMARY KEY,
  Subject varchar(100) UNIQUE,
  AMark int(11) DEFAULT NULL, APoints int(11) DEFAULT NULL, AComment varchar(100) DEFAULT NULL,
  AminusMark int(11) DEFAULT NULL, AminusPoints int(11) DEFAULT NULL, AminusComment varchar(100) DEFAULT NULL,
  BplusMark int(11) DEFAULT NULL, BplusPoints int(11) DEFAULT NULL, BplusComment varchar(100) DEFAULT NULL,
  BMark int(11) DEFAULT NULL, BPoints int(11) DEFAULT NULL, BComment varchar(100) DEFAULT NULL,
  BminusMark int(11) DEFAULT NULL, BminusPoints int(11) DEFAULT NULL, BminusComment varchar(100) DEFAULT NULL,
  CplusMark int(11) DEFAULT NULL, CplusPoints int(11) DEFAULT NULL, CplusComment varchar(100) DEFAULT NULL,
  CMark int(11) DEFAULT NULL, CPoints int(11) DEFAULT NULL, CComment varchar(100) DEFAULT NULL,
  CminusMark int(11) DEFAULT NULL, CminusPoints int(11) DEFAULT NULL, CminusComment varchar(100) DEFAULT NULL,
  DplusMark int(11) DEFAULT NULL, DplusPoints int(11) DEFAULT NULL, DplusComment varchar(100) DEFAULT NULL,
  DMark int(11) DEFAULT NULL, DPoints int(11) DEFAULT NULL, DComment varchar(100) DEFAULT NULL,
  DminusMark int(11) DEFAULT NULL, DminusPoints int(11) DEFAULT NULL, DminusComment varchar(100) DEFAULT NULL,
  EMark int(11) DEFAULT NULL, EPoints int(11) DEFAULT NULL, EComment varchar(100) DEFAULT NULL,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL
);

CREATE TABLE mobile_marks (
  MarkID varchar(100) NOT NULL PRIMARY KEY,
  TermName varchar(20) DEFAULT NULL,
  ExamName varchar(100) DEFAULT NULL,
  AdmNo varchar(10) DEFAULT NULL,
  StudentName varchar(100) DEFAULT NULL,
  StreamName varchar(50) DEFAULT NULL,
  SubjectAlias varchar(100) DEFAULT NULL,
  SubjectName varchar(100) DEFAULT NULL,
  Mark decimal(6,3) DEFAULT NULL,
  OutOf decimal(6,3) DEFAULT NULL,
  Overall double(5,2) DEFAULT NULL,
  TermWeight double(5,2) DEFAULT NULL,
  Percentage double DEFAULT NULL,
  Grade varchar(10) DEFAULT NULL,
  Points int(11) DEFAULT NULL,
  Comment varchar(200) DEFAULT NULL,
  FormPosition int(11) DEFAULT NULL,
  FormPopulation int(11) DEFAULT NULL,
  Teacher varchar(100) DEFAULT NULL,
  TeacherInitials varchar(100) DEFAULT NULL,
  Imported varchar(10) DEFAULT 'NO',
  ModifiedOn varchar(100) DEFAULT NULL,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL,
  UNIQUE (TermName, ExamName, AdmNo, SubjectAlias)
);

CREATE TABLE mobile_standard_marks (
  MarkID varchar(100) NOT NULL PRIMARY KEY,
  TermName varchar(20) DEFAULT NULL,
  ExamName varchar(100) DEFAULT NULL,
  AdmNo varchar(10) DEFAULT NULL,
  StudentName varchar(100) DEFAULT NULL,
  StreamName varchar(50) DEFAULT NULL,
  SubjectAlias varchar(100) DEFAULT NULL,
  SubjectName varchar(100) DEFAULT NULL,
  P1Mark decimal(6,3) DEFAULT NULL,
  P1OutOf decimal(6,3) DEFAULT NULL,
  P1Overall double(5,2) DEFAULT NULL,
  P1TermWeight double(5,2) DEFAULT NULL,
  P2Mark decimal(6,3) DEFAULT NULL,
  P2OutOf decimal(6,3) DEFAULT NULL,
  P2Overall double(5,2) DEFAULT NULL,
  P2TermWeight double(5,2) DEFAULT NULL,
  P3Mark decimal(6,3) DEFAULT NULL,
  P3OutOf decimal(6,3) DEFAULT NULL,
  P3Overall double(5,2) DEFAULT NULL,
  P3TermWeight double(5,2) DEFAULT NULL,
  Percentage double DEFAULT NULL,
  Grade varchar(10) DEFAULT NULL,
  Points int(11) DEFAULT NULL,
  Comment varchar(200) DEFAULT NULL,
  FormPosition int(11) DEFAULT NULL,
  FormPopulation int(11) DEFAULT NULL,
  Teacher varchar(100) DEFAULT NULL,
  TeacherInitials varchar(100) DEFAULT NULL,
  Imported varchar(10) DEFAULT 'NO',
  ModifiedOn varchar(100) DEFAULT NULL,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL,
  UNIQUE (TermName, ExamName, AdmNo, SubjectAlias)
);

-- Tables the phone creates from create_table_query (DataRepository.fetchTable).
CREATE TABLE academics_reportforms (
  RecordID int(11) NOT NULL PRIMARY KEY,
  AdmNo int(11) DEFAULT NULL,
  StudentName varchar(200) DEFAULT NULL,
  StreamName varchar(50) DEFAULT NULL,
  TermName varchar(20) DEFAULT NULL,
  ExamName varchar(100) DEFAULT NULL,
  TotalMarks double(8,2) DEFAULT NULL,
  MeanMarks double(6,3) DEFAULT NULL,
  TotalPoints double(6,2) DEFAULT NULL,
  Grade varchar(10) DEFAULT NULL,
  StreamPosition int(11) DEFAULT NULL,
  StreamPopulation int(11) DEFAULT NULL,
  FormPosition int(11) DEFAULT NULL,
  FormPopulation int(11) DEFAULT NULL,
  ClassTeacherComment varchar(200) DEFAULT NULL,
  PrincipalComment varchar(200) DEFAULT NULL,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL
);

CREATE TABLE academics_exammarks (
  RecordID int(11) NOT NULL PRIMARY KEY,
  AdmNo int(11) DEFAULT NULL,
  StudentName varchar(200) DEFAULT NULL,
  StreamName varchar(50) DEFAULT NULL,
  TermName varchar(20) DEFAULT NULL,
  ExamName varchar(100) DEFAULT NULL,
  SubjectName varchar(100) DEFAULT NULL,
  SubjectAlias varchar(100) DEFAULT NULL,
  Mark double(6,2) DEFAULT NULL,
  OutOf double(6,2) DEFAULT NULL,
  Percentage double DEFAULT NULL,
  Grade varchar(10) DEFAULT NULL,
  Points int(11) DEFAULT NULL,
  Teacher varchar(100) DEFAULT NULL,
  ModifiedOn datetime DEFAULT CURRENT_TIMESTAMP,
  Synced varchar(10) DEFAULT 'NO',
  Deleted varchar(10) DEFAULT 'NO',
  DeletedOn datetime DEFAULT NULL,
  UploadedOn datetime DEFAULT NULL,
  ComputerName varchar(100) DEFAULT NULL
);
