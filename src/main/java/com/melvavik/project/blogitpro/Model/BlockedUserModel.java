/*
 * Holds three strings, blockedUid, currentUid and blockId, set by the three-argument constructor
 * or by the empty constructor followed by the setters; each getter returns its field unchanged,
 * with no checks.
 */
package com.melvavik.project.blogitpro.Model;

public class BlockedUserModel {
    String blockedUid,currentUid,blockId;

    public BlockedUserModel(String blockedUid, String currentUid, String blockId) {
        this.blockedUid = blockedUid;
        this.currentUid = currentUid;
        this.blockId = blockId;
    }

    public BlockedUserModel() {

    }

    public String getBlockedUid() {
        return blockedUid;
    }

    public void setBlockedUid(String blockedUid) {
        this.blockedUid = blockedUid;
    }

    public String getCurrentUid() {
        return currentUid;
    }

    public void setCurrentUid(String currentUid) {
        this.currentUid = currentUid;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }
}
