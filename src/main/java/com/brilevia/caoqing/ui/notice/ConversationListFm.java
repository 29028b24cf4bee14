package com.brilevia.caoqing.ui.notice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.ConversationListAdapterEx;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationListFragment;

/**
 * Chats tab: the IM kit's conversation list with the app's adapter. Private, group and
 * discussion chats get a row each; system messages are gathered in one row. The app bar leads to
 * the contacts.
 */
public class ConversationListFm extends Fragment {

    /**
     * Created at class load. recreateInstance swaps in a new fragment, and references taken
     * earlier still point at the old one.
     */
    private static ConversationListFm instance = new ConversationListFm();
    View rootView;

    public static ConversationListFm getInstance() {
        return instance;
    }

    public static void recreateInstance() {
        instance = new ConversationListFm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setIntent makes the item start ContactsAct when selected, so no onOptionsItemSelected
        // handling is needed.
        menu.add(R.string.notice_title_contact).setIntent(new Intent(getActivity(), ContactsAct.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // A view can have only one parent, so the reused root is detached from its previous
            // container before being returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child manager is new each time this fragment is added again, so the list goes in anew.
        if (getChildFragmentManager().findFragmentById(R.id.rong_content) == null) {
            ConversationListFragment listFragment = new ConversationListFragment();
            listFragment.setAdapter(new ConversationListAdapterEx(RongContext.getInstance()));
            listFragment.setUri(Uri.parse("rong://" + getActivity().getPackageName()).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter("private", "false")
                    .appendQueryParameter("group", "false")
                    .appendQueryParameter("discussion", "false")
                    .appendQueryParameter("system", "true")
                    .build());
            getChildFragmentManager().beginTransaction().add(R.id.rong_content, listFragment).commit();
        }
    }
}
