/*
 * Every query, whatever its URI, projection or selection, rereads stubs/wizard.properties and
 * returns a single row; an unreadable file yields a null cursor, and insert, update and delete
 * change nothing.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the setup-wizard app's content provider: offers the router of stubs/wizard.properties,
 * its account as Base64 "id:pw". Registered in a Robolectric run with register().
 */
public class WizardProvider extends ContentProvider {
    public static final String AUTHORITY = "kr.co.iptime.iptime_smart_wizard";

    public static void register() {
        org.robolectric.Robolectric.setupContentProvider(WizardProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Properties wizard = new Properties();
        try (FileReader reader = new FileReader("stubs/wizard.properties", StandardCharsets.UTF_8)) {
            wizard.load(reader);
        } catch (IOException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"model", "account", "ddns_addr", "remote_port"});
        String account = Base64.encodeToString(wizard.getProperty("account").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        cursor.addRow(new Object[]{wizard.getProperty("model"), account, wizard.getProperty("ddns_addr"), wizard.getProperty("remote_port")});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
