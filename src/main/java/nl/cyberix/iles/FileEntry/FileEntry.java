/*
 * Converts a File into a bridge map holding its path, its name and its file and directory flags,
 * all read from the file system at call time.
 */
package nl.cyberix.iles.FileEntry;

import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;

public class FileEntry {

    public static WritableNativeMap create(File file) {

        WritableNativeMap entryInfo = new WritableNativeMap();

        entryInfo.putString("fullPath", file.getPath());
        entryInfo.putString("name", file.getName());
        entryInfo.putBoolean("isDirectory", file.isDirectory());
        entryInfo.putBoolean("isFile", file.isFile());

        return entryInfo;
    }
}
