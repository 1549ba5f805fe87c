// Stand-in for the Fetch2 download library, which no registry serves: only the members this app calls.
// A callback taking one result.
package com.tonyodev.fetch2core;

public interface Func<T> {

    void call(T result);
}
