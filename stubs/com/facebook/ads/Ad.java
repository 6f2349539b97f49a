// Stand-in for Meta Audience Network's Ad (the real SDK can't be had here): what listeners are told an event is about.
package com.facebook.ads;

public interface Ad {
}
