/*
 * Payment screen that shows the pending order from PayManager and a list of its pay channels. The
 * list starts with one row, and when the show-channel mode is non-zero an icon toggles it between
 * one row and all rows. Tapping a row stores its position in the adapter. The pay button passes
 * that position to DialogActivity and closes this screen, while close and back cancel the payment.
 */
package com.ralvador.pay;

import app.core.ResourceUtil;
import app.user.PayManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvador.pay.manager.outdata.OrderInfo;

import java.util.ArrayList;

public class PayDetailActivity extends BaseActivity {

    public PayItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrderInfo orderInfo = PayManager.getInstance().getOrderInfo();
        // With no order, the screen finishes before setContentView, so no views are touched.
        if (orderInfo == null) {
            finish();
            return;
        }
        setContentView(ResourceUtil.getLayoutId("xiyoupay_activity_pay"));
        int showChannelMode = PayManager.getInstance().getShowChannelMode();
        ListView channelList = findViewById(ResourceUtil.getViewId("recyclerView"));
        // Starts collapsed with visibleCount 1, showing only the first channel.
        adapter = new PayItemAdapter(PayManager.getInstance().getChannels(), 1);
        channelList.setAdapter(adapter);
        // With mode 0 there is no toggle, so the list stays at one row.
        if (showChannelMode != 0) {
            final View moreIcon = findViewById(ResourceUtil.getViewId("ic_more"));
            moreIcon.setVisibility(View.VISIBLE);
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is read before it changes: 1 means collapsed, so the icon turns
                    // 180 and the list expands to all rows (-1). For example, with 3 channels taps
                    // go 1 → 3 → 1.
                    moreIcon.setRotation(adapter.getCount() == 1 ? 180 : 0);
                    adapter.setVisibleCount(adapter.getCount() == 1 ? -1 : 1);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        findViewById(ResourceUtil.getViewId("tv_to_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the selected index into the full channel list and closes this screen.
                DialogActivity.start(PayDetailActivity.this, adapter.getSelectedPosition());
                finish();
            }
        });
        String name = orderInfo.getGoodsName() + " x " + orderInfo.getGoodsNum();
        //注意单位，单位为fen，与元的单位换算是100
        String price = "￥ " + orderInfo.getAmountTotal() / 100f + "元";
        ((TextView) findViewById(ResourceUtil.getViewId("tv_goods_name"))).setText(name);
        ((TextView) findViewById(ResourceUtil.getViewId("tv_goods_price"))).setText(price);
        findViewById(ResourceUtil.getViewId("ic_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closing finishes this screen and also cancels the payment in PayManager.
                PayManager.getInstance().cancelPay();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PayManager.getInstance().cancelPay();
    }

    /**
     * Wraps PayManager's channel list. A negative visibleCount shows every item, and
     * selectedPosition marks the chosen row, starting at 0.
     */
    public class PayItemAdapter extends BaseAdapter {

        public final ArrayList<PayManager.ChannelItem> items;
        public int selectedPosition;
        public int visibleCount;

        public PayItemAdapter(ArrayList<PayManager.ChannelItem> items, int visibleCount) {
            this.items = items;
            this.visibleCount = visibleCount;
            this.selectedPosition = 0;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setVisibleCount(int visibleCount) {
            this.visibleCount = visibleCount;
        }

        @Override
        public int getCount() {
            // An empty list gives 0 rows whatever visibleCount is, so the collapsed view never
            // binds a first row that does not exist.
            if (items.size() == 0)
                return 0;
            // With 3 items, visibleCount 1 gives 1 row and -1 gives 3.
            return visibleCount < 0 ? items.size() : visibleCount;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PayItemHolder holder;
            // Recycled rows reuse the holder stored in the view's tag, so lookups and the click
            // listener are set only on inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(PayDetailActivity.this).inflate(ResourceUtil.getLayoutId("xiyoupay_layout_pay_item"), parent, false);
                holder = new PayItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PayItemHolder) convertView.getTag();
            }
            // Rebinds the position every time, because a recycled view can move to another row and
            // its click listener reads this field.
            holder.position = position;
            PayManager.ChannelItem item = items.get(position);
            holder.payIcon.setImageResource(item.getIconRes());
            holder.descView.setText(item.getNameRes());
            // Only the row at selectedPosition shows its state icon as selected.
            holder.stateIcon.setSelected(selectedPosition == position);
            return convertView;
        }
    }

    public class PayItemHolder {

        public ImageView payIcon;
        public ImageView stateIcon;
        public TextView descView;
        public int position;

        public PayItemHolder(View itemView) {
            payIcon = itemView.findViewById(ResourceUtil.getViewId("ic_pay"));
            stateIcon = itemView.findViewById(ResourceUtil.getViewId("ic_state"));
            descView = itemView.findViewById(ResourceUtil.getViewId("tv_desc"));
            // Reads the holder's position field when clicked, not a captured value, so the
            // selection stays right after recycling; the redraw then moves the selected mark.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.selectedPosition = position;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
