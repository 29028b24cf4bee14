// Stand-in for zhangphil iosdialog AlertDialog: a title, a message and two buttons, shown with android.app.AlertDialog.
package zhangphil.iosdialog.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {
    private final android.app.AlertDialog.Builder mBuilder;

    public AlertDialog(Context context) {
        mBuilder = new android.app.AlertDialog.Builder(context);
    }

    /**
     * A no-op here, whereas the library builds its dialog view in builder().
     */
    public AlertDialog builder() {
        return this;
    }

    public AlertDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mBuilder.setMessage(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        mBuilder.setPositiveButton(text, click(listener));
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        mBuilder.setNegativeButton(text, click(listener));
        return this;
    }

    public void show() {
        mBuilder.show();
    }

    private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener gets the platform dialog's button rather than a view from the
                // library's own layout.
                listener.onClick(((android.app.AlertDialog) dialog).getButton(which));
            }
        };
    }
}
