/*
 * Configures an EditText as a single-line field with a Done action key; no editor action listener
 * is set here, so the key keeps its default handling.
 */
package apps.qinqinxiong.com.qqxopera.utils;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Sets up the search screens' keyword field.
 */
public class InputHelper {

    /**
     * One keyword is one line; the keyboard's action key closes the keyboard, and the search
     * button starts the search.
     */
    public static void setupInputField(EditText field) {
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
}
