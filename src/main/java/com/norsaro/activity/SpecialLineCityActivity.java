/*
 * Lets the user pick a city for one schedule type ("schedule_type" extra) from a grouped list,
 * with a letter bar for jumping and a keyword search. onCreate shows cities from the local
 * CitysHelper table at once when it has any. Otherwise it fetches them with mWebAPI.getCitys, then
 * normalises and stores them in saveCity before building the list in loadCitys. loadCitys fills
 * citys with header and city rows and fills letterPositions, which onTouchingLetterChanged uses to
 * scroll. Typing swaps the grouped list for listSearch, and clearing the box swaps back. Both
 * lists use SearchCityAdapter, which posts the pick and closes the page.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.adpter.SearchCityAdapter;
import com.norsaro.dao.CitysHelper;
import com.norsaro.model.CityInfo;
import com.norsaro.model.Citys;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.MyLetterView;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 专线城市选择页面（城际专线出发城市、旅游专线/接送机的开通城市）
 *
 * 城市来自本地 Citys 表（按班次类型），表里没有时先从服务器获取并保存。
 * 旅游专线（类型1）按省份分组，其它类型按城市首字母分组。
 */
public class SpecialLineCityActivity extends BaseActivity implements
        MyLetterView.OnTouchingLetterChangedListener, TextWatcher {
    private FrameLayout layout_main;
    private EditText etSearch;
    private ListView list;
    private TextView tvLetter, tvNokeyword;
    private ListView listSearch;
    private ImageButton imgBtnDel;
    private MyLetterView letterview;
    private SearchCityAdapter mAdapter;
    private SearchCityAdapter searchAdapter;

    /**
     * titleId is applied to the title only when positive; both adapters receive it together with
     * scheduleType, so the event they post carries both.
     */
    private int titleId;
    private int scheduleType;
    /**
     * Holds header rows (isGroup true) and city rows in display order; the header for a group
     * comes before its cities.
     */
    private ArrayList<CityInfo> citys = new ArrayList<CityInfo>();
    // 字母条上每个字母对应的列表位置（该字母第一个分组标题）
    private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_line_city);
        bindTitleViews();
        bindLoadingViews();
        titleId = getIntent().getIntExtra("titleId", 0);
        scheduleType = getIntent().getIntExtra("schedule_type", 0);
        if (titleId > 0) {
            mTvTitle.setText(titleId);
        }
        mTvRight.setVisibility(View.GONE);
        bindViews();

        // The choice depends only on whether the table holds any city of this type; a non-empty
        // table is used without contacting the server.
        List<String> local = CitysHelper.getInstance().getCityList(scheduleType);
        if (local == null || local.size() == 0) {
            getCitysFromWeb();
        } else {
            loadCitys();
        }
    }

    private void bindViews() {
        layout_main = (FrameLayout) findViewById(R.id.layout_main);
        etSearch = (EditText) findViewById(R.id.etSearch);
        list = (ListView) findViewById(R.id.list);
        letterview = (MyLetterView) findViewById(R.id.letterview);
        tvLetter = (TextView) findViewById(R.id.tvLetter);
        tvNokeyword = (TextView) findViewById(R.id.tvNokeyword);
        listSearch = (ListView) findViewById(R.id.listSearch);
        imgBtnDel = (ImageButton) findViewById(R.id.imgBtnDel);
        letterview.setOnTouchingLetterChangedListener(this);
        mAdapter = new SearchCityAdapter(this, titleId, scheduleType);
        list.setAdapter(mAdapter);
        searchAdapter = new SearchCityAdapter(this, titleId, scheduleType);
        listSearch.setAdapter(searchAdapter);
        etSearch.addTextChangedListener(this);
        imgBtnDel.setOnClickListener(this);
    }

    /**
     * 从服务器获取该类型的城市，保存后显示
     */
    private void getCitysFromWeb() {
        // Result code "0000" counts as success and any other code shows the load-failure view. On
        // success the saved rows are read back through loadCitys instead of using the response
        // list directly.
        mWebAPI.getCitys(scheduleType, new ResponseFactory<List<Citys>>(
                new TypeReference<WebResult<List<Citys>>>() {
                }) {
            @Override
            public void parseResponse(WebResult<List<Citys>> response) {
                if ("0000".equals(response.getResultCode())) {
                    saveCity(response.getObject());
                    loadCitys();
                } else {
                    showErrorOrNoData(R.string.loaddata_fail, R.string.click_return, R.drawable.tip1);
                }
            }
        });
    }

    /**
     * 与首页保存城市的方式相同：城市首拼取简拼去掉括号和数字后的第一个字母，省名去掉“省”“市”
     */
    private void saveCity(List<Citys> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (Citys c : list) {
            if (!StringUtils.isNullOrEmpty(c.getStartCitySimplePinYin())) {
                // Example: "(2)bj" becomes "bj", which gives shou pin "B"; a simple pinyin made
                // only of brackets and digits leaves the shou pin unset.
                String py = c.getStartCitySimplePinYin().replaceAll("\\(|）|（|\\)|[0-9]", "");
                if (py.length() > 0) {
                    c.setStartCityShouPin(py.substring(0, 1).toUpperCase());
                }
            }
            if (!StringUtils.isNullOrEmpty(c.getProvince())) {
                // Removes every "省" and "市" anywhere in the province name, not only at its end.
                c.setProvince(c.getProvince().replaceAll("省", "").replaceAll("市", ""));
            }
            // Tagging each row with scheduleType is what lets the type-filtered queries in
            // onCreate, loadCitys and afterTextChanged find it.
            c.setScheduleType(scheduleType);
        }
        CitysHelper.getInstance().addAll(list);
    }

    /**
     * 从本地表组装分组列表
     */
    private void loadCitys() {
        // A new list is built on every call and handed to the adapter at the end; letterPositions
        // is cleared so its positions match the new list.
        citys = new ArrayList<CityInfo>();
        letterPositions.clear();
        ArrayList<String> letters = new ArrayList<String>();
        if (scheduleType == 1) {
            // 每个省份一个分组，下面是它的城市；省份按首拼排列，没有首拼的排在最后（“#”）
            List<Citys> provinces = CitysHelper.getInstance().getList(scheduleType);
            // Example: provinces with letters "B", "#" and "A" sort to A, B, #; Collections.sort
            // is stable, so provinces sharing a letter keep the order returned by getList.
            Collections.sort(provinces, new Comparator<Citys>() {
                @Override
                public int compare(Citys a, Citys b) {
                    String la = provinceLetter(a), lb = provinceLetter(b);
                    if (la.equals(lb)) {
                        return 0;
                    }
                    if ("#".equals(la) || "#".equals(lb)) {
                        return "#".equals(la) ? 1 : -1;
                    }
                    return la.compareTo(lb);
                }
            });
            for (Citys p : provinces) {
                String letter = provinceLetter(p);
                // Only the first province under a letter records a position. For example, two
                // provinces both under "H" share one entry, which points to the earlier province's
                // header.
                if (!letterPositions.containsKey(letter)) {
                    letterPositions.put(letter, citys.size());
                    letters.add(letter);
                }
                addGroup(p.getProvince());
                for (CityInfo c : CitysHelper.getInstance().getCityList(p.getProvince(), scheduleType)) {
                    c.setGroupName(p.getProvince());
                    citys.add(c);
                }
            }
        } else {
            // 空关键字匹配该类型的全部城市
            List<Citys> all = CitysHelper.getInstance().getListByStr("", scheduleType);
            // Each letter scans all cities, so a city whose shou pin matches none of the returned
            // letters is not listed.
            for (String letter : CitysHelper.getInstance().getShouPinList(scheduleType)) {
                letterPositions.put(letter, citys.size());
                letters.add(letter);
                addGroup(letter);
                for (Citys s : all) {
                    if (letter.equals(s.getStartCityShouPin())) {
                        CityInfo c = new CityInfo();
                        c.setGroup(false);
                        c.setGroupName(letter);
                        c.setCityName(s.getStartCityName());
                        citys.add(c);
                    }
                }
            }
        }
        // With no rows at all, the failure view is shown and the letter bar and adapter are left
        // unchanged.
        if (citys.size() == 0) {
            showErrorOrNoData(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
            return;
        }
        // MyLetterView.b is static and therefore shared by every MyLetterView. It is set to this
        // page's letters before invalidate so the bar redraws with them.
        MyLetterView.b = letters.toArray(new String[letters.size()]);
        letterview.invalidate();
        mAdapter.reloadData(citys);
        layout_loading.setVisibility(View.GONE);
    }

    private String provinceLetter(Citys province) {
        // Provinces without a shou pin are grouped under "#", which the comparator in loadCitys
        // sorts last.
        return StringUtils.isNullOrEmpty(province.getProvinceShouPin()) ? "#" : province.getProvinceShouPin();
    }

    private void addGroup(String name) {
        CityInfo c = new CityInfo();
        c.setGroup(true);
        c.setGroupName(name);
        citys.add(c);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgBtnDel:
                // Setting empty text fires afterTextChanged with an empty key, which brings back
                // the grouped list.
                etSearch.setText("");
                break;
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        tvLetter.setText(s);
        tvLetter.setVisibility(View.VISIBLE);
        // Letters set by loadCitys always have a position; a missing one just leaves the list
        // where it is.
        Integer position = letterPositions.get(s);
        if (position != null) {
            list.setSelection(position);
        }
        // Removing the pending hide before posting it again keeps the letter visible until one
        // second after the last letter change.
        mHandler.removeCallbacks(hideLetter);
        mHandler.postDelayed(hideLetter, 1000);
    }

    // 隐藏字母提示
    private Runnable hideLetter = new Runnable() {
        @Override
        public void run() {
            tvLetter.setVisibility(View.GONE);
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable e) {
        // The key is trimmed, so input made only of spaces counts as empty.
        String key = e.toString().trim();
        if (key.length() == 0) {
            // 清空关键字时回到分组列表
            layout_main.setVisibility(View.VISIBLE);
            imgBtnDel.setVisibility(View.INVISIBLE);
            listSearch.setVisibility(View.GONE);
            tvNokeyword.setVisibility(View.GONE);
            return;
        }
        layout_main.setVisibility(View.GONE);
        imgBtnDel.setVisibility(View.VISIBLE);
        ArrayList<CityInfo> result = new ArrayList<CityInfo>();
        // Search rows are all city rows without a group name, so the adapter treats every one of
        // them as clickable.
        for (Citys s : CitysHelper.getInstance().getListByStr(key, scheduleType)) {
            CityInfo c = new CityInfo();
            c.setGroup(false);
            c.setCityName(s.getStartCityName());
            result.add(c);
        }
        if (result.size() > 0) {
            searchAdapter.reloadData(result);
            tvNokeyword.setVisibility(View.GONE);
            listSearch.setVisibility(View.VISIBLE);
        } else {
            listSearch.setVisibility(View.GONE);
            tvNokeyword.setVisibility(View.VISIBLE);
            // Example: the key "abc" shows the not-found text with "abc" inserted in place of %s.
            tvNokeyword.setText(String.format("未找到与%s相关的城市", key));
        }
    }

    @Override
    protected void onDestroy() {
        // Pending city requests are cancelled and the delayed hideLetter is dropped before the
        // activity's views go away.
        mWebAPI.cancelAllRequest();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
