-- Demo data of the stand-in SAMIS school server: one school, two teachers, term 2026/3.

INSERT INTO schools VALUES ('DEMO01', 'demo-key-123', 'Demo High School', 'P.O. Box 1, Demo',
  '0700 111 222', 'info@demo.school', 'demo');

INSERT INTO school_terms VALUES ('2026/2', '2026-05-04', '2026-08-07', 'Closed');
INSERT INTO school_terms VALUES ('2026/3', '2026-08-31', '2026-11-20', 'Current');

INSERT INTO academics_staff (StaffID, StaffName, UserName, IDNumber, PhoneNo, Email, Password, Category,
  Designation, Department, Initials, UserType, RegisteredOn, ModifiedOn, Synced, Deleted, UploadedOn) VALUES
  (1, 'Jane Wanjiru', 'jane', '23456789', '0711 000 001', 'jane@demo.school', 'jane123', 'Teaching',
   'Teacher', 'Sciences', 'JW', 'Teacher', '2020-01-06', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  (2, 'Peter Otieno', 'peter', '34567890', '0711 000 002', 'peter@demo.school', 'peter123', 'Teaching',
   'Teacher', 'Languages', 'PO', 'Teacher', '2021-05-03', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00');

INSERT INTO school_userpriviledges (UserName, PriviledgeString, Synced, Deleted, UploadedOn, ModifiedOn) VALUES
  ('jane', '[data_entry, view_reports]', 'YES', 'NO', '2026-08-01 08:00:00', '2026-08-01 08:00:00'),
  ('peter', '[data_entry, all_data_entry, view_reports]', 'YES', 'NO', '2026-08-01 08:00:00', '2026-08-01 08:00:00');

INSERT INTO school_streams (StreamName, NextStream, ModifiedOn, Synced, Deleted, UploadedOn) VALUES
  ('1A', '2A', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  ('1B', '2B', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  ('2A', '3A', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00');

INSERT INTO school_students (AdmNo, StudentName, AdmDate, Gender, PhoneNo, StreamName, TermAdmitted, KCPEMarks,
  KCPEMeanMarks, KCPEGrade, KCPEPoints, Email, House, ClassOf, ParentName, KCPEIndexNo, IndexNo, ModifiedOn,
  KCPEPosition, Synced, Deleted, UploadedOn) VALUES
  (1001, 'Mary Achieng', '2026-01-12', 'Female', '0722 100 001', '1A', '2026/1', 380, 76, 'A-', 11, NULL, 'Elgon', 2029, 'John Achieng', '11111001', NULL, '2026-08-01 08:00:00', 12, 'YES', 'NO', '2026-08-01 08:00:00'),
  (1002, 'Brian Kiprop', '2026-01-12', 'Male', '0722 100 002', '1A', '2026/1', 352, 70.4, 'B+', 10, NULL, 'Kenya', 2029, 'Ruth Kiprop', '11111002', NULL, '2026-08-01 08:00:00', 40, 'YES', 'NO', '2026-08-01 08:00:00'),
  (1003, 'Cynthia Mutua', '2026-01-12', 'Female', '0722 100 003', '1A', '2026/1', 331, 66.2, 'B', 9, NULL, 'Elgon', 2029, 'Paul Mutua', '11111003', NULL, '2026-08-01 08:00:00', 71, 'YES', 'NO', '2026-08-01 08:00:00'),
  (1004, 'David Kamau', '2026-01-12', 'Male', '0722 100 004', '1A', '2026/1', 300, 60, 'B-', 8, NULL, 'Kenya', 2029, 'Lucy Kamau', '11111004', NULL, '2026-08-01 08:00:00', 120, 'YES', 'NO', '2026-08-01 08:00:00'),
  (1005, 'Esther Njeri', '2026-01-13', 'Female', '0722 100 005', '1B', '2026/1', 365, 73, 'A-', 11, NULL, 'Elgon', 2029, 'Mark Njeri', '11111005', NULL, '2026-08-01 08:00:00', 25, 'YES', 'NO', '2026-08-01 08:00:00'),
  (1006, 'Felix Omondi', '2026-01-13', 'Male', '0722 100 006', '1B', '2026/1', 310, 62, 'B-', 8, NULL, 'Kenya', 2029, 'Alice Omondi', '11111006', NULL, '2026-08-01 08:00:00', 98, 'YES', 'NO', '2026-08-01 08:00:00'),
  (1007, 'Grace Chebet', '2026-01-13', 'Female', '0722 100 007', '1B', '2026/1', 288, 57.6, 'C+', 7, NULL, 'Elgon', 2029, 'Sam Chebet', '11111007', NULL, '2026-08-01 08:00:00', 150, 'YES', 'NO', '2026-08-01 08:00:00'),
  (901, 'Hassan Ali', '2025-01-13', 'Male', '0722 100 008', '2A', '2025/1', 340, 68, 'B', 9, NULL, 'Kenya', 2028, 'Omar Ali', '11110901', NULL, '2026-08-01 08:00:00', 60, 'YES', 'NO', '2026-08-01 08:00:00');

-- Alias differs from the subject name on purpose.
INSERT INTO academics_subjects (SubjectID, Subject, Alias, Category, SubjectCode, ModifiedOn, Synced, Deleted, UploadedOn) VALUES
  ('1', 'Mathematics', 'MAT', 'Sciences', 121, '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  ('2', 'English', 'ENG', 'Languages', 101, '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  ('3', 'Chemistry', 'CHE', 'Sciences', 233, '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  ('4', 'Kiswahili', 'KIS', 'Languages', 102, '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00');

-- Each subject its own scale (lowest percentage per grade): 62% is B in Mathematics, B+ in English.
INSERT INTO academics_grades VALUES
  (1, 'Mathematics', 80, 12, 'Excellent', 75, 11, 'Very good', 65, 10, 'Good', 60, 9, 'Good', 55, 8, 'Fair',
   50, 7, 'Fair', 45, 6, 'Average', 40, 5, 'Average', 35, 4, 'Below average', 30, 3, 'Weak', 25, 2, 'Weak',
   0, 1, 'Poor', '2026-08-01 08:00:00', 'YES', 'NO', NULL, '2026-08-01 08:00:00', 'OFFICE-PC'),
  (2, 'English', 75, 12, 'Excellent', 70, 11, 'Very good', 60, 10, 'Good', 55, 9, 'Good', 50, 8, 'Fair',
   45, 7, 'Fair', 40, 6, 'Average', 35, 5, 'Average', 30, 4, 'Below average', 25, 3, 'Weak', 20, 2, 'Weak',
   0, 1, 'Poor', '2026-08-01 08:00:00', 'YES', 'NO', NULL, '2026-08-01 08:00:00', NULL),
  (3, 'Chemistry', 78, 12, 'Excellent', 72, 11, 'Very good', 66, 10, 'Good', 60, 9, 'Good', 54, 8, 'Fair',
   48, 7, 'Fair', 42, 6, 'Average', 36, 5, 'Average', 30, 4, 'Below average', 24, 3, 'Weak', 18, 2, 'Weak',
   0, 1, 'Poor', '2026-08-01 08:00:00', 'YES', 'NO', NULL, '2026-08-01 08:00:00', NULL),
  (4, 'Kiswahili', 80, 12, 'Bora sana', 74, 11, 'Vizuri sana', 68, 10, 'Vizuri', 62, 9, 'Vizuri', 56, 8, 'Wastani',
   50, 7, 'Wastani', 44, 6, 'Wastani', 38, 5, 'Wastani', 32, 4, 'Chini', 26, 3, 'Dhaifu', 20, 2, 'Dhaifu',
   0, 1, 'Dhaifu sana', '2026-08-01 08:00:00', 'YES', 'NO', NULL, '2026-08-01 08:00:00', NULL);

INSERT INTO academics_termexams (ExamID, ExamName, StartDate, EndDate, ExamType, TermName, TotalMarks, ModifiedOn, Synced, Deleted, UploadedOn) VALUES
  (1, 'CAT 1', '2026-09-14', '2026-09-18', 1, '2026/3', 30, '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  (2, 'END TERM', '2026-11-02', '2026-11-13', 2, '2026/3', 100, '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  (3, 'END TERM', '2026-07-27', '2026-08-05', 2, '2026/2', 100, '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00');

-- Chemistry 1A END TERM is marked per paper; Mathematics and English have no standard setting.
INSERT INTO academics_standardsettings (RecordID, TermName, ExamName, StreamName, SubjectName, SubjectAlias, P1OutOf, P1Weight,
  P2OutOf, P2Weight, P3OutOf, P3Weight, ExamWeight, ModifiedOn, Synced, Deleted, UploadedOn) VALUES
  (1, '2026/3', 'END TERM', '1A', 'Chemistry', 'CHE', 80, 40, 80, 40, 40, 20, 100, '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00');

INSERT INTO academics_staffsubjects (RecordID, UserName, TermName, SubjectName, SubjectAlias, StreamName, ModifiedOn, Synced, Deleted, UploadedOn) VALUES
  (1, 'jane', '2026/3', 'Mathematics', 'MAT', '1A', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  (2, 'jane', '2026/3', 'English', 'ENG', '1A', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  (3, 'jane', '2026/3', 'Chemistry', 'CHE', '1A', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  (4, 'jane', '2026/3', 'Mathematics', 'MAT', '1B', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  (5, 'peter', '2026/3', 'Kiswahili', 'KIS', '1B', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  (6, 'jane', '2026/2', 'Mathematics', 'MAT', '1A', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00');

INSERT INTO academics_teachersubjects (RecordID, UserName, SubjectName, SubjectAlias, ModifiedOn, Synced, Deleted, UploadedOn) VALUES
  ('ts-1', 'jane', 'Mathematics', 'MAT', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  ('ts-2', 'jane', 'English', 'ENG', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  ('ts-3', 'jane', 'Chemistry', 'CHE', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  ('ts-4', 'peter', 'Kiswahili', 'KIS', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00');

-- Only two of the 1A students take Chemistry.
INSERT INTO academics_subjectselection (RecordID, AdmNo, StudentName, StreamName, SubjectName, SubjectAlias, SubjectCode,
  Teacher, TeacherInitials, UserName, TermName, ModifiedOn, Synced, Deleted, UploadedOn) VALUES
  ('ss-1', 1001, 'Mary Achieng', '1A', 'Chemistry', 'CHE', '233', 'Jane Wanjiru', 'JW', 'jane', '2026/3', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  ('ss-2', 1003, 'Cynthia Mutua', '1A', 'Chemistry', 'CHE', '233', 'Jane Wanjiru', 'JW', 'jane', '2026/3', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00'),
  ('ss-3', 1005, 'Esther Njeri', '1B', 'Kiswahili', 'KIS', '102', 'Peter Otieno', 'PO', 'peter', '2026/3', '2026-08-01 08:00:00', 'YES', 'NO', '2026-08-01 08:00:00');
