/*
 * Wraps an AlertDialog.Builder: the setters change the builder, and show builds and displays a
 * dialog from the builder's current state. Changes made after show therefore only appear on the
 * next show. The left button is the builder's positive button and the right one its negative
 * button; where they appear on screen is up to the platform.
 */
package wind.pbcopinion.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A confirm dialog with a title, a message, an optional content view and two buttons.
 */
public final class UIAlertView {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public UIAlertView(Context context, String title, String message, View contentView) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(contentView);
    }

    public final void setTitle(String title) {
        builder.setTitle(title);
    }

    public final void setMessage(String message) {
        builder.setMessage(message);
    }

    public final void setCancel(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public final void setLeftButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public final void setRightButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public final void show() {
        // Keeps the most recently shown dialog so that isShowing can check it.
        dialog = builder.show();
    }

    public final boolean isShowing() {
        // False before the first show.
        return dialog != null && dialog.isShowing();
    }
}
