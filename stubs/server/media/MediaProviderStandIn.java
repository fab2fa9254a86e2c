/*
 * Stand-in for the system media provider (authority "media"), which Robolectric lacks: it answers only the scan that
 * MediaStore.scanFile asks for when a camera intent carries a file Uri, with the file's own Uri (a device answers with
 * a content Uri for the same file).
 */
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaProviderStandIn extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Both method and extras are ignored, so every call answers with a file Uri for arg,
        // unlike the real provider, which acts on the method name.
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
