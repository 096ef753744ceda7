package com.zenretec;

import android.view.View;
import android.widget.ListView;

import com.zenretec.ksb.Login;

import java.util.ArrayList;
import java.util.List;

/** What the sign-up tests share: logging in through the real Login screen, rows of a list, plain GETs. */
final class SignupTests {
    private SignupTests() {
    }

    /** Logs zhangsan (uid 1001, card 510101199001011234) in through ksb.Login. */
    static void login() {
        TestSupport.waitFor(TestSupport.logIn(Login.class, "zhangsan", "123456")::isFinishing);
    }

    /** The texts of each row the list's adapter makes. */
    static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        if (lv.getAdapter() == null) return out;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(String.join("|", TestSupport.texts(row)));
        }
        return out;
    }

    /** A GET on the server stand-in, answered as text. */
    static String get(String path) throws Exception {
        return TestSupport.get(TestSupport.server() + path);
    }
}
