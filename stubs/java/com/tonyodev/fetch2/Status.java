// Stand-in for the unserved Fetch download library: the states a download goes through.
package com.tonyodev.fetch2;

public enum Status { NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED, ADDED }
