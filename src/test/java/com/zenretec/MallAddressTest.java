/*
 * Exercises the mall address book against the server the tests log in to. AddressList starts
 * AddPlace for a new or an existing address, and each save or delete is confirmed by calling
 * exam/Address with the same login cookie. The test pauses and resumes AddressList's controller
 * before reading its list again, so the rows reflect the server after each change. The second test
 * uses only the area picker dialog.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.AddressList;
import com.zenretec.member.AddPlace;
import com.zenretec.tool.LmqTools;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** AddressList lists the user's addresses; AddPlace adds, edits and deletes one. */
@RunWith(KsbTestRunner.class)
public class MallAddressTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void addressIsAddedListedEditedAndDeleted() {
        // The cookie from login is reused to query the server directly, separately from the
        // screens.
        String cookie = MallTestSupport.login();
        ActivityController<AddressList> c = Robolectric.buildActivity(AddressList.class).setup();
        AddressList list = c.get();
        list.findViewById(R.id.addaddress).performClick();
        AddPlace add = MallTestSupport.start(MallTestSupport.next(list));
        ((EditText) add.findViewById(R.id.address_name)).setText("李四");
        ((EditText) add.findViewById(R.id.address_phoneno)).setText("13912345678");
        ((EditText) add.findViewById(R.id.address_xiangxi)).setText("人民南路1号");
        ((EditText) add.findViewById(R.id.address_youbian)).setText("610000");
        add.findViewById(R.id.address_diqu).performClick();
        // Accepting the picker without turning a wheel gives province and city joined, 四川省
        // followed by 成都市.
        MallTestSupport.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals("四川省成都市", ((TextView) add.findViewById(R.id.address_diqu)).getText().toString());
        add.findViewById(R.id.submit).performClick();
        // Submit finishes AddPlace once the save is done. The server copy keeps the city in its
        // own shi field.
        TestSupport.waitFor(add::isFinishing);
        JSONObject saved = MallTestSupport.call("exam/Address", cookie).getJSONArray("data").getJSONObject(0);
        assertEquals("成都市", saved.getString("shi"));

        // Pausing and resuming the list makes it show the new address before any row is read.
        c.pause().resume();
        ListView lv = list.findViewById(R.id.list);
        MallTestSupport.row(lv, 0);
        assertTrue(TestSupport.texts(lv).toString(), TestSupport.texts(lv).toString().contains("李四"));
        MallTestSupport.row(lv, 0).findViewById(R.id.item_defaultaddress).performClick(); // made the default, then edited
        MallTestSupport.tapRow(lv, 0);
        // The edit intent is kept, because the delete step below opens a fresh AddPlace from the
        // same intent.
        Intent editIntent = MallTestSupport.next(list);
        AddPlace edit = MallTestSupport.start(editIntent);
        ((EditText) edit.findViewById(R.id.address_xiangxi)).setText("春熙路2号");
        edit.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("春熙路2号", MallTestSupport.call("exam/Address", cookie).getJSONArray("data").getJSONObject(0).getString("addr"));
        c.pause().resume();
        TestSupport.waitFor(() -> TestSupport.texts(lv).toString().contains("春熙路2号"));
        assertEquals("春熙路2号", LmqTools.getUserDefaultAddress(list).get("addr")); // what the order form sends

        AddPlace del = MallTestSupport.start(editIntent);
        del.findViewById(R.id.delete).performClick();
        AlertDialog confirm = MallTestSupport.alert();
        // Delete asks for confirmation first. Only the dialog's positive button removes the
        // address, after which the server list is empty.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(del::isFinishing);
        assertTrue(MallTestSupport.call("exam/Address", cookie).getJSONArray("data").isEmpty());
    }

    @Test
    public void aProvinceWithoutCitiesIsPickedAsTheAreaAlone() {
        AddPlace add = Robolectric.buildActivity(AddPlace.class).setup().get();
        add.findViewById(R.id.address_diqu).performClick();
        AlertDialog picker = MallTestSupport.alert();
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(2); // 香港特别行政区, which has no cities
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        // For a province without cities, the area text is the province name alone, with no city
        // appended.
        assertEquals("香港特别行政区", ((TextView) add.findViewById(R.id.address_diqu)).getText().toString());
    }
}
