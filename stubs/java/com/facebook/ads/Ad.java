// Stand-in for an Audience Network ad, as handed back in callbacks.
package com.facebook.ads;

public interface Ad {
}
