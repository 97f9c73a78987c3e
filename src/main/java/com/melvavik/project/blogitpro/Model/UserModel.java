/*
 * Holds one user's record as four text fields with a getter and setter for each, for mapping a
 * database record to an object and back.
 */
package com.melvavik.project.blogitpro.Model;

/**
 * User record; Firebase maps uid, username, fullname and profileImage through these getters and
 * setters.
 */
public class UserModel {
    /**
     * uid is the value posts carry in postUserId and drafts in uid; the tests write profileImage
     * as an empty string when there is no picture.
     */
    String uid,username,fullname,profileImage;

    public UserModel(String uid, String username, String fullname, String profileImage) {
        this.uid = uid;
        this.username = username;
        this.fullname = fullname;
        this.profileImage = profileImage;
    }

    /**
     * DataSnapshot.getValue mapping needs this no-argument constructor.
     */
    public UserModel() {

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }
}
