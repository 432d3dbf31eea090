/*
 * Read-only rank positions at world, friends, city and country scope; each is an Integer and stays
 * null unless filled in.
 */
package no.galrinia.android.nuxo.service.dto;

public class Ranking {

    protected Integer world;

    protected Integer friends;

    protected Integer city;

    protected Integer country;

    public Integer getWorld() {
        return world;
    }
    
    public Integer getFriends() {
        return friends;
    }
    
    public Integer getCity() {
        return city;
    }
    
    public Integer getCountry() {
        return country;
    }

}
