package com.obrolio.entities;

/**
 * A file together with the id of the row that holds it.
 */
public class MediaAddress {
    private String rowId;
    private FileInfo fileInfo;

    public MediaAddress(String rowId, FileInfo fileInfo) {
        this.rowId = rowId;
        this.fileInfo = fileInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }
}
