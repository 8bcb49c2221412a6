/*
 * Shows a grid of question types loaded from the web API. When one is tapped, it posts the type on
 * the default EventBus as a SelectQTypeEvent and closes the screen. onCreate binds the title, grid
 * and loading views before loadData runs, so the response callback can hide layout_loading and
 * fill the adapter. clickReload repeats the same request. After a successful load, the activity's
 * list field and the adapter's beans point to the same ArrayList, which keeps grid positions and
 * onItemClick positions in step.
 */
package com.norsaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.event.SelectQTypeEvent;
import com.norsaro.model.QuestionType;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题类型
 */
public class QuestionTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ArrayList<QuestionType> list;
    QuestionTypeAdapter mAdapter;
    private GridView type_gv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questiontype);
        // Assigned before loadData, which passes this tag to getHelpType along with the request.
        netErrorLisenterTag = QuestionTypeActivity.class.getSimpleName();
        bindTitleViews();
        mTvTitle.setText(R.string.ask_type);
        mLayout_right.setVisibility(View.GONE);
        bindViews();
        bindLoadingViews();
        loadData();
    }
    
    private void bindViews(){
        type_gv=(GridView) findViewById(R.id.type_gv);
        mAdapter=new QuestionTypeAdapter(this);
        type_gv.setAdapter(mAdapter);
        type_gv.setOnItemClickListener(this);
    }
    
    
	private void loadData() {
		mWebAPI.getHelpType(0,0, netErrorLisenterTag,
				new ResponseFactory<List<QuestionType>>(
						new TypeReference<WebResult<List<QuestionType>>>() {
						}) {

					@Override
					public void parseResponse(WebResult<List<QuestionType>> response) {
						layout_loading.setVisibility(View.GONE);
						// Only the result code "0000" counts as success. Any other code leaves the
						// grid as it was and shows the error view instead.
						if ("0000".equals(response.getResultCode())) {
							// A fresh list is built on every load, so a reload replaces the
							// earlier items rather than appending to them. A null payload leaves
							// the list empty, and the grid then shows nothing.
							list = new ArrayList<QuestionType>();
							if (response.getObject() != null) {
								list.addAll(response.getObject());
							} 
							mAdapter.reload(list);

						} else {
							showErrorOrNoData(R.string.query_station_fail,
									R.string.click_return, R.drawable.tip1);
						}
					}
				});
	}
	
	@Override
	protected void clickReload() {
		loadData();
	}
    
    
    class QuestionTypeAdapter extends BaseAdapter{
        Context context;
        ArrayList<QuestionType> beans;

        public class Holder{ 
             TextView name;  
        }

        public QuestionTypeAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount(){
            // beans stays null until the first reload, so the grid reports zero items while the
            // request is still pending.
            return beans==null?0:beans.size();
        }

        public void reload( ArrayList<QuestionType> beans){
            this.beans = beans;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position){
            return beans.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            Holder holder = null;

            if(convertView == null ){
                holder = new Holder();
                convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_questiontype, null);
                
                holder.name=(TextView) convertView.findViewById(R.id.name);

                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            // A null or empty name is shown as the placeholder "未知" rather than as a blank cell.
            if(StringUtils.isNullOrEmpty(beans.get(position).getName())){
                holder.name.setText("未知");
            }else{
                holder.name.setText(beans.get(position).getName());
            }

            return convertView;
        }

        
       
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The position indexes list, the same object that was handed to the adapter. Taps can only
    	// happen once items exist, and by then list has been assigned.
    	QuestionType model=list.get(position);
        EventBus.getDefault().post(new  SelectQTypeEvent(model));
        // The screen closes right after posting, so the chosen type reaches the caller only
        // through the event.
        finish();
        
    }
}
