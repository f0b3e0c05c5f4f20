/*
 * A stored file's id and its thumbnail's id; only the thumbnail id has a setter.
 */
package com.obrolio.entities;

public class FileInfo {
    private String id;
    private String thumbnailId;

    public String getId() {
        return id;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(String thumbnailId) {
        this.thumbnailId = thumbnailId;
    }
}
