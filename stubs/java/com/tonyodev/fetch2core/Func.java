// Stand-in for the unserved Fetch download library: a callback that receives one result.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
