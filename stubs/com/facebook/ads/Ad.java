// Stand-in for the Facebook Audience Network SDK, which no registry serves: only the members this app calls.
// Something that was loaded (or failed to load) as an ad.
package com.facebook.ads;

public interface Ad {
}
