/*
 * Holds a dialog made of a title, a content frame and a two-button bar, all looked up by id in one
 * inflated layout. ConfirmDialogBuilder stores settings in fields and copies them onto a fresh
 * ConfirmDialog in create(Context); build(), create() and show() all go through it. Setting a
 * button also makes its bar visible. Clicking a button runs its listener and then dismisses the
 * dialog. The window helpers treat 0 as "leave this attribute unchanged".
 */
package com.privaria.aiii.screen.recorder.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;

/**
 * The app's dialog: a title, custom content and up to two buttons, each hidden until it is set.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context, R.style.DurecTheme_CustomDialog);
        // Every setter below finds its view in this layout, so each id it uses must exist there;
        // an id that is missing gives null and the setter throws NullPointerException.
        setContentView(R.layout.durec_confirm_dialog);
    }

    public void setDialogTitle(String title) {
        TextView view = findViewById(R.id.durec_dialog_title);
        view.setText(title);
        // Null or "" hides the title, so a builder that never got a title passes null here and the
        // title row is GONE.
        view.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTitleText(String title) {
        setDialogTitle(title);
    }

    public void setTitleVisible(boolean visible) {
        // Only the visibility changes and the text is kept; a later setDialogTitle sets visibility
        // again from its own text.
        findViewById(R.id.durec_dialog_title).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Hides or shows the button bar; setting a button shows it again. */
    public void setButtonsVisible(boolean visible) {
        findViewById(R.id.durec_dialog_buttons).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCustomView(View content) {
        FrameLayout frame = findViewById(R.id.durec_dialog_content);
        // Clearing first makes repeated calls replace the content rather than stack it. addView
        // throws if the view already has a parent, which is why the builder detaches it first.
        frame.removeAllViews();
        frame.addView(content);
    }

    /** A button that runs the listener, if any, and then closes the dialog. */
    private void setButton(int viewId, int textId, final DialogInterface.OnClickListener listener, final int which) {
        TextView button = findViewById(viewId);
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        // The bar is shown too, so a button appears even after setButtonsVisible(false).
        findViewById(R.id.durec_dialog_buttons).setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both
                // buttons and tell them apart.
                listener.onClick(this, which);
            }
            // The dialog closes after the listener returns, and it closes even when the listener
            // is null, so the listener still sees the dialog showing.
            dismiss();
        });
    }

    /**
     * textId is a string resource id; the builder treats 0 as "no button" and never calls this
     * with it.
     */
    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(R.id.durec_dialog_positive, textId, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(R.id.durec_dialog_negative, textId, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    private void setWindowAttributes(int width, int height, int gravity) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Zero means "keep the current value", so none of these values can be set to 0 here. For
        // example, setDialogHeight(400) calls this with (0, 400, 0), which changes the height and
        // leaves width and gravity as they were.
        if (width != 0) {
            params.width = width;
        }
        if (height != 0) {
            params.height = height;
        }
        if (gravity != 0) {
            params.gravity = gravity;
        }
        // The attributes are edited on the object that getAttributes() returned, and this call
        // applies them to the window.
        getWindow().setAttributes(params);
    }

    public void setDialogWidth(int width) {
        setWindowAttributes(width, 0, 0);
    }

    public void setDialogHeight(int height) {
        setWindowAttributes(0, height, 0);
    }

    public void setDialogGravity(int gravity) {
        setWindowAttributes(0, 0, gravity);
    }

    public void setDialogAnimation(int styleId) {
        // styleId names a style that holds window enter and exit animations.
        getWindow().setWindowAnimations(styleId);
    }

    /** Collects a dialog's parts; create() builds it for the context that will show it. */
    public static class ConfirmDialogBuilder {
        private final Context context;
        private String title;
        private View view;
        /**
         * Starts true, so a dialog can be cancelled unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        /**
         * Boxed so that null can mean "never set"; create() then leaves the dialog's own default
         * in place.
         */
        private Boolean canceledOnTouchOutside;
        /**
         * A text id of 0 means no button of that kind is added in create().
         */
        private int positiveText;
        private int negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * Zero leaves the window width at what the theme and layout give.
         */
        private int width;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public ConfirmDialogBuilder setTitle(int titleId) {
            // The string is resolved at once with the builder's context, not with the one later
            // given to create().
            return setTitle(context.getString(titleId));
        }

        public ConfirmDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /** Builds the dialog for the builder's context. */
        public ConfirmDialog build() {
            return create(context);
        }

        public ConfirmDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ConfirmDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public ConfirmDialogBuilder setCustomView(View view) {
            return setView(view);
        }

        public ConfirmDialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public ConfirmDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = textId;
            this.positiveListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = textId;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from the same stored fields, so the same content view and
         * listeners are shared. The context passed here may differ from the builder's own.
         */
        public ConfirmDialog create(Context context) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setDialogTitle(title);
            if (view != null) {
                // The view may still sit in another parent, for example a dialog from an earlier
                // create() call; it is moved to this dialog so that addView does not throw.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                dialog.setCustomView(view);
            }
            dialog.setCancelable(cancelable);
            if (canceledOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            if (positiveText != 0) {
                dialog.setPositiveButton(positiveText, positiveListener);
            }
            if (negativeText != 0) {
                dialog.setNegativeButton(negativeText, negativeListener);
            }
            if (width != 0) {
                dialog.setDialogWidth(width);
            }
            // Both listeners are set even when null, so an unset one leaves the dialog with no
            // listener.
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        public ConfirmDialog create() {
            return create(context);
        }

        public ConfirmDialog show() {
            // The new dialog is shown right away and returned so the caller can dismiss it later.
            ConfirmDialog dialog = create(context);
            dialog.show();
            return dialog;
        }
    }
}
