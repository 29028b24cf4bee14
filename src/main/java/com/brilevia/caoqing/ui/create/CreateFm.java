/*
 * Fragment that lists the activities the logged-in user has created and has a button that starts
 * campaign_create with type "3". onCreateView keeps a single rootView. On later calls it detaches
 * the view from its old parent instead of inflating again, so initView runs only once. While
 * logged in, onResume shows the loading dialog and refetches through getData. The response
 * replaces the list, and tapping a row opens CreatePeopleAct with that activity and its fans.
 */
package com.brilevia.caoqing.ui.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.CreatedAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.ContactFans;
import com.brilevia.caoqing.models.Created;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.campaign_create;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class CreateFm extends Fragment {
    View rootView;

    private ListView createListview;
    private List<Created> listActivity = new ArrayList<>();
    private CreatedAdapter adapter;
    /**
     * Holds the latest request and is overwritten by each getData call.
     */
    private Call<List<Created>> callListActivity;
    private Button create_btn;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Android refuses to add a view that still has a parent, so the kept rootView is detached
        // before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        else {
            rootView=inflater.inflate(R.layout.fragment_campaign__fragment_create,null);
            initView (rootView);
        }
        return rootView;
    }


    @Override
    public void onResume(){
        // Only this path shows the loading dialog. Both callbacks hide it, and they return early
        // if the fragment has no activity.
        if(MyPreference.getInstance(getActivity()).isLogin()) {
            ((MainTabActivity) getActivity()).showLoadingDialog();
            getData();
        }
        super.onResume();
    }
    void initView(View view){
        createListview = (ListView) view.findViewById(R.id.create_listView);
        create_btn = (Button)view.findViewById(R.id.btn_create);
        create_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), campaign_create.class);
                intent.putExtra("type", "3");
                getActivity().startActivity(intent);
            }
        });
        // This fetch runs once when the view is built, without the dialog. On first display
        // onResume fetches again.
        if(MyPreference.getInstance(getActivity()).isLogin()) {
            getData();
        }
    }


    public void getData(){
        callListActivity = API.get(getActivity()).getRetrofitService().getMyAllCreatedActivities();
        callListActivity.enqueue(new Callback<List<Created>>() {
            @Override
            public void onResponse(Response<List<Created>> response) {
                // Once the fragment has no activity, the response is dropped.
                if (getActivity() == null) return;
                ((MainTabActivity) getActivity()).hideLoadingDialog();
                // An unsuccessful response leaves the current list and adapter as they are.
                if (response.isSuccess()) {
                    listActivity=response.body();
                    // An empty list shows a toast and clears any earlier rows.
                    if(listActivity.size()>0){
                        adapter = new CreatedAdapter(getActivity(), listActivity);
                        createListview.setAdapter(adapter);
                        // The listener reads listActivity when the row is tapped, so it always
                        // uses the latest loaded list.
                        createListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                List<ContactFans> listContactFans=new ArrayList<ContactFans>();
                                // Fan ids and photos are read as parallel arrays by index, so the
                                // photo array must be at least as long as the fan array. For
                                // example, fans [a, b] with photos [p, q] give the pairs (a, p)
                                // and (b, q).
                                for (int i=0;i<listActivity.get(position).getFans().length;i++) {
                                    ContactFans contactFans=new ContactFans();
                                    contactFans.setId(listActivity.get(position).getFans()[i]);
                                    contactFans.setPhoto(listActivity.get(position).getContactFans_photo()[i]);
                                    listContactFans.add(contactFans);
                                }
                                Intent intent=new Intent(getActivity(),CreatePeopleAct.class);
                                intent.putExtra("list", (Serializable) listContactFans);
                                intent.putExtra("created", listActivity.get(position));
                                getActivity().startActivity(intent);
                            }
                        });
                    }else{
                        createListview.setAdapter(null);
                        ((MainTabActivity)getActivity()).showToast("No data!");
                    }

                    Log.d("create",String.valueOf(response.body()));
                    Log.d("qhhqqq", String.valueOf(listActivity.size()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (getActivity() == null) return;
                ((MainTabActivity) getActivity()).hideLoadingDialog();
                Log.d("ss",t.toString());

            }
        });

    }


}
