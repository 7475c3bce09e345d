// Stand-in for the unserved Fetch download library: the networks downloads may use (this stand-in uses any).
package com.tonyodev.fetch2;

public enum NetworkType { ALL }
