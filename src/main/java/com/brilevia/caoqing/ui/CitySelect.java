/*
 * Lets the user pick a location either by typing a place name or by tapping a city from a server
 * list. The result is stored in MyPreference as latitude and longitude strings. Both paths also
 * set the newActivity flag and close the screen, so whichever completes first decides the stored
 * location. The typed search is geocoded on a background thread, while the city list comes through
 * Retrofit and is built as one TextView per city inside ll_city_list.
 */
package com.brilevia.caoqing.ui;

import android.app.Activity;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.City;

import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class CitySelect extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select2);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);
        init();
    }

    private void init() {
        EditText editText = (EditText) findViewById(R.id.et_search_text);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup. Other actions go straight to
                // return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is copied out here so the worker thread does not need to read the
                    // view.
                    final String text = v.getText().toString();
                    // The geocoder may ask the network, so it runs off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                    Geocoder coder = new Geocoder(CitySelect.this);
                    List<Address> address;

                    try {
                        // May throw an IOException
                        address = coder.getFromLocationName(text, 2);

                        // At most two matches are requested and only the first is used. No match
                        // leaves the preferences unchanged and the screen open.
                        if (address != null && address.size() > 0) {
                            Address location = address.get(0);
                            MyPreference.getInstance(CitySelect.this).setLat(String.valueOf(location.getLatitude()));
                            MyPreference.getInstance(CitySelect.this).setLng(String.valueOf(location.getLongitude()));
                            MyPreference.getInstance(CitySelect.this).setNewActivity(true);
                            finish();
                        }

                    } catch (IOException ex) {
                        // A failed lookup is only logged, so the user can search again or pick
                        // from the list.
                        Log.d("_DEBUG_", ex.getLocalizedMessage());
                    }
                        }
                    }).start();

                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs.
                return false;
            }
        });

        API.get(this).getRetrofitService().getCities()
                .enqueue(new Callback<List<com.brilevia.caoqing.models.City>>() {
                    @Override
                    public void onResponse(Response<List<com.brilevia.caoqing.models.City>> response) {
                        // A reply without a body adds no rows.
                        if (response.body() == null) {
                            return;
                        }
                        for (City city : response.body()) {
                            TextView textView = new TextView(CitySelect.this);
                            LinearLayout.LayoutParams layoutParams =
                                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Margins are in pixels, so the gap under each city depends on screen
                            // density. The text size of 24 below is in scaled pixels.
                            layoutParams.setMargins(0, 0, 0, 80);
                            textView.setLayoutParams(layoutParams);
                            textView.setText(city.getCity());
                            textView.setTextColor(Color.BLACK);
                            textView.setTextSize(24);

                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // geo is read as latitude at index 0 and longitude at index 1,
                                    // and the values are stored as given.
                                    MyPreference.getInstance(CitySelect.this).setLat(city.getGeo()[0]);
                                    MyPreference.getInstance(CitySelect.this).setLng(city.getGeo()[1]);
                                    MyPreference.getInstance(CitySelect.this).setNewActivity(true);
                                    finish();
                                }
                            });

                            ((LinearLayout) findViewById(R.id.ll_city_list)).addView(textView);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }

}
