package com.obrolio.utils;

public class Dialogs {
    /**
     * Shows the message to the user; with no UI here, on standard error.
     */
    public static void showError(String message, boolean modal, boolean fatal) {
        System.err.println("ERROR: " + message);
    }
}
