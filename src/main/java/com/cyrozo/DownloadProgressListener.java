package com.cyrozo;

/**
 * current is the number of bytes read so far; isCompleted is true only on the end-of-stream read.
 */
public interface DownloadProgressListener {
    public void update(long current, long total, boolean isCompleted);
}
