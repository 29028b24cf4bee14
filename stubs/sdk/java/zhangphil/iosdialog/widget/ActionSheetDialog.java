// Stand-in for zhangphil iosdialog ActionSheetDialog: a titled list of items shown with android.app.AlertDialog;
// a click dismisses it and calls the item's listener with the item's 1-based index.
package zhangphil.iosdialog.widget;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
    private final Context mContext;
    private final List<String> mItems = new ArrayList<>();
    private final List<OnSheetItemClickListener> mListeners = new ArrayList<>();
    private String mTitle;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    /**
     * A no-op here, so call order does not matter, whereas the library builds its sheet view in
     * builder() before the setters can be used.
     */
    public ActionSheetDialog builder() {
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    /**
     * The color argument is ignored here, whereas the library colors the item text by it.
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        mItems.add(text);
        mListeners.add(listener);
        return this;
    }

    public void show() {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mContext).setTitle(mTitle)
                .setItems(mItems.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        mListeners.get(which).onClick(which + 1);
                    }
                }).setCancelable(mCancelable).create();
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        dialog.show();
    }

    public enum SheetItemColor {
        Black
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
