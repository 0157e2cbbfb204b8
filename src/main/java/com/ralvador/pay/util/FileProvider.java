package com.ralvador.pay.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shares files of this app as content://authority/name/path URIs, the roots given by the
 * provider's meta-data android.support.FILE_PROVIDER_PATHS (files-path, cache-path, external-path,
 * external-files-path, external-cache-path, root-path).
 */
public class FileProvider extends ContentProvider {
    private static final String META_DATA = "android.support.FILE_PROVIDER_PATHS";

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            // Canonicalising resolves symlinks and "..", so the prefix test below compares like
            // with like, since the roots are canonical too.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file);
        }
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : readRoots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            // Appending "/" keeps a root /data/files from claiming /data/files2/a. Of several
            // matching roots the longest wins: with roots / and /data/app/files, a file
            // /data/app/files/x.png goes to the second.
            if ((path.equals(rootPath) || path.startsWith(rootPath + "/"))
                    && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        // relative keeps its leading slash, e.g. root "files" at /data/app/files with file
        // /data/app/files/img/a.png gives "/img/a.png", so the URI path is /files/img/a.png.
        String relative = path.substring(best.getValue().getPath().length());
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + Uri.encode(relative, "/")).build();
    }

    private static Map<String, File> readRoots(Context context, String authority) {
        // LinkedHashMap keeps the XML order; a later entry with the same name replaces the earlier
        // one's root.
        Map<String, File> roots = new LinkedHashMap<>();
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        try (XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), META_DATA)) {
            if (parser == null) {
                throw new IllegalArgumentException("Missing " + META_DATA + " meta-data");
            }
            int type;
            // Every start tag is tried, including the outer element; tags that baseOf does not
            // know are skipped.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = baseOf(context, parser.getName());
                // A null base comes from an unknown tag or from an external directory that is
                // unavailable, and it skips the entry.
                if (base != null) {
                    String sub = parser.getAttributeValue(null, "path");
                    // Without a path attribute, the base directory itself is the root.
                    File root = sub == null ? base : new File(base, sub);
                    roots.put(parser.getAttributeValue(null, "name"), root.getCanonicalFile());
                }
            }
        } catch (Exception e) {
            // This also catches the missing-meta-data exception thrown inside the try, so callers
            // get it as the cause of this one.
            throw new IllegalArgumentException("Failed to parse " + META_DATA, e);
        }
        return roots;
    }

    private static File baseOf(Context context, String tag) {
        switch (tag) {
            case "root-path":
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return android.os.Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }

    private File getFileForUri(Uri uri) throws FileNotFoundException {
        String path = uri.getEncodedPath();
        // The first segment after the leading slash is the root name, e.g. /files/img/a.png gives
        // "files" and the rest "img/a.png".
        int split = path.indexOf('/', 1);
        String name = Uri.decode(path.substring(1, split));
        // The roots are parsed again from the meta-data on every lookup; nothing is cached.
        File root = readRoots(getContext(), uri.getAuthority()).get(name);
        if (root == null) {
            throw new FileNotFoundException("Unable to find configured root for " + uri);
        }
        File file = new File(root, Uri.decode(path.substring(split + 1)));
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new FileNotFoundException("Failed to resolve canonical path for " + file);
        }
        // After canonicalising, a path whose ".." or symlink leaves the root fails this prefix
        // check.
        if (!file.getPath().startsWith(root.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFileForUri(uri);
        } catch (FileNotFoundException e) {
            // An unknown root yields a null cursor; the SecurityException for a path outside its
            // root is not caught.
            return null;
        }
        // Only display name and size are returned, whatever the projection asks for.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // The type comes from the last segment's extension, e.g. a.png gives image/png; a missing
        // or unknown extension falls back to application/octet-stream.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            // Reports the number of files deleted, 1 or 0.
            return getFileForUri(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
