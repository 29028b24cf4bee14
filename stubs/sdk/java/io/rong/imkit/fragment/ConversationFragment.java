// Stand-in for RongCloud IMKit 2.x ConversationFragment: the messages of the conversation named by the hosting
// activity's Uri (.../conversation/<type>?targetId=..) over a text field and a send button; in a group, typing
// "@" offers the members the app's IGroupMembersProvider gives.
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private ArrayAdapter<String> mAdapter;
    private EditText mInput;
    private Conversation.ConversationType mType;
    private String mTargetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        mType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ENGLISH));
        mTargetId = uri.getQueryParameter("targetId");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        mInput = new EditText(getActivity());
        mInput.setId(android.R.id.edit);
        bar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // A text field and a send button only; the library's input bar also offers emoji, voice
        // and plugin panels.
        Button send = new Button(getActivity());
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(send);
        root.addView(bar);
        if (mType == Conversation.ConversationType.GROUP) mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@') mention(start + 1);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        // Loads the latest 100 messages only on resume and after a send, so incoming messages
        // appear only then here, where the library's fragment shows them as they arrive.
        RongIMClient.getInstance().getLatestMessages(mType, mTargetId, 100, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                mAdapter.clear();
                for (Message m : messages) mAdapter.insert(text(m), 0);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    private static String text(Message m) {
        MessageContent c = m.getContent();
        if (c instanceof InformationNotificationMessage) return ((InformationNotificationMessage) c).getMessage();
        UserInfo user = c.getUserInfo() != null ? c.getUserInfo() : RongIM.getInstance().getUserInfo(m.getSenderUserId());
        // Each row is plain "name: text" here, where the library draws message bubbles with
        // avatars.
        return (user != null ? user.getName() : m.getSenderUserId()) + ": " + ((TextMessage) c).getContent();
    }

    private void send() {
        String text = mInput.getText().toString();
        if (text.trim().isEmpty()) return;
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mType, TextMessage.obtain(text)), null, null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        mInput.setText("");
                        refresh();
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(getActivity(), errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** Asks the app for the group's members and inserts the picked one's name after the "@" at position at. */
    private void mention(final int at) {
        RongIM.IGroupMembersProvider provider = RongIM.getInstance().getGroupMembersProvider();
        if (provider == null) return;
        provider.getGroupMembers(mTargetId, new RongIM.IGroupMemberCallback() {
            @Override
            public void onGetGroupMembersResult(List<UserInfo> members) {
                final String[] names = new String[members.size()];
                for (int i = 0; i < names.length; i++) names[i] = members.get(i).getName();
                new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mInput.getText().insert(Math.min(at, mInput.length()), names[which] + " ");
                    }
                }).show();
            }
        });
    }
}
