/*
 * Exercises DeviceModule under Robolectric, obtaining it through DevicePackage as the host would,
 * then checking the files it leaves under the app's storage and the arguments it passes to
 * callbacks. The tests rely on the module calling back before returning, so each assertion reads
 * what the most recent call sent. Success and error values arrive as WritableNativeMap objects,
 * which the helpers unpack into hash maps.
 */
package nl.cyberix.iles.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceModuleTest {

    private ReactApplicationContext context;
    private List<NativeModule> modules;
    private DeviceModule device;
    private Object[] result;
    /**
     * Overwrites result with each invocation and nothing clears it, so a call that never calls
     * back leaves the previous call's arguments in place.
     */
    private final Callback callback = args -> result = args;

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        modules = new DevicePackage().createNativeModules(context);
        // The cast relies on the package listing DeviceModule first, which
        // registersOneModuleNamedDevice also checks.
        device = (DeviceModule) modules.get(0);
    }

    private File file(String path) {
        // Tests that never call init expect documents in the internal files directory, which these
        // paths resolve against.
        return new File(context.getFilesDir(), path);
    }

    private static String read(File file) throws Exception {
        // Decodes with the platform's default charset.
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static Map<String, Object> map(Object value) {
        return ((WritableNativeMap) value).toHashMap();
    }

    /**
     * A file entry must have isFile true and isDirectory false, and a folder the reverse, with
     * fullPath and name matching the File built here.
     */
    private void assertEntry(File file, boolean isFile, Object value) {
        Map<String, Object> entry = map(value);
        assertEquals(file.getPath(), entry.get("fullPath"));
        assertEquals(file.getName(), entry.get("name"));
        assertEquals(!isFile, entry.get("isDirectory"));
        assertEquals(isFile, entry.get("isFile"));
    }

    private void assertNotFound(Object value, String message) {
        Map<String, Object> error = map(value);
        assertEquals("ERROR_FILE_NOT_FOUND", error.get("name"));
        assertEquals(message, error.get("message"));
        // Only the start is compared because the stack lines after the exception's class name
        // depend on where it was thrown.
        assertTrue(((String) error.get("javaStack")).startsWith("java.io.FileNotFoundException"));
    }

    @Test
    public void registersOneModuleNamedDevice() {
        assertEquals(1, modules.size());
        assertEquals("Device", modules.get(0).getName());
    }

    @Test
    public void initChoosesExternalOrInternalStorage() throws Exception {
        // init(true) moves storage to the external files directory and init(false) moves it back,
        // and both switches work on the same module.
        device.init(true);
        device.storeDocumentNoCallback("a.txt", "x");
        assertTrue(new File(context.getExternalFilesDir(null), "a.txt").isFile());

        device.init(false);
        device.storeDocumentNoCallback("b.txt", "x");
        assertTrue(file("b.txt").isFile());
    }

    @Test
    public void storeDocumentReplacesFileAndMakesFolders() throws Exception {
        // The first text is longer, so a write that did not truncate would leave "second" over the
        // start of "a longer first text", giving "seconder first text".
        device.storeDocument("forms/a.json", "a longer first text", callback);
        device.storeDocument("forms/a.json", "second", callback);

        // Success sends one argument, the entry, with no leading null, unlike getFileEntry's
        // (null, entry).
        assertEquals(1, result.length);
        assertEntry(file("forms/a.json"), true, result[0]);
        assertEquals("second", read(file("forms/a.json")));
    }

    @Test
    public void storeDocumentFailureGivesError() throws Exception {
        device.storeDocumentNoCallback("a.txt", "x");
        // a.txt already exists as a file, so the folder a.txt can't be made; the expected callback
        // is (null, error named "ERROR").
        device.storeDocument("a.txt/b.txt", "y", callback);

        assertNull(result[0]);
        assertEquals("ERROR", map(result[1]).get("name"));
    }

    @Test
    public void storeDocumentNoCallbackWritesFile() throws Exception {
        device.storeDocumentNoCallback("a.txt", "text");
        assertEquals("text", read(file("a.txt")));

        // Without a callback, failure shows only as one log line under the tag Device.
        device.storeDocumentNoCallback("a.txt/b.txt", "y");
        assertEquals(1, ShadowLog.getLogsForTag("Device").size());
    }

    @Test
    public void loadDocumentJoinsLines() throws Exception {
        // Both \n and \r\n breaks are dropped and lines are joined with nothing between them, and
        // the trailing newline adds nothing.
        device.storeDocumentNoCallback("a.txt", "one\ntwo\r\nthree\n");
        device.loadDocument("a.txt", callback);
        assertEquals("onetwothree", result[0]);

        device.loadDocument("missing.txt", callback);
        assertNull(result[0]);
        // The message is "No such file " followed by the path exactly as passed.
        assertNotFound(result[1], "No such file missing.txt");
    }

    @Test
    public void getFileEntryGivesEntryOfFileOnly() throws Exception {
        device.storeDocumentNoCallback("forms/a.json", "{}");
        device.getFileEntry("forms/a.json", callback);
        assertNull(result[0]);
        assertEntry(file("forms/a.json"), true, result[1]);

        // A folder is not a file entry; here the error is the only argument, with no leading null.
        device.getFileEntry("forms", callback);
        assertEquals(1, result.length);
        assertNotFound(result[0], "No such file forms");
    }

    @Test
    public void getDeviceModelIsMadeOnceThenRead() throws Exception {
        // The first call writes device.json and calls back with its text; the second must return
        // the same text, so the unique id is read back from the file rather than made anew.
        device.getDeviceModel("device.json", callback);
        String document = (String) result[0];
        JSONObject model = new JSONObject(document);

        // The Name is "Native.", then Build.MODEL, then ".", then the DeviceUniqueId found in the
        // same document.
        assertEquals("Native." + Build.MODEL + "." + model.getString("DeviceUniqueId"), model.getString("Name"));
        assertEquals(Build.VERSION.RELEASE, model.getString("DeviceVersion"));
        assertEquals("Android", model.getString("Platform"));
        assertEquals("Native", model.getString("PlatformType"));
        assertEquals(document, read(file("device.json")));

        device.getDeviceModel("device.json", callback);
        assertEquals(document, result[0]);
    }

    @Test
    public void deleteFileRemovesFileOnly() throws Exception {
        device.storeDocumentNoCallback("forms/a.json", "{}");
        device.deleteFile("forms/a.json", callback);
        assertFalse(file("forms/a.json").exists());
        assertEntry(file("forms/a.json"), true, result[0]);

        // deleteFile refuses a folder, leaving it in place and sending (null, not-found error).
        device.deleteFile("forms", callback);
        assertTrue(file("forms").isDirectory());
        assertNull(result[0]);
        assertNotFound(result[1], "No such file forms");
    }

    @Test
    public void deleteFolderRemovesFolderWithContent() throws Exception {
        // The nested file shows that deleteFolder removes contents as well as the folder.
        device.storeDocumentNoCallback("forms/sub/a.json", "{}");
        device.deleteFolder("forms", callback);
        assertFalse(file("forms").exists());
        assertEntry(file("forms"), false, result[0]);

        device.storeDocumentNoCallback("a.txt", "x");
        // A file given to deleteFolder is left alone and reported as "No such directory".
        device.deleteFolder("a.txt", callback);
        assertTrue(file("a.txt").isFile());
        assertNull(result[0]);
        assertNotFound(result[1], "No such directory a.txt");

        device.deleteFolder("missing", callback);
        assertNotFound(result[1], "No such directory missing");
    }
}
