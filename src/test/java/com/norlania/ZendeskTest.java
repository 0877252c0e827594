/*
 * Checks what the support dialog sends: send opens it, types into its edit field, clicks the
 * positive button, then drains the main looper so posted work finishes before the recorded sends
 * are joined with "|".
 */
package com.norlania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.Nornetia.Android.Game;
import com.zendesk.ZendeskDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZendeskTest
{
    /** Shows the support dialog and sends msg; answers the ticket sent. */
    static String send(String msg)
    {
        Zendesk.show();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(msg);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return String.join("|", ZendeskDialog.sent);
    }

    @Test
    public void showSendsTicketWithTagsAndChecksum() throws Exception
    {
        Game.launch();
        Zendesk.addTag("vip");
        Zendesk.addTag("sale");
        Zendesk.addPackChecksum("ab12");
        // Each tag comes with a leading space, giving " vip sale". The next send expects an empty
        // tag field but the same checksum, so tags last for one send while the checksum stays.
        assertEquals("help| vip sale|ab12", send("help"));
        assertEquals("again||ab12", send("again"));

        // the game's activity is recreated: the dialog shows over the new one
        android.app.Activity b = Game.launch().get();
        send("after rotation");
        assertSame(b, ShadowAlertDialog.getLatestAlertDialog().getOwnerActivity());
    }
}
