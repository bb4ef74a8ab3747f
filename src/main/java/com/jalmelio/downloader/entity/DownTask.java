/*
 * Pairs an entity with the callback that hears about it. DownloadQueue finds and removes tasks by
 * entity id, so its lookups skip a task without an entity.
 */
package com.jalmelio.downloader.entity;

import com.jalmelio.downloader.Callback;
import com.jalmelio.downloader.FileEntity;

/**
 * One queued download: the entity and the callback that hears about it.
 */
public class DownTask {

    private FileEntity entity;

    private Callback callback;

    public FileEntity getEntity() {
        return entity;
    }

    public void setEntity(FileEntity entity) {
        this.entity = entity;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        // Without an entity, both id and state print as null.
        return "DownTask{id=" + (entity == null ? null : entity.id)
                + ", state=" + (entity == null ? null : entity.fileState) + "}";
    }
}
