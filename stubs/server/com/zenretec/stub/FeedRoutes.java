package com.zenretec.stub;

/** Server stand-in endpoints of the FEED area. */
class FeedRoutes {
    static void register() {
    }
}
