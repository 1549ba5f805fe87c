// Stand-in for the Fetch2 download library, which no registry serves: only the members this app calls.
package com.tonyodev.fetch2;

public enum Priority {
    HIGH
}
