package com.zenretec.stub;

/** Server stand-in endpoints of the FORUM area. */
class ForumRoutes {
    static void register() {
    }
}
