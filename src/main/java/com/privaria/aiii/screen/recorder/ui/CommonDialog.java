package com.privaria.aiii.screen.recorder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import com.dravelor.fort.nite.videogame.videorecorder.R;

/**
 * The app's dialog in the form the live dialogs use: a title given by resource, custom content
 * with its own padding, a positive button of a given colour, and rounded corners.
 */
public class CommonDialog extends ConfirmDialog {

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource here and shows it as the dialog title.
        setDialogTitle(getContext().getString(titleId));
    }

    public void addPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
    }

    /**
     * Finds the button by id, so it works only once the dialog's layout holds that view.
     */
    public void setButtonColor(int color) {
        findViewById(R.id.durec_dialog_positive).setBackgroundColor(color);
    }

    /**
     * Works only once the content view exists; the padding replaces all four sides.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        findViewById(R.id.durec_dialog_content).setPadding(left, top, right, bottom);
    }

    /**
     * Works only once the dialog's content view has a child.
     */
    public void setCornerRadius(float radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(radius);
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackground(background);
        // The window's own background is made transparent. Otherwise its square corners would show
        // around the rounded child.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
