/*
 * Immutable holder for one house name.
 */
package apps.snowbit.samis.dto;

public class House {
    private String houseName;

    public House(String houseName) {
        this.houseName = houseName;
    }

    public String getHouseName() {
        return houseName;
    }
}
