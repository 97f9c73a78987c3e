/*
 * Holds one published blog as plain fields with a getter and setter for each, for turning a
 * database record into an object and back without any checks.
 */
package com.melvavik.project.blogitpro.Model;

/**
 * Post record; Firebase maps postId, postUserId, postTitle, postBlogContent, postImage, postTags,
 * postDate and postTime through these getters and setters.
 */
public class PostModel {
    /**
     * The tests fill postUserId with the writer's uid, the value UserModel keeps in uid. Date and
     * time are preformatted text. postImage is a URI string; after an upload it is the file URI of
     * the stored copy.
     */
    String postId,postUserId,postTitle,postBlogContent,postImage,postTags,postDate,postTime;

    /**
     * Takes the eight Strings by position, so two swapped arguments still compile and land in the
     * wrong fields.
     */
    public PostModel(String postId, String postUserId, String postTitle, String postBlogContent, String postImage, String postTags, String postDate, String postTime) {
        this.postId = postId;
        this.postUserId = postUserId;
        this.postTitle = postTitle;
        this.postBlogContent = postBlogContent;
        this.postImage = postImage;
        this.postTags = postTags;
        this.postDate = postDate;
        this.postTime = postTime;
    }

    /**
     * DataSnapshot.getValue mapping needs this no-argument constructor.
     */
    public PostModel() {

    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostUserId() {
        return postUserId;
    }

    public void setPostUserId(String postUserId) {
        this.postUserId = postUserId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostBlogContent() {
        return postBlogContent;
    }

    public void setPostBlogContent(String postBlogContent) {
        this.postBlogContent = postBlogContent;
    }

    public String getPostImage() {
        return postImage;
    }

    public void setPostImage(String postImage) {
        this.postImage = postImage;
    }

    public String getPostTags() {
        return postTags;
    }

    public void setPostTags(String postTags) {
        this.postTags = postTags;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }
}
