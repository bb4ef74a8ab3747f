package com.nornedex.infomation.user.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A topic read that was reported for a reward, as topics.db keeps it (see ReadRecordManager): one
 * row per topic and day. time is when the read was recorded (ms); status is 0 while the reward is
 * pending and 1 once the server rewarded it.
 */
@Table(name = "read_record")
public class ReadPOJO {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "topicId")
    private String topicId;

    @Column(name = "time")
    private long time;

    @Column(name = "status")
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
