// Stand-in for the unserved Fetch download library: why a request or download failed.
package com.tonyodev.fetch2;

public enum Error {
    UNKNOWN, // the transfer broke off after all retries, or the url was unusable
    REQUEST_NOT_SUCCESSFUL, // the server answered with a status other than 2xx
    REQUEST_ALREADY_EXIST, // the same url and file are still queued or downloading
    FILE_NOT_CREATED // the target file could not be opened for writing
}
