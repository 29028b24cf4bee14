/*
 * Holds one lazily created shared instance whose showEditDialog wraps a fresh EditText in an
 * AlertDialog. Only the positive button reaches the callback, passing the text as typed.
 */
package com.brilevia.caoqing.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Small yes/no dialogs.
 */
public class DialogWithYesOrNoUtils {

    public interface DialogCallBack {
        void executeEvent();

        void executeEditEvent(String editText);

        void updatePassword(String data, String extra);
    }

    private static DialogWithYesOrNoUtils instance;

    public static DialogWithYesOrNoUtils getInstance() {
        // Created on the first call and reused by every later one.
        if (instance == null) {
            instance = new DialogWithYesOrNoUtils();
        }
        return instance;
    }

    /**
     * A dialog with a text field; the confirm button hands the typed text to executeEditEvent.
     */
    public void showEditDialog(Context context, String title, String confirmText, final DialogCallBack callBack) {
        final EditText editText = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when the button is pressed, not when the dialog opens.
                        // The cancel button passes nothing, so executeEditEvent only sees
                        // confirmed text, which may be empty.
                        callBack.executeEditEvent(editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
