package com.zenretec.stub;

/** Server stand-in endpoints of the NEWSUI area. */
class NewsuiRoutes {
    static void register() {
    }
}
