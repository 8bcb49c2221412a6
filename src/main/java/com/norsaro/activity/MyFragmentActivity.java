/*
 * Shows one fragment picked by the "titleId" int extra of the launching intent, inside a
 * full-screen FrameLayout built in code. onCreate maps each known title resource to a fragment
 * class plus an argument bundle and passes both to FragManage, and onEvent finishes the activity
 * when a home-click event arrives.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.norsaro.event.BaseEvent;
import com.norsaro.fragment.CityLineFrag;
import com.norsaro.fragment.FragManage;
import com.norsaro.fragment.OrderListFrag;
import com.norsaro.fragment.RentCarFrag;
import com.norsaro.fragment.RentCarListFrag;
import com.norsaro.fragment.TourLineFrag;
import com.sz12308.R;

public class MyFragmentActivity 
extends BaseActivity
{
	/**
	 * Tag given only to the order list; every other fragment here is shown with a null tag.
	 */
	private static final String ORDERFRAG = "OrderListFrag";
	
	private FrameLayout view;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		view = new FrameLayout(this);
		// The container built in code still needs an id, since fragment transactions place
		// fragments into a container by view id.
		view.setId(R.id.layout_frag);
		setContentView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.FILL_PARENT));
		
		Intent intent = getIntent();
		// A missing extra gives 0, which drops to the default branch and leaves the container
		// empty.
		int titleId = intent.getIntExtra("titleId", 0);
		Bundle bundle = new Bundle();
		switch (titleId) {
		case R.string.title_history_order:
			bundle.putInt("position", 1);
			FragManage.turnToFragment(getSupportFragmentManager() , OrderListFrag.class,
					ORDERFRAG, bundle ,
					false);
			break;
		case R.string.title_my_recentcar:
			// "position" 0 opens the recent-car view and 1 the history view of the same list
			// fragment.
			bundle.putInt("position", 0);
			bundle.putInt("titleId", titleId);
			FragManage.turnToFragment(getSupportFragmentManager(), RentCarListFrag.class, 
					null, bundle, false);
			break;
		case R.string.title_history_recentcar:
			bundle.putInt("position", 1);
			bundle.putInt("titleId", titleId);
			FragManage.turnToFragment(getSupportFragmentManager(), RentCarListFrag.class, 
					null, bundle, false);
			break;
		case R.string.title_baoche:
			// The charter screen is the only case that passes no argument bundle.
			FragManage.turnToFragment(getSupportFragmentManager() , RentCarFrag.class,
					null, null, false);
			break;
		case R.string.tour_line:
			// Tour, airport and gangao lines share TourLineFrag and differ by lineType 1, 3 or 4.
			bundle.putInt("lineType", 1);
			bundle.putInt("titleId", titleId);
			FragManage.turnToFragment(getSupportFragmentManager(), TourLineFrag.class, 
					null, bundle, false);
			break;
		case R.string.airport_line:
			bundle.putInt("lineType", 3);
			bundle.putInt("titleId", titleId);
			FragManage.turnToFragment(getSupportFragmentManager(), TourLineFrag.class, 
					null, bundle, false);
			break;
		case R.string.gangao_line:
			bundle.putInt("lineType", 4);
			bundle.putInt("titleId", titleId);
			FragManage.turnToFragment(getSupportFragmentManager(), TourLineFrag.class, 
					null, bundle, false);
			break;
		case R.string.city_line:
			bundle.putInt("titleId", titleId);
			FragManage.turnToFragment(getSupportFragmentManager(), CityLineFrag.class, 
					null, bundle, false);
			break;

		default:
			break;
		}
	}

	/**
	 * Events with any other flag are ignored.
	 */
	public void onEvent(BaseEvent event)
	{
		// flag 28 asks this activity to close itself
		if(event.getFlag() == BaseEvent.CLICK_TO_HOME)
		{
			finish();
		}
	}
}
