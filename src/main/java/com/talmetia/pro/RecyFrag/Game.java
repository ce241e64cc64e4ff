/*
 * Plain data holder for one game, filled entirely through the constructor. Every field is
 * read-only except rating, which setRating can change. The adapters read its name, image, url,
 * slug, status and category to fill and launch items.
 */
package com.talmetia.pro.RecyFrag;

public class Game {
    private int id;
    private String lang;
    /**
     * GameAdapter recognises pending, testing and published; OfflineGamesActivity defaults this to
     * active.
     */
    private String status;
    private String name;
    private String slug;
    private String description;
    private String image;
    private String url;
    private String category;
    private String subcategory;
    private String ageCategory;
    private int level;
    /**
     * OfflineGamesActivity always passes 5.0 here.
     */
    private double rating;

    public Game(int id, String lang, String status, String name, String slug, String description,
                String image, String url, String category, String subcategory, String ageCategory,
                int level, double rating) {
        this.id = id;
        this.lang = lang;
        this.status = status;
        this.name = name;
        this.slug = slug;
        this.description = description;
        this.image = image;
        this.url = url;
        this.category = category;
        this.subcategory = subcategory;
        this.ageCategory = ageCategory;
        this.level = level;
        this.rating = rating;
    }

    // Getters
    public int getId() { return id; }

    public String getName() { return name; }

    public String getLang() { return lang; }

    public String getStatus() { return status; }

    public String getSlug() { return slug; }

    public String getDescription() { return description; }

    public String getImage() { return image; }

    public String getUrl() { return url; }

    public String getCategory() { return category; }

    public String getSubcategory() { return subcategory; }

    public String getAgeCategory() { return ageCategory; }

    public int getLevel() { return level; }

    public double getRating() { return rating; }

    // Setter
    public void setRating(double rating) { this.rating = rating; }
}
