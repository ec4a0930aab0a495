/*
 * Reads error_code and error_msg from the pay screen's JSON and hands them to callPayResult on the
 * GL thread. Absent keys give 0 and an empty string. Null or empty data reports nothing, and
 * unparsable JSON is only printed.
 */
package com.renvanex.sgs.q360;

import android.text.TextUtils;

import com.renvanex.sgs.Qh360SdkHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

class PayCallback implements IDispatcherCallback {

	@Override
	public void onFinished(String data) {
		if (!TextUtils.isEmpty(data)) {
			JSONObject jsonRes;
			try {
				jsonRes = new JSONObject(data);
				final int error_code = jsonRes.optInt("error_code");
				final String error_msg = jsonRes.optString("error_msg");
				//支付回调
				QiHuUtils.sActivity.runOnGLThread(new Runnable()
				{
					public void run() {
						Qh360SdkHelper.callPayResult(error_code, error_msg);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
