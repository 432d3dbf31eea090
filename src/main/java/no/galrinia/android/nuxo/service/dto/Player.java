package no.galrinia.android.nuxo.service.dto;

import java.io.Serializable;

/**
 * A player as the server describes it. Fields left null are left out of the JSON, so a player
 * built with only a city or a country set updates only that on the server. The game counters are
 * boxed for the same reason, and read as 0 when the server sent none.
 */
public class Player implements Serializable {

    private String id;

    private String username;

    private String imageUrl;

    private String thumbnailImageUrl;

    private String winnerImageUrl;

    private String looserImageUrl;

    private String city;

    private String country;

    private Integer hammers;

    private Integer gamesWon;

    private Integer gamesLost;

    private Integer gamesTie;

    public Player() {
    }

    public Player(String id) {
        this.id = id;
    }

    public Player(String id, String username) {
        this.id = id;
        this.username = username;
    }

    public Player(String id, String username, String imageUrl) {
        this.id = id;
        this.username = username;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getWinnerImageUrl() {
        return winnerImageUrl;
    }

    public String getLooserImageUrl() {
        return looserImageUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Hammers the player has left.
     */
    public int getHammers() {
        return hammers == null ? 0 : hammers;
    }

    public int getGamesWon() {
        return gamesWon == null ? 0 : gamesWon;
    }

    public int getGamesLost() {
        return gamesLost == null ? 0 : gamesLost;
    }

    public int getGamesTie() {
        return gamesTie == null ? 0 : gamesTie;
    }
}
