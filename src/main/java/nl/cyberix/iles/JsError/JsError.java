/*
 * Builds error maps for JavaScript from Java exceptions, each carrying a name code, the exception
 * message and the Java stack trace as text.
 */
package nl.cyberix.iles.JsError;

import android.util.Log;

import com.facebook.react.bridge.WritableNativeMap;

public class JsError {

    public static WritableNativeMap create(Exception ex) {

        WritableNativeMap js = new WritableNativeMap();

        js.putString("name", "ERROR");
        js.putString("message", ex.getMessage());
        js.putString("javaStack", Log.getStackTraceString(ex));

        return js;
    }

    public static WritableNativeMap createFileNotFound(Exception ex) {

        WritableNativeMap js = create(ex);
        // Overwrites the generic name so JavaScript can tell missing files apart.
        js.putString("name", "ERROR_FILE_NOT_FOUND");

        return js;
    }

}
