package com.zenretec.stub;

/** Server stand-in endpoints of the SUBS area. */
class SubsRoutes {
    static void register() {
    }
}
