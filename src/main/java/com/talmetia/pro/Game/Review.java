/*
 * Holds one game review or reply as values that do not change, plus a list of nested replies that
 * ReviewAdapter renders. The replies list starts empty and is public, so callers add to it
 * directly; isAdminReply is public as well as exposed through a getter.
 */
package com.talmetia.pro.Game;

import java.util.ArrayList;
import java.util.List;

public class Review {
    private String username;
    private int rating;
    private String comment;
    private String createdAt;
    public boolean isAdminReply;
    public List<Review> replies = new ArrayList<>();


    public Review(String username, int rating, String comment, String createdAt, boolean isAdminReply) {
        this.username = username;
        this.rating = rating;
        this.comment = comment;
        this.createdAt = createdAt;
        this.isAdminReply = isAdminReply;
    }

    // سایر متدهای کلاس
    public String getUsername() { return username; }
    public int getRating() { return rating; }
    public String getComment() { return comment; }
    public String getCreatedAt() { return createdAt; }
    public boolean isAdminReply() { return isAdminReply; }
    public List<Review> getReplies() { return replies; }
}
