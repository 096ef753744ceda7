package com.zenretec;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** What the SIGNUP tests share: logging in through the real Login screen, rows of a list, plain GETs. */
final class SignupTests {
    private SignupTests() {
    }

    /** Logs zhangsan (uid 1001, card 510101199001011234) in through ksb.Login. */
    static void login() {
        Login login = Robolectric.buildActivity(Login.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.userpwd)).setText("123456");
        login.findViewById(R.id.loginbt).performClick();
        TestSupport.waitFor(login::isFinishing);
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
        try (InputStream in = new URL(TestSupport.server() + path).openStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
