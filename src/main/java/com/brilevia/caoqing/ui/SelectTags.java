/*
 * Lets the user choose interests from a list of preset tags and add their own, then sends them
 * with setTags. The list shows Chinese or English tags depending on the language preference, but
 * each row click rebuilds listSelect from the checked rows using the English names. Both the menu
 * item and the tv_ok button add the '@'-separated tags typed by hand, join everything with commas,
 * and close the screen on a successful response. When nothing is chosen or typed, both close the
 * screen without sending anything.
 */
package com.brilevia.caoqing.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.CreateSelectTagsAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class SelectTags extends BaseActivity {

    /**
     * English names of the checked rows, rebuilt on every row click; tags typed by hand are
     * appended to it at submit time.
     */
    private List<String> listSelect = new ArrayList<String>();
    EditText etNewTags;
    /**
     * Becomes true on the first menu submission and is never reset, so the menu item submits at
     * most once per screen instance.
     */
    boolean mSumbitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_tags);

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.one_item, menu);

        // The title is changed only when the inflated menu has exactly one item.
        if (menu.size() == 1)
            menu.getItem(0).setTitle(getString(R.string.confirm));

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.one_item:
                if (!mSumbitted) {
                    mSumbitted = true;
                    submitInterests();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitInterests() {
        // Example: listSelect ["Music","Art"] and typed "a@ @b" split into "a", " " and "b"; the
        // blank piece is dropped, giving "Music,Art,a,b," and then "Music,Art,a,b" after the
        // trailing comma is cut.
        String newTags = "";
        // tags typed by hand are separated by '@'
        String temp = etNewTags.getText().toString();

        if (!temp.isEmpty()) {
            String[] strings = temp.split("@");
            for (String str : strings) {
                // Pieces that are only whitespace are skipped, but kept pieces are added
                // untrimmed.
                if (!"".equals(str.trim())) {
                    listSelect.add(str);
                }
            }
        }

        for (String str : listSelect) {
            newTags += str + ",";
        }

        // Empty only when no row is checked and nothing usable was typed.
        if (!newTags.isEmpty()) {
            newTags = newTags.substring(0, newTags.length() - 1);
            Call<List<Message>> call = API.get(SelectTags.this).getRetrofitService().setTags(newTags);

            call.enqueue(new Callback<List<Message>>() {
                @Override
                public void onResponse(Response<List<Message>> response) {

                    if (response.isSuccess()) {
                        // Only a successful response closes the screen; an error response or a
                        // failure (onFailure is empty) leaves it open.
                        finish();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        } else{
            finish();
        }
    }

    private void init() {

        initAppBar(getString(R.string.your_interests), R.id.top_toolbar);

        etNewTags = (EditText) findViewById(R.id.et_new_tags);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same join and send steps as submitInterests, but triggered by the on-screen
                // button.
                String newTags = "";
                String temp = etNewTags.getText().toString();

                if (!temp.isEmpty()) {

                    for (String str : temp.split("@")) {

                        if (!"".equals(str.trim())) {
                            listSelect.add(str);
                        }
                    }
                }

                for (String str : listSelect) {
                    newTags += str + ",";
                }

                if (!newTags.isEmpty()) {
                    newTags = newTags.substring(0, newTags.length() - 1);
                    Call<List<Message>> call = API.get(SelectTags.this).getRetrofitService().setTags(newTags);

                    call.enqueue(new Callback<List<Message>>() {
                        @Override
                        public void onResponse(Response<List<Message>> response) {

                            if (response.isSuccess()) {
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    });


                    // Disables the button once a request is sent, so it cannot be sent again while
                    // this view lives.
                    view.setEnabled(false);
                } else{
                    finish();
                }

            }
        });

        getListViewData();
    }


    private void getListViewData() {
        ListView cbLv = (ListView) findViewById(R.id.lv_tags);

        List<String> list = new ArrayList<String>();
        final List<HashMap<String, Boolean>> listCb = new ArrayList<HashMap<String, Boolean>>();

        // A language value of 1 shows the Chinese tags; any other value shows the English ones.
        if (MyPreference.getInstance(getApplication()).getLanguageChinese() == 1)
            list.addAll(Arrays.asList(ChumiUtils.ctags));
        else
            list.addAll(Arrays.asList(ChumiUtils.etags));

        // One map per row, holding the checked state under the key "boolean" and starting
        // unchecked; the adapter receives the same list.
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, Boolean> map = new HashMap<String, Boolean>();

            map.put("boolean", false);

            listCb.add(map);
        }
        final CreateSelectTagsAdapter adapter = new CreateSelectTagsAdapter(this, list, listCb);
        cbLv.setAdapter(adapter);

        cbLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Each row view's tag holds its adapter ViewHolder, which is how the row's
                // checkbox is reached.
                CreateSelectTagsAdapter.ViewHolder vHollder = (CreateSelectTagsAdapter.ViewHolder) view
                        .getTag();
                // Reverses current state of the checkbox in a row
                vHollder.cb.toggle();
                // Saves a state of a checkbox in a collection
                listCb.get(i).put("boolean", vHollder.cb.isChecked());
                // Updates a adapter
                adapter.notifyDataSetChanged();

                // Rebuild the selection from the checked rows, always using the English tag names

                listSelect.clear();

                List<String> listTemp = new ArrayList<String>();

                // Row i always maps to etags[i] whichever language is shown, so ctags and etags
                // must keep the same order and length.
                listTemp.addAll(Arrays.asList(ChumiUtils.etags));

                // Reuses the click position parameter i as the loop index; the clicked row was
                // already updated above.
                for (i = 0; i < listCb.size(); i++) {
                    if (listCb.get(i).get("boolean") == true) {
                        listSelect.add(listTemp.get(i));
                    }

                }

            }
        });
    }

}
