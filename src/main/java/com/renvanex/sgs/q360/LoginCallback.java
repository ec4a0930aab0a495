/*
 * Handles the login screen's result the same way as the account-switch callback. If the result is
 * not cancelled, the parsed token and QiHuUtils.companyid go to callLoginResult on the GL thread;
 * an empty or missing token shows a toast.
 */
package com.renvanex.sgs.q360;

import android.text.TextUtils;
import android.widget.Toast;

import com.renvanex.sgs.Qh360SdkHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

class LoginCallback implements IDispatcherCallback {
    LoginCallback() { }
    public void onFinished(String data) {
      boolean isCancel = QiHuUtils.isCancelLogin(data);
      if (!isCancel) {
        QiHuUtils.mAccessToken = QiHuUtils.parseAccessTokenFromLoginResult(data);
        if (!TextUtils.isEmpty(QiHuUtils.mAccessToken)){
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
