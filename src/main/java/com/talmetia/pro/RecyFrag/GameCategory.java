/*
 * Data holder for one category row: its subcategory key, display name, total game count and the
 * games loaded for it. CategoryAdapter compares gamesCount with games.size() to decide whether to
 * offer a see-all button.
 */
package com.talmetia.pro.RecyFrag;

import java.util.List;

public class GameCategory {
    private String subcategory;
    private String name;
    private int gamesCount;
    private List<Game> games;

    public GameCategory(String subcategory, String name, int gamesCount, List<Game> games) {
        this.subcategory = subcategory;
        this.name = name;
        this.gamesCount = gamesCount;
        this.games = games;
    }

    // Getters
    public String getSubcategory() {
        return subcategory;
    }

    public String getName() {
        return name;
    }

    public int getGamesCount() {
        return gamesCount;
    }

    public List<Game> getGames() {
        return games;
    }
}
