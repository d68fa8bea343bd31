/*
 * Holds the two gender values, MALE and FEMALE.
 */
package apps.snowbit.samis.lib.enums;

public enum GENDER {
    MALE,
    FEMALE;
}
