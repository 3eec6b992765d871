/*
 * Stand-in for the device's media library (the "media" content provider), which Robolectric does
 * not have. It is not in the manifest: tests and the start register it with Robolectric and add
 * the songs it answers with. A query on MediaStore.Audio.Media.EXTERNAL_CONTENT_URI lists them
 * (_id, title, artist); the song's content URI (that URI with the id appended) opens its file.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaLibraryProvider extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};
    private final Map<Long, Object[]> rows = new LinkedHashMap<>();
    private final Map<Long, File> files = new LinkedHashMap<>();

    public void addSong(long id, String title, String artist, File file) {
        rows.put(id, new Object[]{id, title, artist});
        files.put(id, file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored, unlike the media provider, which
        // applies them: every song comes back with all three columns.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            for (Object[] row : rows.values())
                cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(ContentUris.parseId(uri));
        if (file == null)
            throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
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
