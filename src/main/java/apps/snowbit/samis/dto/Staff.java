/*
 * Holds a staff member's identity, contact details, post and login fields, all set once in the
 * constructor. Only the staff name, user name and initials can be read back.
 */
package apps.snowbit.samis.dto;

public class Staff {
    private String staffID;
    private String staffName;
    private String userName;
    private String idNumber;
    /**
     * Phone number and email are kept in a separate Contact object rather than as fields here.
     */
    private Contact contact;
    private String category;
    private String designation;
    private String department;
    private String initials;
    private String userType;
    private String password;

    /**
     * Takes all eleven values at once; ten of them are Strings, so the compiler cannot catch
     * arguments passed in the wrong order.
     */
    public Staff(String staffID, String staffName, String userName, String idNumber, Contact contact,
                 String category, String designation, String department, String initials,
                 String userType, String password) {
        this.staffID = staffID;
        this.staffName = staffName;
        this.userName = userName;
        this.idNumber = idNumber;
        this.contact = contact;
        this.category = category;
        this.designation = designation;
        this.department = department;
        this.initials = initials;
        this.userType = userType;
        this.password = password;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getUserName() {
        return userName;
    }

    public String getInitials() {
        return initials;
    }
}
