/*
 * Logs the throwable at error level under a fixed tag, with place as the message, when the object
 * is constructed; the object keeps nothing.
 */
package puzzles.bestphotoapps.utils;

import android.util.Log;

/**
 * Reports a caught throwable with the place it came from.
 */
public class ExceptionHandler {

    public ExceptionHandler(Throwable throwable, String place) {
        Log.e("ExceptionHandler", place, throwable);
    }
}
