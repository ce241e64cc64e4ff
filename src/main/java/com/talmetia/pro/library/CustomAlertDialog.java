/*
 * Collects the title, message, up to two button texts with listeners, colour and cancelability in
 * a builder. show() passes these to a platform AlertDialog.Builder, adding the buttons without
 * platform listeners. Once the dialog is showing, bindButton colours each button and replaces its
 * click handler with one that calls the caller's listener and then dismisses.
 */
package com.talmetia.pro.library;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.talmetia.pro.R;

/**
 * The app's dialog, built on the platform AlertDialog. Each button runs its listener, if any,
 * and then closes the dialog. Buttons are drawn in the primary colour, colorPrimary by default.
 */
public class CustomAlertDialog {

    public static class Builder {
        private final Context context;
        private String title, message, positiveText, negativeText;
        private View.OnClickListener positiveListener, negativeListener;
        /**
         * Resolved from colorPrimary in the constructor, so a context is needed up front.
         * setPrimaryColor takes a resolved colour int, not a resource id.
         */
        private int primaryColor;
        /**
         * When true, the back button closes the dialog without calling either listener.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
            this.primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null text leaves the positive button out. The listener may be null, in which case a
         * click only dismisses.
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPrimaryColor(int color) {
            this.primaryColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable);
            // کلیک‌ها بعد از نمایش روی خود دکمه‌ها گذاشته می‌شوند تا listener ویوی دکمه را بگیرد
            if (positiveText != null) builder.setPositiveButton(positiveText, null);
            if (negativeText != null) builder.setNegativeButton(negativeText, null);
            // The buttons are fetched only after builder.show(), because getButton returns them
            // only once the dialog has been created.
            AlertDialog dialog = builder.show();
            bindButton(dialog, dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveListener);
            bindButton(dialog, dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeListener);
            return dialog;
        }

        private void bindButton(AlertDialog dialog, Button button, View.OnClickListener listener) {
            button.setTextColor(primaryColor);
            // The caller's listener runs first and receives the button view, then the dialog
            // closes, so a listener cannot keep the dialog open.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            });
        }
    }
}
