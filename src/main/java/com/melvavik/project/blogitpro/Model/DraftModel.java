/*
 * Holds one draft blog as plain fields with a getter and setter for each, so a database record can
 * become an object and back; it checks and converts nothing itself.
 */
package com.melvavik.project.blogitpro.Model;

/**
 * Draft record; Firebase maps uid, draftId, title, blogContent, draftImage, tags, date, time and
 * draftCounter through these getters and setters.
 */
public class DraftModel {
    /**
     * Every field but the counter is text: date and time are kept as already formatted strings,
     * and tags as one string rather than a list.
     */
    String uid,draftId,title,blogContent,draftImage,tags,date,time;
    /**
     * A primitive long, so a record without draftCounter leaves it at 0 rather than null; the
     * tests' draft helper writes no counter, and a newly saved draft is expected to hold 0.
     */
    long draftCounter;

    /**
     * Takes all nine values by position; eight are Strings, so swapping two of them still compiles
     * and stores them in the wrong fields.
     */
    public DraftModel(String uid, String draftId, String title, String blogContent, String draftImage, String tags, String date, String time, long draftCounter) {
        this.uid = uid;
        this.draftId = draftId;
        this.title = title;
        this.blogContent = blogContent;
        this.draftImage = draftImage;
        this.tags = tags;
        this.date = date;
        this.time = time;
        this.draftCounter = draftCounter;
    }

    /**
     * DataSnapshot.getValue mapping needs this no-argument constructor.
     */
    public DraftModel() {

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDraftId() {
        return draftId;
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBlogContent() {
        return blogContent;
    }

    public void setBlogContent(String blogContent) {
        this.blogContent = blogContent;
    }

    public String getDraftImage() {
        return draftImage;
    }

    public void setDraftImage(String draftImage) {
        this.draftImage = draftImage;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getDraftCounter() {
        return draftCounter;
    }

    public void setDraftCounter(long draftCounter) {
        this.draftCounter = draftCounter;
    }
}
