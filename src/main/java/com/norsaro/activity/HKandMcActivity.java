/*
 * Lists three fixed city names as tappable rows. A tap posts a GangaoCityEvent carrying that name
 * on the default EventBus and closes the screen, so a subscriber elsewhere receives the choice.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.event.GangaoCityEvent;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

public class HKandMcActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout cityLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hk_macao);
        bindTitleViews();
        initView();
        loadCitys();
    }

    private void initView() {
        mTvTitle.setText("开通城市选择");
        mTvRight.setVisibility(View.GONE);

    }

    /**
     * Each entry becomes one inflated hk_mc_item row, in this order.
     */
    String[] citys = {"广州", "深圳", "珠海"};

    private void loadCitys() {
        cityLayout = (LinearLayout) findViewById(R.id.city_layout);
        // Clearing first means a repeated call rebuilds the rows instead of adding duplicates.
        cityLayout.removeAllViews();
        for (int i = 0; i < citys.length; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.hk_mc_item, null);
            TextView name = (TextView) v.findViewById(R.id.city_name);
            name.setText(citys[i]);
            // The name is copied into a final local so that each row's listener posts its own
            // city.
            final String s = name.getText().toString();
            name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The event is posted before finish, so the subscriber gets the city as this
                    // screen closes.
                    EventBus.getDefault().post(new GangaoCityEvent(s));
                    HKandMcActivity.this.finish();
                }
            });
            cityLayout.addView(v);
        }
    }

}
