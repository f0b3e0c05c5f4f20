/*
 * Prefix of every view name; ensureView indexes a view only when its name is this prefix plus the
 * table id and "_".
 */
package com.obrolio.utils;

public class Constants {
    public static final String VIEW_PREFIX = "AgViews/";
}
