/*
 * Shows a full-screen code-entry dialog built around a VerificationView, with an optional title,
 * description and Validator. These are set through showDialog, which must be called instead of
 * show for them to apply. When the view reports a successful entry, the validator (if any)
 * decides. Acceptance clears the input and dismisses the dialog, and rejection calls performClick
 * on the view. A tap on the background dismisses without saving state.
 */
package apps.qinqinxiong.com.qqxopera.ui.mine2;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import apps.qinqinxiong.com.qqxopera.ui.widgets.VerificationView;

import com.qinqinxiong.apps.qqxopera.R;

public class YoungModeFragment extends DialogFragment {
    /**
     * Returns true to accept the entered text; with no validator, every completed entry is
     * accepted.
     */
    public interface Validator {
        boolean validate(String text);
    }

    VerificationView verificationView;
    private String title;
    private String description;
    private Validator validator = null;

    private void onBackgroundClick(View v) {
        dismissAllowingStateLoss();
    }

    /**
     * Unsuccessful results are ignored, so the dialog stays open.
     */
    private void onVerifyResult(String text, boolean success) {
        if (success) {
            boolean validate = true;
            if (null != validator) {
                validate = validator.validate(text);
            }
            if (validate) {
                verificationView.clear();
                dismiss();
            } else {
                verificationView.performClick();
            }
        }
    }

    /**
     * The values are kept in fields only, and onViewCreated reads them once the view exists.
     */
    public void showDialog(FragmentActivity owner, String title, String description, Validator validator) {
        this.title = title;
        this.description = description;
        this.validator = validator;

        show(owner.getSupportFragmentManager(), "");
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.FullScreenDialog) {
            @Override
            public void show() {
                // Window settings run after super.show: a translucent status bar, and layout
                // resizing when the soft keyboard opens.
                super.show();
                Window window = this.getWindow();
                if (null != window) {
                    window.setStatusBarColor(Color.parseColor("#80000000"));
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_young_mode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root view handles taps outside its children and closes the dialog.
        view.setOnClickListener(this::onBackgroundClick);

        // An empty or null text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.title_tv)).setText(title);
        }

        if (!TextUtils.isEmpty(description)) {
            ((TextView) view.findViewById(R.id.desp_tv)).setText(description);
        }

        this.verificationView = view.findViewById(R.id.verificationView);
        verificationView.setListener(this::onVerifyResult);
    }

}
