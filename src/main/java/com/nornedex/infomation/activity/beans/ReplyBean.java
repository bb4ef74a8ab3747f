package com.nornedex.infomation.activity.beans;

/**
 * What api/comment/add sends: the author (uid), the moment (cid), the text, the uploaded image id
 * (img, "" for none) and, for a reply, the comment (targetCid) and user (targetUid) it answers.
 * type 0 is a comment on the moment, 1 a reply to a comment, 2 a reply to a reply.
 */
public class ReplyBean {

    private String uid;
    private String cid;
    private String content;
    private String img;
    private String targetUid;
    private String targetCid;
    private int type;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }

    public String getTargetCid() {
        return targetCid;
    }

    public void setTargetCid(String targetCid) {
        this.targetCid = targetCid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
