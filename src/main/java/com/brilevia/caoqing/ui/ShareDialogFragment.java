/*
 * Shows a share dialog for one link, with every value taken from the fragment arguments. The
 * "wechat" flag decides whether the chat and moments buttons are wired or hidden. Those two
 * buttons build a WeChat webpage message from "shareurl", "title", "content" and "id" and send it
 * through the IWXAPI given to setApi, so setApi has to run before either can be tapped. The "more"
 * button puts the title and link in a plain-text send intent for the system chooser. Every button
 * except cancel closes the dialog after its hand-off.
 */
package com.brilevia.caoqing.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.chumi.cq.www.R;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Shares the "shareurl" link to a WeChat chat or to moments when "wechat" is set, or through the
 * system share sheet.
 */
public class ShareDialogFragment extends DialogFragment {
    /**
     * Held only in this field and not in the arguments, so it is set through setApi and not from
     * the Bundle.
     */
    private IWXAPI api;

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        // getArguments() must be non-null here; a missing "wechat" key reads as false, which hides
        // both WeChat buttons.
        if (getArguments().getBoolean("wechat")) {
            view.findViewById(R.id.tv_wechat).setOnClickListener(v -> sendToWeChat(SendMessageToWX.Req.WXSceneSession));
            view.findViewById(R.id.tv_moments).setOnClickListener(v -> sendToWeChat(SendMessageToWX.Req.WXSceneTimeline));
        } else {
            view.findViewById(R.id.tv_wechat).setVisibility(View.GONE);
            view.findViewById(R.id.tv_moments).setVisibility(View.GONE);
        }
        view.findViewById(R.id.tv_more).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getArguments().getString("title"));
            intent.putExtra(Intent.EXTRA_TEXT, getArguments().getString("shareurl"));
            startActivity(Intent.createChooser(intent, getString(R.string.share_more)));
            dismiss();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    private void sendToWeChat(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getArguments().getString("shareurl");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getArguments().getString("title");
        msg.description = getArguments().getString("content");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // WeChat returns this transaction string with its reply; an id of "42" gives "webpage42",
        // and a missing id gives "webpagenull".
        req.transaction = "webpage" + getArguments().getString("id");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
        // Closes right after the request is handed to WeChat, whatever WeChat later reports.
        dismiss();
    }
}
