/*
 * Models a class by name. Its stream comes from the name's first character. When no next class is
 * given, the constructor builds the chain of following classes up to the count in
 * Vars.num_streams. Equality and hashing use only the stream and the case-folded name.
 */
package apps.snowbit.samis.dto;

import android.os.Build;

import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.Vars;

import java.util.Locale;
import java.util.Objects;

public class SchoolClass {
    private String className;
    private int stream;
    private SchoolClass nextClass;
    private int totalStudents;

    /**
     * Takes the next class as given instead of computing it; total students defaults to 0.
     */
    public SchoolClass(String className, SchoolClass nextClass) {
        this(className, nextClass, 0);
    }

    public SchoolClass(String className, SchoolClass nextClass, int totalStudents) {
        this.className = className;
        this.nextClass = nextClass;
        this.stream = calculateStream(this.className);
        this.totalStudents = totalStudents;
    }

    public SchoolClass(String className, int totalStudents) {
        this.className = className;
        this.nextClass = calculateNextClass(this.className);
        this.stream = calculateStream(this.className);
        this.totalStudents = totalStudents;
    }

    public SchoolClass(String className) {
        this(className, 0);
    }

    /**
     * Reads the leading character as a number and builds a class whose name has that number raised
     * by one. That class in turn builds its own next class, until the number reaches num_streams.
     * For example, "1A" with num_streams "3" yields 2A, whose next is 3A, whose next is null. A
     * null or empty name returns null. Being final, it cannot be overridden while constructors
     * call it.
     */
    public final SchoolClass calculateNextClass(String className) {
        className = Functions.nullToString(className);
        int current = 0;
        if (className.length() > 0) {
            current = Functions.StringToInt(className.substring(0, 1));
            if (current < Functions.StringToInt(Vars.num_streams))
                return new SchoolClass((current + 1) + className.substring(1));
            else return null;
        } else
            return null;
    }

    /**
     * A null or empty name gives stream 0; otherwise the stream is the first character converted
     * by StringToInt.
     */
    public final int calculateStream(String className) {
        className = Functions.nullToString(className);
        if (className.length() > 0)
            return Functions.StringToInt(className.substring(0, 1));
        else return 0;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Changing the name does not recompute stream or nextClass.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public SchoolClass getNextClass() {
        return nextClass;
    }

    public void setNextClass(SchoolClass nextClass) {
        this.nextClass = nextClass;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public void setTotalStudents(int totalStudents) {
        this.totalStudents = totalStudents;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SchoolClass)) return false;
        SchoolClass that = (SchoolClass) o;
        // nextClass and totalStudents are ignored; a null name on the other object does not match.
        return getStream() == that.getStream() && Functions.nullToString(getClassName()).equalsIgnoreCase(that.getClassName());
    }

    @Override
    public int hashCode() {
        // Lowercases with Locale.ROOT to agree with the case-insensitive name comparison in
        // equals; Objects.hash is available only from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(Functions.nullToString(getClassName()).toLowerCase(Locale.ROOT), getStream());
        } else {
            return super.hashCode();
        }
    }
}
