/*
 * Plain data holder for one comment, with seven strings in package-private fields exposed through
 * getter and setter pairs. The full constructor builds a comment in code.
 */
package com.melvavik.project.blogitpro.Model;

/**
 * Comment record; Firebase maps cid, uid, pid, pUid, comment, time and date through these getters
 * and setters.
 */
public class CommentModel {
    String cid,uid,pid,pUid,comment,time,date;

    /**
     * Arguments follow field order: cid, uid, pid, pUid, comment, time, date. All are strings, so
     * swapping two still compiles.
     */
    public CommentModel(String cid, String uid, String pid, String pUid, String comment, String time, String date) {
        this.cid = cid;
        this.uid = uid;
        this.pid = pid;
        this.pUid = pUid;
        this.comment = comment;
        this.time = time;
        this.date = date;
    }

    /**
     * DataSnapshot.getValue mapping needs this no-argument constructor.
     */
    public CommentModel() {

    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getpUid() {
        return pUid;
    }

    public void setpUid(String pUid) {
        this.pUid = pUid;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * time and date stay as the strings they were given; nothing here parses or checks them.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
