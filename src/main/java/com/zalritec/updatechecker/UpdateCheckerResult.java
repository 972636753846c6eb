/*
 * Callbacks for each outcome that StoreTask.onPostExecute can report; returnNetworkError instead
 * comes straight from UpdateChecker.b when the device has no connection.
 */
package com.zalritec.updatechecker;

/**
 * Outcomes of UpdateChecker.b, delivered on the main thread.
 */
public interface UpdateCheckerResult {
    void foundUpdateAndShowIt(String version, String url);

    void foundUpdateAndDontShowIt(String version, String url);

    void returnUpToDate(String version, String url);

    void returnMultipleApksPublished();

    void returnNetworkError();

    void returnAppUnpublished();

    void returnStoreError();
}
