/*
 * A numeric entry capped at LENGTH digits that reports every text change to one listener and marks
 * it complete at full length. Both constructors end in the same setup, and every edit, including
 * clear(), passes through the one watcher.
 */
package apps.qinqinxiong.com.qqxopera.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;

/**
 * Entry for a fixed number of digits. Each change goes to the listener, with success true once
 * all digits are typed. clear() empties the entry; a click selects it and brings the keyboard
 * back, so a rejected entry can be typed over.
 */
public class VerificationView extends AppCompatEditText {
    public interface Listener {
        void onResult(String text, boolean success);
    }

    /**
     * The length filter and the success test both read this value, so changing it moves both; with
     * 4, "123" reports false and "1234" reports true.
     */
    private static final int LENGTH = 4;
    private Listener listener;

    public VerificationView(Context context) {
        this(context, null);
    }

    public VerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set from XML attributes, so the cap always holds and no
        // longer text reaches the watcher.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setGravity(Gravity.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // This also runs for clear(), which reports an empty string with success
                    // false.
                    listener.onResult(s.toString(), s.length() == LENGTH);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void clear() {
        setText("");
    }

    @Override
    public boolean performClick() {
        // The superclass runs the click listener first; focus, selection and the keyboard follow
        // whether or not the click was handled.
        boolean handled = super.performClick();
        requestFocus();
        selectAll();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
        return handled;
    }
}
