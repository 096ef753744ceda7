package com.zenretec.stub;

/** Server stand-in endpoints of the ACCOUNT area. */
class AccountRoutes {
    static void register() {
    }
}
