/*
 * Holds a person's name, phone number and an optional email; the two-argument constructor leaves
 * the email null, and the name has no getter.
 */
package apps.snowbit.samis.dto;

public class Contact {
    private String name;
    private String phoneNo;
    private String email;

    public Contact(String name, String phoneNo, String email) {
        this.name = name;
        this.phoneNo = phoneNo;
        this.email = email;
    }

    public Contact(String name, String phoneNo) {
        this(name, phoneNo, null);
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getEmail() {
        return email;
    }
}
