/*
 * Handles the result of the account-switch screen. Unless isCancelLogin reports a cancel, it
 * parses the access token into QiHuUtils.mAccessToken and reports it to Qh360SdkHelper; if no
 * token is found, it shows a toast instead.
 */
package com.renvanex.sgs.q360;

import android.text.TextUtils;
import android.widget.Toast;

import com.renvanex.sgs.Qh360SdkHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

class AccountSwitchCallback implements IDispatcherCallback{

	@Override
	public void onFinished(String data) {
	    boolean isCancel = QiHuUtils.isCancelLogin(data);
	    if (!isCancel) {
	      // 登录成功后，从返回结果(json data)中获取access token
	       QiHuUtils.mAccessToken = QiHuUtils.parseAccessTokenFromLoginResult(data);
	      if (!TextUtils.isEmpty(QiHuUtils.mAccessToken)){
	    	  // The runnable reads QiHuUtils.mAccessToken when it runs on the Cocos2d-x GL thread,
	    	  // not when it is queued.
	    	  QiHuUtils.sActivity.runOnGLThread(new Runnable(){
	          	public void run() {
	          		//成功获取到token，调用成功回调
	          		Qh360SdkHelper.callLoginResult(QiHuUtils.mAccessToken, QiHuUtils.companyid, "");
	          	}
	          });
	      } else {
	        Toast.makeText(QiHuUtils.sActivity, "获取access_token失败，请稍候再试", Toast.LENGTH_LONG).show();
	      }
	    }
	}

}
