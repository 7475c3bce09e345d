package com.cyrozo;

/**
 * isCompleted is true only on the end-of-stream read, when current is reported as 0.
 */
public interface DownloadProgressListener {
    public void update(long current, long total, boolean isCompleted);
}
