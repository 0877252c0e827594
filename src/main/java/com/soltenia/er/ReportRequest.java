/*
 * Shows a crash report prompt where the user either discards the report or sends it with optional
 * feedback text. Sending copies the launching intent's extras into an intent for the Uploader
 * service. It adds the description only when it is non-empty, and then the stack trace or the
 * minidump path according to the crash type extra. Cancelling by button or back key deletes a
 * native crash's minidump file before the activity finishes.
 */
package com.soltenia.er;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norlania.speedx2.R;

import java.io.File;

public class ReportRequest extends Activity {
    
    private static final String TAG = "ER::ReportRequest";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_report);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               android.util.Log.d(TAG, "User canceled report send");
               cleanup();
               finish();
           }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                android.util.Log.d(TAG, "Sending report");
                String desc;
                EditText edit = (EditText)findViewById(R.id.feedback);
                // An empty field gives an empty string, which is then treated the same as no
                // description.
                if (edit.getText() != null) {
                    desc = edit.getText().toString();
                } else {
                    desc = null;
                }
                final Intent i = new Intent(ReportRequest.this, Uploader.class);
                i.putExtras(getIntent().getExtras());
                if (desc != null && desc.length() > 0) {
                    i.putExtra(Uploader.EXTRA_DESCRIPTION, desc);
                }
                // A missing crash type defaults to -1, which matches neither case and throws, so
                // the launching intent must carry a valid crash code.
                switch (getIntent().getIntExtra(Uploader.EXTRA_CRASH_TYPE, -1)) {
                    case ER.CRASH_JAVA:
                        i.putExtra(Uploader.EXTRA_STACK_TRACE, getIntent().getStringExtra(Uploader.EXTRA_STACK_TRACE));
                        break;
                    case ER.CRASH_NATIVE:
                        i.putExtra(Uploader.EXTRA_MINIDUMP_PATH, getIntent().getStringExtra(Uploader.EXTRA_MINIDUMP_PATH));
                        break;
                    default:
                        throw new RuntimeException("Invalid crash code");
                }
                android.util.Log.d(TAG, "Starting upload service");
                // startService returns null when no matching service is found, and that case is
                // treated as fatal rather than dropping the report silently.
                ComponentName cn = startService(i);
                if (cn == null) {
                    throw new RuntimeException("Unable to start serice");
                }
                android.util.Log.d(TAG, "Uploader started " + cn);
                finish();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        android.util.Log.d(TAG, "User canceled report send (back key)");
        cleanup();
        finish();
    }
    
    private void cleanup() {
        final int crashType = getIntent().getIntExtra(Uploader.EXTRA_CRASH_TYPE, -1);
        // Only a native crash has a file to remove, so Java crashes fall through with nothing to
        // clean up.
        switch (crashType) {
            case ER.CRASH_NATIVE: {
                File minidump = new File(getIntent().getStringExtra(Uploader.EXTRA_MINIDUMP_PATH));
                minidump.delete();
            } break;
        }
    }
}
