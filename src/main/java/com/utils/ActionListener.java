/*
 * Callbacks for pause, resume, remove and retry actions, each keyed by a download id.
 */
package com.utils;

public interface ActionListener {
    void onPauseDownload(int id);

    void onResumeDownload(int id);

    void onRemoveDownload(int id);

    void onRetryDownload(int id);
}
