/*
 * Holds three strings, readUid, currentUid and readId, set by the three-argument constructor or by
 * the empty constructor followed by the setters; each getter returns its field unchanged, with no
 * checks.
 */
package com.melvavik.project.blogitpro.Model;

public class ReadModel {
    String readUid,currentUid,readId;

    public ReadModel(String readUid, String currentUid, String readId) {
        this.readUid = readUid;
        this.currentUid = currentUid;
        this.readId = readId;
    }

    public ReadModel() {

    }

    public String getReadUid() {
        return readUid;
    }

    public void setReadUid(String readUid) {
        this.readUid = readUid;
    }

    public String getCurrentUid() {
        return currentUid;
    }

    public void setCurrentUid(String currentUid) {
        this.currentUid = currentUid;
    }

    public String getReadId() {
        return readId;
    }

    public void setReadId(String readId) {
        this.readId = readId;
    }
}
