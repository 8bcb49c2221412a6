/*
 * Two-tab question screen. A ViewPager holds one QuestionListFrag per tab, and position 0 or 1
 * selects the list each fragment shows. The right-hand button opens the ask screen for a signed-in
 * user and the login screen otherwise.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norsaro.fragment.QuestionListFrag;
import com.sz12308.R;
import com.viewpagerindicator.TabPageIndicator;

public class QuestionActivity extends BaseActivity {
	private ViewPager pager;
	private TabPageIndicator indicator;
	private String[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		// titles must exist before bindViews, because the adapter reads its page count and tab
		// labels from it; index 0 is resolved and index 1 is unsolved.
		titles = new String[] { getString(R.string.resolved), getString(R.string.unsolved) };
		bindTitleViews();
		mTvTitle.setText(R.string.question);
		mTvRight.setText(R.string.to_ask);
		bindViews();
	}

	private void bindViews() {
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		FragmentPagerAdapter adapter = new QuestionAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// The indicator is bound after the pager has its adapter, since it builds its tabs from
		// that adapter's titles.
		indicator.setViewPager(pager);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_right:
			if (checkLogin()) {
				startActivityWithAnim(AskActivity.class);
			} else {
				startActivityWithAnim(LoginActivity.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Page count and titles both come from titles, and each page's fragment is created by passing
	 * its position to QuestionListFrag.newInstance.
	 */
	class QuestionAdapter extends FragmentPagerAdapter {

		public QuestionAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return QuestionListFrag.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {

			return titles.length;
		}
	}
}
