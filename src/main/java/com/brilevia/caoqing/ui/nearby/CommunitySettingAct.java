/*
 * Language settings screen with two switches, sw1 for English and sw2 for Chinese, whose states
 * are stored in MyPreference as 1 or 0. Turning a switch changes the app's resource locale through
 * switchLanguage and rewrites this screen's visible texts from literals. Chinese takes priority
 * when both switches are on. The Done menu item then finishes all activities, recreates the main
 * fragment instances and starts MainActivity. The preference's setting flag is cleared on open and
 * set each time the locale is changed.
 */
package com.brilevia.caoqing.ui.nearby;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Switch;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.app.AppApplication;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.chumi.ChumiFm;
import com.brilevia.caoqing.ui.events.EventHostFm;
import com.brilevia.caoqing.ui.events.EventPromoterFm;
import com.brilevia.caoqing.ui.events.EventsFm;
import com.brilevia.caoqing.ui.me.MeFm;
import com.brilevia.caoqing.ui.notice.ConversationListFm;

import java.util.Locale;

public class CommunitySettingAct extends BaseActivity {
    Switch sw1;
    Switch sw2;
    TextView tvDesc;
    MenuItem mDone = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nearby_communitysetting);
        init();
        // Runs after init. The switch listeners are attached after the initial setChecked calls,
        // so restoring saved state does not fire them or set this flag.
        MyPreference.getInstance(this).setSetting(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.one_item, menu);
        // mDone stays null until the menu is built, and the switch handlers check it before
        // retitling.
        if (menu.size() == 1) {
            mDone = menu.getItem(0);
            mDone.setTitle(getString(R.string.nearby_setting_complete));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.one_item:
                // Closing every activity and recreating the fragment instances means the new
                // MainActivity starts from fresh fragments under the current locale.
                AppApplication.finishAllActivity();
                ChumiFm.recreateInstance();
                ConversationListFm.recreateInstance();
                EventsFm.recreateInstance();
                MeFm.recreateInstance();
                EventHostFm.recreateInstance();
                EventPromoterFm.recreateInstance();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                CommunitySettingAct.this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        initAppBar(getString(R.string.nearby_setting), R.id.top_toolbar);

        sw1 = (Switch) findViewById(R.id.switch1);
        sw2 = (Switch) findViewById(R.id.switch2);
        tvDesc = (TextView)findViewById(R.id.tv_desc);

        int language = MyPreference.getInstance(getApplicationContext()).getLanguageChinese();
        if (language == 1) {
            sw2.setChecked(true);
        }
        int language_eng = MyPreference.getInstance(getApplicationContext()).getLanguageEnglish();
        if(language_eng == 1) {
            sw1.setChecked(true);
        }

        // English is applied only when Chinese is off. Turning English off only stores 0 and
        // leaves the locale unchanged.
        sw1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                MyPreference.getInstance(getApplicationContext()).setLanguageEnglish(1);
                if(!sw2.isChecked()) {
                    getSupportActionBar().setTitle("Language Settings");
                    if(mDone != null) {
                        mDone.setTitle("Done");
                    }
                    tvDesc.setText("Pick your prefer language");
                    switchLanguage(Locale.ENGLISH);
                }
            } else {
                MyPreference.getInstance(getApplicationContext()).setLanguageEnglish(0);
            }
        });

        // Turning Chinese off falls back to English even if sw1 is also off.
        sw2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                MyPreference.getInstance(getApplicationContext()).setLanguageChinese(1);
                getSupportActionBar().setTitle("设置");
                if(mDone != null) {
                    mDone.setTitle("完成");
                }
                tvDesc.setText("选择你喜欢的语言");
                switchLanguage(Locale.CHINA);
            } else {
                getSupportActionBar().setTitle("Language Settings");
                if(mDone != null) {
                    mDone.setTitle("Done");
                }
                tvDesc.setText("Pick your prefer language");
                switchLanguage(Locale.ENGLISH);
                MyPreference.getInstance(getApplicationContext()).setLanguageChinese(0);
            }
        });
    }

    /**
     * Changes the locale on the app resources. Views already on screen keep their text, which is
     * why the listeners set this screen's texts directly.
     */
    public void switchLanguage(Locale locale) {
        MyPreference.getInstance(this).setSetting(true);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the top activity and this one. Every key, back included, returns false,
        // and super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppApplication.getTopActivity().finish();
            this.finish();
        }
        return false;
    }
}
