/*
 * Shows the coupons passed in through the launching intent and, in selection mode, hands the
 * chosen coupon back as a SelectCouponEvent on the default EventBus. onCreate reads the "Coupons"
 * list and the "isUser" flag from the extras, sets up the title bar and list, then either gives
 * the list to the inner adapter or shows the no-data view. The adapter draws each coupon's dates,
 * price, platform, status and type. A row click posts that coupon and closes the screen. The
 * title's right button posts the same event with a null coupon. When isUser is false, rows do
 * nothing on click.
 */
package com.norsaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.event.SelectCouponEvent;
import com.norsaro.model.CouponEntity;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity implements View.OnClickListener {

    ListView listview;
    /**
     * Replaced in onCreate by the extras' list, which may be null; the size check there handles
     * that case.
     */
    ArrayList<CouponEntity> list = new ArrayList<CouponEntity>();

    /**
     * Created in initView, so initView must run before the reload call in onCreate.
     */
    Adapter madapter;
    private boolean isUser = false;  // 控制购票时使用优惠券还是单纯查看优惠券
    private AlertDialog couponDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        netErrorLisenterTag = "CouponActivity";

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        list = bundle.getParcelableArrayList("Coupons");
        // getBoolean gives false when the key is absent, so a caller that leaves it out gets
        // view-only mode.
        isUser = bundle.getBoolean("isUser");
        bindTitleViews();
        bindLoadingViews();
        initView();
        getUserInfo();
        // Only a non-empty list hides the loading layout and fills the adapter; a null or empty
        // list shows the no-coupon message and hides that view's action button.
        if (list != null && list.size() > 0) {

            layout_loading.setVisibility(View.GONE);
            madapter.reload(list);
        } else {
            showErrorOrNoData(R.string.query_coupon, R.string.click_reload, R.drawable.tip1);
            btnToDo.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化组件
     */
    private void initView() {
        mTvTitle.setText("优惠券");
        // In selection mode the right button offers not using a coupon; in view mode its text is
        // set but the button is hidden.
        if (isUser) {
            mTvRight.setText("不使用券");
        } else {
            mTvRight.setText("添加");
            mTvRight.setVisibility(View.GONE);
        }
        listview = (ListView) findViewById(R.id.coupon_listview);
        madapter = new Adapter(this);
        listview.setAdapter(madapter);

    }

    /**
     * Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom layout raise the soft
     * keyboard, which an AlertDialog window otherwise blocks; both the cancel and confirm buttons
     * only dismiss the dialog.
     */
    private void showDialog() {
        couponDialog = new AlertDialog.Builder(this).create();
        couponDialog.show();
        couponDialog.getWindow().setContentView(R.layout.message_dialog);
        EditText message = (EditText) couponDialog.getWindow().findViewById(R.id.message);
        couponDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        couponDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                couponDialog.dismiss();
            }


        });
        couponDialog.getWindow().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                couponDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the right title button is handled here; other ids get whatever super.onClick does.
        switch (v.getId()) {
            case R.id.layout_right:
                if (isUser) {
                    // Posts the same event type that rows post, but with a null coupon, then
                    // closes the screen.
                    EventBus.getDefault().post(new SelectCouponEvent(null));
                    finish();
                } else
                    showDialog();
                break;


        }
    }

    /**
     * Keeps its own list reference, which reload replaces; the activity's list field is separate.
     */
    class Adapter extends BaseAdapter {

        private List<CouponEntity> list;
        private Context context;

        public Adapter(Context context) {
            this.context = context;
        }

        /**
         * Stores the given list as is and redraws; passing null shows an empty list because
         * getCount then returns 0.
         */
        public void reload(List<CouponEntity> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return list == null ? 0 : list.size();
        }

        @Override
        public CouponEntity getItem(int position) {

            // Expects a position below getCount, which is the range ListView asks for.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CouponEntity couponEntity = getItem(position);
            ViewHolder holder;
            // Reuses recycled rows through the tag; the text, colours and background written below
            // are set on every path, so a reused row shows none of its earlier coupon.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.coupon_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.couponbetime.setText(couponEntity.getUseStartTime());
            // Both times are shown as the strings the entity holds; the end time gets a "至"
            // prefix.
            holder.couponentime.setText("至" + couponEntity.getUseEndTime());
            holder.couponprice.setText(couponEntity.getPrice());

            // The platform label is only written when a platform is given; otherwise it is cleared,
            // so a recycled row does not keep the previous coupon's label.
            if (!StringUtils.isNullOrEmpty(couponEntity.getUsePlatform())) {
                // Upper-casing lets "all" or "wx" match too; any other value is shown as given,
                // e.g. "app" becomes "平台:app".
                if (couponEntity.getUsePlatform().toUpperCase().equals("ALL"))
                    holder.use_platform.setText("平台:不限");
                else if (couponEntity.getUsePlatform().toUpperCase().equals("WX"))
                    holder.use_platform.setText("平台:微信");
                else
                    holder.use_platform.setText("平台:" + couponEntity.getUsePlatform());
            } else
                holder.use_platform.setText("");
            //ALL和APP平台的券在本应用中可用
            if ("ALL".equalsIgnoreCase(couponEntity.getUsePlatform()) || "APP".equalsIgnoreCase(couponEntity.getUsePlatform())) {
                // Reached only for platform ALL or APP, ignoring case; a null platform fails both
                // equalsIgnoreCase calls and goes to the not-applicable branch. Status 1 is drawn
                // orange and usable, 2 grey as used, and 3 or any other value grey as expired.
                switch (couponEntity.getStatus()) {//1可用，2已使用,其它已过期
                    case 1://可用
                        holder.couponused.setText("可使用");
                        holder.layoutcoupon.setBackgroundResource(R.drawable.coupon_bg);
                        holder.couponprice.setTextColor(Color.rgb(250, 140, 86));
                        holder.couponYuan.setTextColor(Color.rgb(250, 140, 86));
                        holder.couponlimit.setTextColor(Color.rgb(250, 140, 86));
                        break;
                    case 2://已使用
                        holder.couponused.setText("已使用");
                        holder.layoutcoupon.setBackgroundResource(R.drawable.coupon_bg_unable);
                        holder.couponprice.setTextColor(Color.rgb(153, 153, 153));
                        holder.couponYuan.setTextColor(Color.rgb(153, 153, 153));
                        holder.couponlimit.setTextColor(Color.rgb(153, 153, 153));
                        break;
                    case 3://已过期
                    default:
                        holder.couponused.setText("已过期");
                        holder.layoutcoupon.setBackgroundResource(R.drawable.coupon_bg_unable);
                        holder.couponprice.setTextColor(Color.rgb(153, 153, 153));
                        holder.couponYuan.setTextColor(Color.rgb(153, 153, 153));
                        holder.couponlimit.setTextColor(Color.rgb(153, 153, 153));
                        break;
                }
            } else {
                // Coupons for any other platform are greyed and marked not applicable whatever
                // their status.
                holder.couponused.setText("不适用");
                holder.layoutcoupon.setBackgroundResource(R.drawable.coupon_bg_unable);
                holder.couponprice.setTextColor(Color.rgb(153, 153, 153));
                holder.couponYuan.setTextColor(Color.rgb(153, 153, 153));
                holder.couponlimit.setTextColor(Color.rgb(153, 153, 153));
            }

            // The minimum spend is inserted by %s, so a limit of 100 reads "满100可用".
            holder.couponlimit.setText(String.format("满%s可用", couponEntity.getLimitUsePrice()));
            // Type codes 1 to 6 map to named services; any other code, including 0, is shown as
            // general.
            switch (couponEntity.getCouponType()) {
                case 1:
                    holder.coupondetail.setText("汽车票");
                    break;
                case 2:
                    holder.coupondetail.setText("旅游专线");
                    break;
                case 3:
                    holder.coupondetail.setText("城际专线");
                    break;
                case 4:
                    holder.coupondetail.setText("机场大巴");
                    break;
                case 5:
                    holder.coupondetail.setText("港澳专线");
                    break;
                case 6:
                    holder.coupondetail.setText("包车");
                    break;
                default:
                    holder.coupondetail.setText("通用");
                    break;
            }
            // A new listener is attached on every bind, so the captured coupon always matches the
            // row's current item after recycling; only selection mode acts on the click.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isUser) {
                        EventBus.getDefault().post(new SelectCouponEvent(couponEntity));
                        finish();
                    }
                }
            });
            return convertView;

        }

        /**
         * Holds the row's child views, looked up once when the row is inflated and then reused
         * through the view tag.
         */
        public class ViewHolder {


            public final TextView couponprice;

            public final TextView couponlimit;

            public final TextView coupondetail;

            public final TextView couponsituation;

            public final TextView couponbetime;

            public final TextView use_platform;
            public final TextView couponentime;
            public final TextView couponYuan;
            public final TextView couponused;
            public final LinearLayout layoutcoupon, layoutItem;
            public final View root;

            public ViewHolder(View root) {
                this.couponprice = (TextView) root.findViewById(R.id.coupon_price);
                this.couponlimit = (TextView) root.findViewById(R.id.coupon_limit);
                this.coupondetail = (TextView) root.findViewById(R.id.coupon_detail);
                this.couponsituation = (TextView) root.findViewById(R.id.coupon_situation);
                this.couponbetime = (TextView) root.findViewById(R.id.coupon_betime);
                this.use_platform = (TextView) root.findViewById(R.id.use_platform);
                this.couponentime = (TextView) root.findViewById(R.id.coupon_entime);
                this.couponYuan = (TextView) root.findViewById(R.id.coupon_yuan);
                this.couponused = (TextView) root.findViewById(R.id.coupon_used);
                this.layoutcoupon = (LinearLayout) root.findViewById(R.id.layout_coupon);
                this.layoutItem = (LinearLayout) root.findViewById(R.id.layoutItem);
                this.root = root;
            }
        }
    }

}
