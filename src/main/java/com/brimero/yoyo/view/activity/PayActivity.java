/*
 * Displays one fee item that arrives as the serializable "entity" extra: its name, its price as
 * Chinese currency, and either the payment area or the paid-details area chosen by the payed
 * field. initUI must run before initData because setUI writes into the views that initUI looks up.
 * The pay button only shows a placeholder toast.
 */
package com.brimero.yoyo.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.entity.PayItemEntity;

import java.text.NumberFormat;
import java.util.Locale;

public class PayActivity extends BaseActivity {
    private ImageView iv_payed;
    private ImageView iv_time_out;
    private LinearLayout ll_pay;
    private LinearLayout ll_payed;
    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_ali_pay;
    private TextView tv_pay_type;
    private TextView tv_pay_time;
    private TextView tv_pay_name;

    private PayItemEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initUI();
        initData();
    }

    private void initUI() {
        iv_payed = (ImageView) findViewById(R.id.iv_payed);
        iv_time_out = (ImageView) findViewById(R.id.iv_time_out);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        ll_payed = (LinearLayout) findViewById(R.id.ll_payed);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_ali_pay = (TextView) findViewById(R.id.tv_ali_pay);
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_pay_name = (TextView) findViewById(R.id.tv_pay_name);
        tv_ali_pay.setOnClickListener(onClickListener);
        updateSubTitleBar("其他费用", -1, null);
    }

    private void initData() {
        // A missing extra gives null, and setUI then leaves every view as the layout defines it.
        entity = (PayItemEntity) getIntent().getSerializableExtra("entity");
        setUI();
    }

    private void setUI() {
        if (entity != null) {
            tv_name.setText(entity.name);
            // The Locale.CHINA currency format adds the yuan sign and two decimals, e.g. a price
            // of 12.5 shows as 12.50 with the yuan sign in front.
            NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
            tv_price.setText(currency.format(entity.price));
            // A payed value of 0 means unpaid: the pay area is shown and the paid area is hidden.
            // Both status images stay hidden in all three branches.
            if (entity.payed == 0) {
                ll_pay.setVisibility(View.VISIBLE);
                ll_payed.setVisibility(View.GONE);
                iv_payed.setVisibility(View.GONE);
                iv_time_out.setVisibility(View.GONE);
            } else if (entity.payed == 1) {
                iv_payed.setVisibility(View.GONE);
                iv_time_out.setVisibility(View.GONE);
                ll_pay.setVisibility(View.GONE);
                ll_payed.setVisibility(View.VISIBLE);
                tv_pay_time.setText("支付时间: " + entity.pay_time);
                tv_pay_type.setText("支付方式: " + entity.pay_type);
                tv_pay_name.setText("支付用户: " + entity.pay_name);
            } else {
                ll_pay.setVisibility(View.VISIBLE);
                ll_payed.setVisibility(View.GONE);
                iv_payed.setVisibility(View.GONE);
                iv_time_out.setVisibility(View.GONE);
            }
        }

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The placeholder message reads "stay tuned", and no payment is started.
            ToastUtil.showShortToast("敬请期待");
        }
    };
}
