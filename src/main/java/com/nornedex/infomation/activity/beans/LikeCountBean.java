package com.nornedex.infomation.activity.beans;

/**
 * What api/comment/like sends: the liker (uid), the comment (cid), the comment's author
 * (targetid, sent as targetUid) and status ("1").
 */
public class LikeCountBean {

    private String uid;
    private String cid;
    private String targetid;
    private String status;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTargetid() {
        return targetid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
