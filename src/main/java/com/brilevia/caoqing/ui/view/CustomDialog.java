/*
 * Dialog whose whole layout is built in code: an e-mail field, a decimal amount field and a row of
 * two equal-width buttons. The buttons only forward clicks to the listener set through
 * setOperationListener. Callers read the typed values through the field getters and close the
 * dialog themselves. Button labels stay empty until setButtonsText is called.
 */
package com.brilevia.caoqing.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.chumi.cq.www.R;

/**
 * Asks for an e-mail address and an amount, with a left and a right button reported to the
 * OnOperationListener. The dialog stays open until the listener dismisses it.
 */
public class CustomDialog extends Dialog {

    public interface OnOperationListener {
        void onLeftClick();

        void onRightClick();
    }

    private EditText etEmail;
    private EditText etMoney;
    private Button btnLeft;
    private Button btnRight;
    private OnOperationListener operationListener;

    public CustomDialog(Context context, boolean cancelable) {
        super(context);
        // With cancelable false, neither Back nor a touch outside closes the dialog, so only the
        // listener can close it.
        setCancelable(cancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in raw pixels, not dp.
        root.setPadding(40, 40, 40, 20);
        etEmail = new EditText(context);
        etEmail.setHint(R.string.support_email_hint);
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etMoney = new EditText(context);
        etMoney.setHint(R.string.support_amount_hint);
        // Number input with the decimal flag accepts digits and a decimal point, e.g. "12.50".
        etMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        LinearLayout buttons = new LinearLayout(context);
        btnLeft = new Button(context);
        btnRight = new Button(context);
        // A width of 0 with weight 1 for each button splits the row evenly between the two.
        buttons.addView(btnLeft, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnRight, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(etEmail);
        root.addView(etMoney);
        root.addView(buttons);
        setContentView(root);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any listener is set does nothing, and the dialog stays open.
                if (operationListener != null) {
                    operationListener.onLeftClick();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationListener != null) {
                    operationListener.onRightClick();
                }
            }
        });
    }

    public void setOperationListener(OnOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setButtonsText(String left, String right) {
        btnLeft.setText(left);
        btnRight.setText(right);
    }

    public EditText getEtEmail() {
        return etEmail;
    }

    public EditText getEtMoney() {
        return etMoney;
    }
}
