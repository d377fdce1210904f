/*
 * Exposes file storage to React Native JavaScript under the module name Device. Each path from
 * JavaScript is resolved under either the app's internal files directory or its app-specific
 * external files directory, chosen by the flag set through init; until init is called the internal
 * directory is used. Bridge methods wrap private helpers that resolve, check, read, write or
 * recursively delete files. They then report through the callback either a result or an error map
 * built by JsError, with not-found failures tagged separately.
 */
package nl.cyberix.iles.Device;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import nl.cyberix.iles.FileEntry.FileEntry;
import nl.cyberix.iles.JsError.JsError;

public class DeviceModule extends ReactContextBaseJavaModule {

    /**
     * Selects the storage root in resolvePath; it starts false, so paths resolve under the
     * internal files directory until init(true) is called.
     */
    private boolean externalStorage;

    //
    // Init
    //

    public DeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Device";
    }

    /**
     * Joins root and path by plain string concatenation with a slash, so "forms/a.json" becomes
     * "<filesDir>/forms/a.json".
     */
    private String resolvePath(String path) {
        if (this.externalStorage)
            return getReactApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/" + path;
        else
            return getReactApplicationContext().getFilesDir().getAbsolutePath() + "/" + path;
    }

    private File getFile(String filename) throws FileNotFoundException {

        File file = new File(resolvePath(filename));

        // Rejects directories as well as missing paths, so callers of getFile only act on regular
        // files; the thrown exception is what the bridge methods map to the not-found error.
        if (!file.exists() || !file.isFile()) {
            throw new FileNotFoundException("No such file " + filename);
        }

        return file;
    }

    private File getDirectory(String directory) throws FileNotFoundException {

        File file = new File(resolvePath(directory));

        if (!file.exists() || !file.isDirectory()) {
            throw new FileNotFoundException("No such directory " + directory);
        }

        return file;
    }

    /**
     * Depth-first: children are removed before their parent, because a directory must be empty
     * before File.delete can remove it.
     */
    private void delete(File file) {

        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delete(child);
            }
        }

        file.delete();
    }

    private File storeDocumentInternal(String filename, String value) throws IOException {

        File file = new File(resolvePath(filename));

        // Creates any missing parent directories so a nested name like "a/b/c.txt" can be written
        // in one call; an existing file is truncated and overwritten.
        file.getParentFile().mkdirs();

        FileOutputStream fos = new FileOutputStream(file);

        // The finally closes the stream even when the write throws, and the exception still
        // propagates to the caller.
        try {
            fos.write(value.getBytes());
        } finally {
            fos.close();
        }

        return file;
    }

    private String loadDocumentInternal(String formFile) throws IOException {

        File file = getFile(formFile);

        FileInputStream fis = new FileInputStream(file);

        BufferedReader in = new BufferedReader(new InputStreamReader(fis));

        String inputLine;

        StringBuilder out = new StringBuilder();

        // readLine strips line terminators and they are not re-added, so a file holding "a\nb"
        // loads as "ab".
        while ((inputLine = in.readLine()) != null) {
            out.append(inputLine);
        }

        in.close();
        fis.close();

        return out.toString();
    }

    //
    // JS interface
    //

    @ReactMethod
    public void init(boolean withExternalStorage) {
        // Every later call reads this flag at call time, so changing it points the same names at a
        // different root.
        this.externalStorage = withExternalStorage;
    }

    @ReactMethod
    public void getFileEntry(String path, Callback success) {

        try {
            File file = getFile(path);
            WritableNativeMap info = FileEntry.create(file);
            // On success the callback gets null followed by the entry map; on failure it gets the
            // error map alone.
            success.invoke(null, info);
        }
        catch (FileNotFoundException ex) {
            success.invoke(JsError.createFileNotFound(ex));
        }
        catch (Exception ex) {
            success.invoke(JsError.create(ex));
        }
    }

    @ReactMethod
    public void storeDocument(String filename, String value, Callback callback) {

        try {
            File file = storeDocumentInternal(filename, value);

            WritableNativeMap entryInfo = FileEntry.create(file);

            // Success passes the entry map as the only argument; failure passes null followed by
            // the error map.
            callback.invoke(entryInfo);
        }
        catch (Exception ex) {
            callback.invoke(null, JsError.create(ex));
        }
    }

    @ReactMethod
    public void storeDocumentNoCallback(String filename, String value) {

        try {
            storeDocumentInternal(filename, value);
        }
        catch (Exception ex) {
            // With no callback to report to, the failure is logged rather than thrown on the
            // native modules thread, where it would crash the app.
            Log.e(getName(), "Could not store " + filename, ex);
        }
    }

    @ReactMethod
    public void loadDocument(String formFile, Callback callback) {

        try {

            String document = loadDocumentInternal(formFile);

            // Success passes the text as the first argument; failures pass null first and the
            // error map second, with missing files tagged ERROR_FILE_NOT_FOUND.
            callback.invoke(document);
        }
        catch (FileNotFoundException ex) {
            callback.invoke(null, JsError.createFileNotFound(ex));
        }
        catch (Exception ex)  {
            callback.invoke(null, JsError.create(ex));
        }
    }

    /**
     * Returns the stored device description, creating and persisting it on first use so later
     * calls get the same UUID while the file remains. Any failure, including a missing file, is
     * reported with the generic ERROR name.
     */
    @ReactMethod
    public void getDeviceModel(String filename, Callback callback) {

        try {
            File file = new File(resolvePath(filename));

            boolean exists = file.exists() && file.isFile();

            if (exists) {

                String document = loadDocumentInternal(filename);

                callback.invoke(document);
            }
            else {
                String document = DeviceModel.create();

                storeDocumentInternal(filename, document);

                callback.invoke(document);
            }
        }
        catch (Exception ex) {
            callback.invoke(null, JsError.create(ex));
        }
    }

    @ReactMethod
    public void deleteFile(String filename, Callback callback) {

        try {
            File file = getFile(filename);

            // The entry map is built before deletion because afterwards isFile and isDirectory
            // would both read false.
            WritableNativeMap entryInfo = FileEntry.create(file);

            delete(file);

            callback.invoke(entryInfo);
        }
        catch (FileNotFoundException ex) {
            callback.invoke(null, JsError.createFileNotFound(ex));
        }
        catch (Exception ex) {
            callback.invoke(null, JsError.create(ex));
        }
    }

    @ReactMethod
    public void deleteFolder(String folder, Callback callback) {

        try {
            // Requires an existing directory, which delete then removes along with everything
            // beneath it.
            File file = getDirectory(folder);

            WritableNativeMap entryInfo = FileEntry.create(file);

            delete(file);

            callback.invoke(entryInfo);
        }
        catch (FileNotFoundException ex) {
            callback.invoke(null, JsError.createFileNotFound(ex));
        }
        catch (Exception ex) {
            callback.invoke(null, JsError.create(ex));
        }
    }
}
