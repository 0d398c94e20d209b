/*
 * Shows one order from SwiPlatform.swiUniPayForCoin, and the pay button sends it to
 * PlatformInternal.pay in the background. A code-0 answer records the paid flag and the server's
 * order id, toasts them and leaves the screen. Any other answer only toasts, so the player can
 * retry or press Back. Both ways out go through exitChargeCenter.
 */
package com.renvarex.platform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiProCallbackListener;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.UIHelper;

/**
 * The charge centre for one order; leaving it reports the order to the game.
 */
public class SWIPaymentCenterActivity extends SWIAsynBaseActivity implements View.OnClickListener {
	private int server;
	private int rate;
	private int amount;
	private String orderSerial;
	private String codeInfo;

	/**
	 * Until a code-0 answer arrives, a report says not paid.
	 */
	private boolean paid = false;
	private String orderId;
	private boolean reported = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this, "swi_payment_center"));

		Bundle bundle = getIntent().getExtras();
		server = bundle.getInt("server");
		rate = bundle.getInt("rate");
		amount = bundle.getInt("amount");
		orderSerial = bundle.getString("orderSerial");
		codeInfo = bundle.getString("codeInfo");
		// Back pressed before paying reports the game's own orderSerial, because no server order
		// id exists yet.
		orderId = orderSerial;
		// moneyName labels both the product and the total shown as amount * rate; amount 6 at rate
		// 10 shows 60 followed by moneyName.
		String moneyName = bundle.getString("moneyName");

		((TextView) findViewById(ResourceUtils.getId(this, "swi_product_name"))).setText(moneyName);
		((TextView) findViewById(ResourceUtils.getId(this, "swi_pay_amount"))).setText(amount + "元");
		((TextView) findViewById(ResourceUtils.getId(this, "swi_pay_tv_exchange_ratio"))).setText(amount * rate + moneyName);
		findViewById(ResourceUtils.getId(this, "swi_btn_pay")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		callServer("正在支付...", new ServerCall() {
			@Override
			public Result call() throws SwiException {
				return PlatformInternal.getInstance().pay(orderSerial, amount, rate, server, codeInfo);
			}
		}, new OnServerResult() {
			@Override
			public void onResult(Result result) {
				if (result.OK()) {
					// A code-0 answer can still say unpaid, and that outcome is toasted and
					// reported too.
					paid = result.isPaid();
					orderId = result.getOrderId();
					UIHelper.ToastMessage(SWIPaymentCenterActivity.this, getString(ResourceUtils.getStringId(
							SWIPaymentCenterActivity.this, paid ? "swi_pay_recharge_success" : "swi_pay_recharge_failure"))
							+ "，订单号：" + orderId);
					// Leaves after every code-0 answer, paid or not.
					exitChargeCenter();
				} else {
					UIHelper.ToastMessage(SWIPaymentCenterActivity.this, result.getErrorMessage());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		exitChargeCenter();
	}

	/**
	 * Leaving the charge centre, by Back or after the answer, reports the order once.
	 */
	private void exitChargeCenter() {
		// The flag stops a second report, for example when Back is pressed while finish() is still
		// pending after an answer.
		if (!reported) {
			reported = true;
			SwiProCallbackListener.onExitChargeCenter(paid, orderId);
		}
		finish();
	}
}
