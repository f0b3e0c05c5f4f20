/*
 * Media column value: a list of file addresses, each pairing a row id with a FileInfo; empty by
 * default.
 */
package com.obrolio.entities.datatypes;

import com.obrolio.entities.MediaAddress;

import java.util.ArrayList;
import java.util.List;

public class DtMedia {
    private List<MediaAddress> mediaAddress = new ArrayList<>();

    public List<MediaAddress> getMediaAddress() {
        return mediaAddress;
    }

    public void setMediaAddress(List<MediaAddress> mediaAddress) {
        this.mediaAddress = mediaAddress;
    }
}
