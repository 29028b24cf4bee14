/*
 * Activity that takes a camera photo, decodes a QR code from the returned bitmap with ZXing, sends
 * the text to checkTicket and shows the first status and message returned. Tapping tv_scan starts
 * the camera under CAMERA_REQUEST, onActivityResult decodes the image, and checkIn runs the
 * request behind a loading dialog that both callbacks hide.
 */
package com.brilevia.caoqing.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.TicketStatusInfo;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;

/**
 * Checks a ticket in: a photo of its QR code is decoded and the text is sent to checkTicket.
 */
public class QRCodeScan extends BaseActivity {
    private static final int CAMERA_REQUEST = 1;
    /**
     * Shows the result of the ticket check as "status: message".
     */
    TextView tvResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_scan);
        initAppBar(getString(R.string.check_in), R.id.top_toolbar);
        tvResult = (TextView) findViewById(R.id.tv_result);
        findViewById(R.id.tv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled camera and a missing result Intent.
        if (requestCode != CAMERA_REQUEST || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The camera hands back a small bitmap under "data".
        String text = decode((Bitmap) data.getExtras().get("data"));
        if (text == null) {
            showToast(getString(R.string.qr_not_found));
        } else {
            checkIn(text);
        }
    }

    /**
     * Returns the QR code's text, or null when the bitmap holds none.
     */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // getPixels fills ARGB ints row by row with stride width, the layout that
        // RGBLuminanceSource expects; for example, a 160x120 bitmap needs 19200 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // HybridBinarizer turns luminance into black and white and QRCodeReader reads only QR
            // codes; failing to find or read one surfaces as a ReaderException, which becomes
            // null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    public void checkIn(String ticket) {
        showLoadingDialog();
        API.get(this).getRetrofitService().checkTicket(ticket).enqueue(new Callback<List<TicketStatusInfo>>() {
            @Override
            public void onResponse(Response<List<TicketStatusInfo>> response) {
                hideLoadingDialog();
                // A success code with an empty list is treated as an error, and when the list has
                // several entries only the first is shown.
                if (response.isSuccess() && !response.body().isEmpty()) {
                    TicketStatusInfo info = response.body().get(0);
                    tvResult.setText(info.getStatus() + ": " + info.getMessage());
                } else {
                    // Shows the HTTP status code, for example "ErrorCode:404".
                    showToast("ErrorCode:" + response.raw().code());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Network or conversion failure: the dialog is hidden before the Throwable's text
                // is shown, so it does not stay on screen.
                hideLoadingDialog();
                showToast(t.toString());
            }
        });
    }
}
