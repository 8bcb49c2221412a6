/*
 * Shows the codes in a comma-separated string as QR or CODE_128 images, one per row of a list
 * inside a full-screen popup. showPop opens a progress dialog, styles the container for the code
 * kind, splits the text and installs a new MyAdapter. That adapter's constructor sets the shared
 * height field, which getView then reads to size every bitmap. Each getView call hides its row and
 * requests a bitmap from BarcodeBitmap; the callback shows the row and may close the dialog held
 * in mDialog. The constructor runs bindViews before initPopMenu because setContentView needs the
 * inflated view.
 */
package com.norsaro.wedgets.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.miteza.barcodeagent.BarcodeBitmap;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.DotView;
import com.norsaro.wedgets.FragmentDialog;
import com.sz12308.R;

public class BarCodePopWindow extends PopupWindow {
	private View view;
	FragmentActivity activity;
	/**
	 * Replaced on every showPop; the adapter callbacks read this field only when they fire, so
	 * they close whichever dialog is current at that moment.
	 */
	private FragmentDialog mDialog;
	private LinearLayout mlayoutContainer;
	private ListView mListView;
	private Button mBtnReturn;
	private MyAdapter mMyAdapter;
	/**
	 * In dp; getView converts both to pixels with CommonUtil.dip2px for every bitmap request.
	 */
	private int width;
	private int height;
	private static final int ONE_DIMENSIONAL_HEIGHT=96 ;
	private static final int ONE_DIMENSIONAL_WIDTH=240 ;
	private static final int TWO_DIMENSIONAL_SIZE=240 ;

	public BarCodePopWindow(FragmentActivity activity) {
		super(activity);
		this.activity = activity;
		// Starts square for QR codes; MyAdapter lowers height for barcodes and restores it for
		// QR codes.
		this.width=TWO_DIMENSIONAL_SIZE;
		this.height=TWO_DIMENSIONAL_SIZE;
		bindViews();
		initPopMenu();
	}

	protected void initPopMenu() {
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimationPreview);
		// Alpha 0x00 makes the background fully transparent, so the full-screen popup does not dim
		// what lies behind it.
		ColorDrawable dw = new ColorDrawable(Color.argb(0x00, 0, 0, 0));
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
	}

	private void bindViews() {
		// Inflated without a parent, so the view is only attached once initPopMenu passes it to
		// setContentView.
		view = activity.getLayoutInflater().inflate(R.layout.pop_code_layout,
				null);
		mlayoutContainer = (LinearLayout) view
				.findViewById(R.id.layout_Container);
		mListView = (ListView) view.findViewById(R.id.listView);
		mBtnReturn = (Button) view.findViewById(R.id.btnReturn);
		mBtnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * A null anchor does nothing at all, not even the progress dialog; a null or empty text gives
	 * codes == null and an empty list, whose progress dialog is closed at once.
	 */
	public void showPop(View v, String text, boolean isQRCode) {
		if (v != null) {
			mDialog = new FragmentDialog(activity);
			mDialog.showProgressDialog(R.string.loading);
			// QR codes get back the layout's white background and no divider, so reusing one
			// popup for a QR code after a barcode drops the barcode styling.
			if (!isQRCode) {
				mlayoutContainer.setBackgroundResource(R.color.c_dadfdf);
				mListView.setDividerHeight(CommonUtil.dip2px(activity, 10));
			} else {
				mlayoutContainer.setBackgroundResource(R.color.white);
				mListView.setDividerHeight(0);
			}
			// split drops trailing empty strings but keeps leading ones: "A1,B2" gives two codes,
			// ",A1" gives "" and "A1", and "," gives none.
			String[] codes = null;
			if (!StringUtils.isNullOrEmpty(text))
				codes = text.split(",");

			mMyAdapter = new MyAdapter(activity, codes, isQRCode);
			mListView.setAdapter(mMyAdapter);
			// With no rows getView is never called, so no bitmap callback would ever close the
			// dialog; it has to be closed here.
			if (mMyAdapter.getCount() == 0) {
				mDialog.dissmissDialog();
			}
			showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

		}

	}

	/**
	 * An inner class, so its constructor writes the popup's height field; building a new adapter
	 * resizes every bitmap requested afterwards.
	 */
	class MyAdapter extends BaseAdapter {
		String[] codes;
		boolean isQRCode;
		Context mContext;
		BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;

		public MyAdapter(Context context, String[] codes, boolean isQRCode) {
			mContext = context;
			this.codes = codes;
			this.isQRCode = isQRCode;
			// Example: a barcode adapter sets height to 96, giving 240 by 96 dp images, while a QR
			// adapter sets it back to 240 for 240 by 240.
			if (!isQRCode) {
				barcodeFormat = BarcodeFormat.CODE_128;
				height=ONE_DIMENSIONAL_HEIGHT;
			} else {
				height=TWO_DIMENSIONAL_SIZE;
			}

		}

		@Override
		public int getCount() {
			return codes == null ? 0 : codes.length;
		}

		@Override
		public String getItem(int position) {
			return codes[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Keeps the row's child views in the row's tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public final ImageView imgCode;
			public final ImageView imgLogo;
			public final TextView tvInfo;
			public final DotView dtvLine;
			public final LinearLayout rlContent;
			public final View root;

			public ViewHolder(View root) {
				imgCode = (ImageView) root.findViewById(R.id.imgCode);
				imgLogo = (ImageView) root.findViewById(R.id.imgLogo);
				tvInfo = (TextView) root.findViewById(R.id.tvInfo);
				dtvLine = (DotView) root.findViewById(R.id.dtvLine);
				rlContent = (LinearLayout) root.findViewById(R.id.rlContent);
				this.root = root;
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.pop_barcode, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// In QR mode only the last row hides its dotted separator; the barcode branch below
			// hides it on every row.
			if (position == codes.length - 1) {
				viewHolder.dtvLine.setVisibility(View.GONE);
			} else {
				viewHolder.dtvLine.setVisibility(View.VISIBLE);
			}
			// QR rows show the logo and a fixed caption, while barcode rows show the code text
			// itself inside a framed box with 10 dp vertical padding.
			if (isQRCode) {
				viewHolder.imgLogo.setVisibility(View.VISIBLE);
				viewHolder.tvInfo.setText("旅客凭此二维码上车");
				viewHolder.rlContent.setPadding(0, 0, 0, 0);
			} else {
				viewHolder.imgLogo.setVisibility(View.GONE);
				viewHolder.tvInfo.setText(codes[position]);
				viewHolder.tvInfo.setPadding(0, 0, 0, 0);
				viewHolder.rlContent.setPadding(0,
						CommonUtil.dip2px(mContext, 10), 0,
						CommonUtil.dip2px(mContext, 10));
				viewHolder.rlContent
						.setBackgroundResource(R.drawable.bg_circle_frame);
				viewHolder.dtvLine.setVisibility(View.GONE);
			}
			// INVISIBLE keeps the row's space but hides a recycled row's previous bitmap until the
			// new one arrives.
			viewHolder.rlContent.setVisibility(View.INVISIBLE);
			final ViewHolder temp = viewHolder;
			// Every bind, including a rebind after scrolling, builds a fresh bitmap from the row's
			// code at the current width and height.
			BarcodeBitmap.Builder mBuilder = new BarcodeBitmap.Builder(
					codes[position]).with(barcodeFormat).setSize(
					CommonUtil.dip2px(activity, width),
					CommonUtil.dip2px(activity, height));

			mBuilder.createWithCallback(new BarcodeBitmap.Callback() {
				@Override
				public void onResult(BarcodeBitmap barcodeBitmap) {
					// A null result leaves the row invisible, but the dialog check below still
					// runs.
					if (barcodeBitmap != null) {
						temp.imgCode.setImageBitmap(barcodeBitmap.getBitmap());
						temp.rlContent.setVisibility(View.VISIBLE);

					}
					// The dialog is dismissed when the last row on screen (or a later one) reports,
					// not when every row has loaded, so earlier rows may still be pending; rows
					// below the screen are bound only when scrolled to.
					if (position >= mListView.getLastVisiblePosition()) {
						mDialog.dissmissDialog();
					}

				}

				@Override
				public void onError(String message) {
					CommonUtil.showToast(activity, message);
					mDialog.dissmissDialog();
				}
			});

			return convertView;
		}

	}

}
