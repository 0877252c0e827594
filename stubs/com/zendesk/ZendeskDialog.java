package com.zendesk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stands in for com.zendesk.ZendeskDialog of Zendesk's old support SDK (not served).
 * Builder(context).create() gives the support dialog: a message box with Send and Cancel.
 * Send files a ticket with the message and the tags and pack checksum set last; the last
 * sent ticket is kept in sent.
 */
public class ZendeskDialog {
	private static String tags = "";
	private static String packChecksum = "";

	/** The last sent ticket: message, tags, pack checksum. */
	public static String[] sent;

	public static void setTags(String t) {
		tags = t;
	}

	public static void setPackChecksum(String pc) {
		packChecksum = pc;
	}

	public static AlertDialog.Builder Builder(Context ctx) {
		final EditText message = new EditText(ctx);
		return new AlertDialog.Builder(ctx)
			.setTitle("Support")
			.setView(message)
			.setPositiveButton("Send", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					sent = new String[] { message.getText().toString(), tags, packChecksum };
				}
			})
			.setNegativeButton("Cancel", null);
	}
}
