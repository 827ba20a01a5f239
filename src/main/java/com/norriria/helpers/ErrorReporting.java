package com.norriria.helpers;

import android.util.Log;

public class ErrorReporting {

    /**
     * Logs the error with where it happened, the customer and any detail.
     */
    public static void reportError(Exception e, String where, String user, String... detail) {
        Log.e("ErrorReporting", where + " (" + user + ") " + String.join(" ", detail), e);
    }
}
