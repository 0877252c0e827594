/*
 * Sends each report Intent as one multipart HTTP POST, processed one at a time on the
 * IntentService worker thread. Device and app fields go first, then the crash type, project,
 * optional description and log, then a part chosen by crash type. A minidump file is deleted only
 * after a 200 response, and upload failures are logged.
 */
package com.soltenia.er;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class Uploader extends IntentService {
    
    private static final String TAG = "ER::Uploader";

    /**
     * Read once at class load; the er.service_url system property overrides the default.
     */
    private static final
    String SERVICE_URL = System.getProperty("er.service_url", "http://crashlog.example/upload/");

    public static final String EXTRA_CRASH_TYPE = "crash_type";

    public static final String EXTRA_PROJECT_NAME      = "project_name";
    public static final String EXTRA_MINIDUMP_PATH     = "minidump_path";
    public static final String EXTRA_STACK_TRACE       = "stack_trace";
    public static final String EXTRA_LOG               = "log";
    /**
     * ER never sets this extra; when it is present, a "desc" part is added.
     */
    public static final String EXTRA_DESCRIPTION       = "problem_description";

    public Uploader() {
        super("er.uploader");
    }

    @Override protected void onHandleIntent(Intent intent) {
        android.util.Log.d(TAG, "Processing error report upload");
        MultipartEntity content = collectInfo();

        // A missing type is recorded as -1, and the switch below then throws.
        content.addPart("crash_type",      newStringBody(
                String.valueOf(intent.getIntExtra(EXTRA_CRASH_TYPE, -1))));

        content.addPart("project",         newStringBody(
                intent.getStringExtra(EXTRA_PROJECT_NAME)));

        if (intent.hasExtra(EXTRA_DESCRIPTION)) {
            content.addPart("desc", 
                    newStringBody(intent.getStringExtra(EXTRA_DESCRIPTION)));
        }

        if (intent.hasExtra(EXTRA_LOG)) {
            content.addPart("log", new ByteArrayBody(
                    intent.getByteArrayExtra(EXTRA_LOG), "log"));
        }

        // An unknown type throws before any request is made, so nothing is posted and the
        // exception leaves onHandleIntent.
        switch (intent.getIntExtra(EXTRA_CRASH_TYPE, -1)) {
        case ER.CRASH_NATIVE:
            // The file is read when the request is executed, so the path must still exist at that
            // point.
            content.addPart("minidump", new FileBody(
                    new File(intent.getStringExtra(EXTRA_MINIDUMP_PATH))));
            break;

        case ER.CRASH_JAVA:
            content.addPart("stacktrace",
                    newStringBody(intent.getStringExtra(EXTRA_STACK_TRACE)));
            break;
            
        case ER.CRASH_REPORT:
            break;
            
        default:
            throw new RuntimeException("Invalid crash type");
        }
        
        try {
            HttpClient http = new DefaultHttpClient();
            HttpPost post = new HttpPost(SERVICE_URL);
            post.setEntity(content);
            HttpResponse response = http.execute(post);
            // Only status 200 counts as success; any other, for example 500, becomes an
            // IOException with the reason phrase, and the dump stays on disk.
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                android.util.Log.d(TAG, "ER uploaded: "
                        + response.getStatusLine().getStatusCode());
                if (intent.getIntExtra(EXTRA_CRASH_TYPE, -1) == ER.CRASH_NATIVE) {
                    // Deleted only after a successful upload.
                    new File(intent.getStringExtra(EXTRA_MINIDUMP_PATH)).delete();
                }
            } else {
                throw new IOException(response.getStatusLine().getReasonPhrase());
            }
        } catch (IOException ex) {
            android.util.Log.e(TAG, "Unable to upload minidump", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Unlike ER.collectInfo, this also adds fingerprint and serial. If the package is not found,
     * the version fields get the same "-" and "-1" placeholders.
     */
    private MultipartEntity collectInfo() {
        MultipartEntity content = new MultipartEntity();
        content.addPart("sdk_version",   newStringBody(
                String.valueOf(Build.VERSION.SDK_INT)));
        content.addPart("os_version",    newStringBody(
                System.getProperty("os.version")));
        content.addPart("build_type",    newStringBody(Build.TYPE));
        content.addPart("device",        newStringBody(Build.DEVICE));
        content.addPart("device_model",  newStringBody(Build.MODEL));
        content.addPart("abi",           newStringBody(Build.CPU_ABI));
        content.addPart("fingerprint",   newStringBody(Build.FINGERPRINT));
        content.addPart("serial",        newStringBody(Build.SERIAL));
        try {
            content.addPart("app_version",       newStringBody(
                    getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionName));
            content.addPart("app_version_code",  newStringBody(
                    String.valueOf(getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            content.addPart("app_version", newStringBody("-"));
            content.addPart("app_version_code", newStringBody("-1"));
        }
        return content;
    }

    /**
     * Each text part is sent as text/plain encoded in UTF-8.
     */
    private StringBody newStringBody(String str) {
        return StringBody.create(str, "text/plain", Charset.forName("utf-8"));
    }
}
