/*
 * Wraps the SDK's Matrix entry points for a Cocos2d-x activity. Each action builds an Intent aimed
 * at ContainerActivity, with a function_code and options in its extras, and starts it through
 * Matrix with a callback that parses the JSON result. init must run first, because every builder,
 * toast and callback reads the static sActivity it copies from Qh360SdkHelper. Login and account
 * switch share mAccessToken and the parsing helpers with the separate callback classes. The quit
 * and anti-addiction callbacks either finish the activity or chain into real-name registration.
 */
package com.renvanex.sgs.q360;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bf.sgs.qh360.R;
import com.renvanex.sgs.Qh360SdkHelper;
import com.renvanex.sgs.StatisticsData;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class QiHuUtils {
	private static QiHuUtils instance = null;
	/**
	 * Null until init copies it from Qh360SdkHelper; every intent builder, toast and callback uses
	 * it.
	 */
	public static Cocos2dxActivity sActivity;
	
	/**
	 * Overwritten by each non-cancelled login or switch result; it is null when that result held
	 * no parsable token.
	 */
	public static String mAccessToken = null;
	public static String companyid = "1";
	private static IDispatcherCallback mPayCallback = new PayCallback();
	private static IDispatcherCallback mLoginCallback = new LoginCallback();
	private static IDispatcherCallback  mAccountSwitchCallback=new AccountSwitchCallback();
	
	private QiHuUtils()
	{
		
	}
	public static QiHuUtils getInstance() {
		
		if (instance == null) {
			instance = new QiHuUtils();
		}
		return instance;
	}
	
	public void init()
	{
		// Must precede all other calls: it sets the activity used everywhere else, then
		// initialises Matrix with it.
		sActivity = Qh360SdkHelper.sActivity;
		Matrix.init(sActivity);
	}

	public void login(boolean isLandScape)
	{
		Intent intent = getLoginIntent(isLandScape);
		IDispatcherCallback callback = mLoginCallback;
		// Login goes through Matrix.execute, while the switch, pay, quit, real-name and BBS
		// screens use Matrix.invokeActivity.
		Matrix.execute(sActivity, intent, callback);
		
	}
	
	public void switchLogin(boolean isLandScape)
	{
		Intent intent=getSwitchAccountIntent(isLandScape);
		IDispatcherCallback callback=mAccountSwitchCallback;
		Matrix.invokeActivity(sActivity, intent, callback);
		
	}
	
	
	
	/**
	 * Expects at least ten entries: 0 user id, 1 order id, 2 amount, 3 rate, 4 product id, 5
	 * product name, 6 notify URI, 7 app user id, 8 app user name, 9 extension. A shorter array
	 * throws ArrayIndexOutOfBoundsException before anything is launched.
	 */
	public void pay(String[] infos)
	{
		QihooPayInfo payInfo = new QihooPayInfo();
		payInfo.setQihooUserId(infos[0]);
		payInfo.setMoneyAmount(infos[2]);
		payInfo.setExchangeRate(infos[3]);
		payInfo.setProductId(infos[4]);
		payInfo.setProductName(infos[5]);
		payInfo.setNotifyUri(infos[6]);
		payInfo.setAppName(sActivity.getString(R.string.app_name));
		payInfo.setAppUserId(infos[7]);
		payInfo.setAppUserName(infos[8]);
		// infos[9] fills both extension fields.
		payInfo.setAppExt1(infos[9]);
		payInfo.setAppExt2(infos[9]);
		payInfo.setAppOrderId(infos[1]);
		// Orientation is fixed at landscape here; the result goes to PayCallback.
		Intent intent =getPayIntent(true, payInfo);
		intent.putExtra("function_code", 1025);
		Matrix.invokeActivity(sActivity, intent,mPayCallback);
	}
	
	
	public void doSdkQuit(boolean isLandScape){
		Intent intent = getQuitIntent(isLandScape);
		Matrix.invokeActivity(sActivity, intent, mQuitCallback);
	}
	
	public void onDestory()
	{
		Matrix.destroy(sActivity);
	}
	
	
	
	/**
	 * Each builder puts isLandScape under screen_orientation plus its own function_code; the
	 * remaining login extras are all false or empty.
	 */
	private static Intent getLoginIntent(boolean isLandScape) {
		Intent intent = new Intent(sActivity, ContainerActivity.class);
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("login_show_close_icon", false);
		intent.putExtra("support_offline", false);
		intent.putExtra("show_autologin_switch", false);
		intent.putExtra("hide_wellcom", false);
		intent.putExtra("ui_background_picture_in_assets", "");
		intent.putExtra("autologin_noui", false);
		intent.putExtra("show_dlg_on_failed_autologin", false);
		return intent;
	}
	
	private static Intent getSwitchAccountIntent(boolean isLandScape) {
		Intent intent = new Intent(sActivity, ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("function_code", 258);
		intent.putExtra("login_show_close_icon", false);
		intent.putExtra("support_offline", false);
		intent.putExtra("hide_wellcom", false);
		intent.putExtra("ui_background_pictrue", "");
		intent.putExtra("ui_background_picture_in_assets", "");
		return intent;
	  }
	
	/**
	 * Copies each QihooPayInfo field into a Bundle under fixed keys, adds function_code, and
	 * attaches the bundle as the intent's extras.
	 */
	protected static Intent getPayIntent(boolean isLandScape, QihooPayInfo pay) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("qihoo_user_id", pay.getQihooUserId());
		bundle.putString("amount", pay.getMoneyAmount());
		bundle.putString("rate", pay.getExchangeRate());
		bundle.putString("product_name", pay.getProductName());
		bundle.putString("product_id", pay.getProductId());
		bundle.putString("notify_uri", pay.getNotifyUri());
		bundle.putString("app_name", pay.getAppName());
		bundle.putString("app_user_name", pay.getAppUserName());
		bundle.putString("app_user_id", pay.getAppUserId());
		bundle.putString("app_ext_1", pay.getAppExt1());
		bundle.putString("app_ext_2", pay.getAppExt2());
		bundle.putString("app_order_id", pay.getAppOrderId());
		bundle.putInt("function_code", 1025);
		Intent intent = new Intent(sActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Returns true only when the data parses and errno is -1 or absent (optInt defaults to -1),
	 * and then toasts errmsg. For example, {"errno":-1,"errmsg":"x"} toasts x and returns true,
	 * and {"errno":0} returns false. Text that is not JSON lands in the catch and also returns
	 * false, so callers go on to token parsing.
	 */
	static boolean isCancelLogin(String data) {
	    boolean isCancel = true;
	    try {
	      JSONObject joData = new JSONObject(data);
	      int errno = joData.optInt("errno", -1);
	      String errmsg = joData.optString("errmsg");
	      if (-1 == errno) {
	        Toast.makeText(QiHuUtils.sActivity, errmsg, Toast.LENGTH_LONG).show();
	      } else {
	        isCancel = false;
	      }
	    } catch (Exception e) {
	      isCancel = false;
	    }
	    return isCancel;
	  }
	  
	  /**
	   * Returns data.access_token, so {"data":{"access_token":"t"}} gives t. A missing data object
	   * or token, or unparsable text, is printed and yields null, which the callers' isEmpty check
	   * turns into a toast.
	   */
	  static String parseAccessTokenFromLoginResult(String loginRes) {
	    String token = null;
	    try {
	      JSONObject joRes = new JSONObject(loginRes);
	      JSONObject dataNode = joRes.getJSONObject("data");
	      token = dataNode.getString("access_token");
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return token;
	  }
	  
	  /**
	   * Only which == 0 keeps the game running. Any other value, including a missing which
	   * (defaulting to -1), calls quitGame, and unparsable data is printed and ignored.
	   */
	  private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		    @Override
		    public void onFinished(String data) {
		      try {
		        JSONObject json = new JSONObject(data);
		        int which = json.optInt("which", -1);
		        switch (which) {
		          case 0:
		            break;
		          default:
		            quitGame();
		            break;
		        }
		      } catch (JSONException e) {
		        e.printStackTrace();
		      }
		    }
		  };
		  /**
		   * Forwards the registration result unchanged to StatisticsData's pt.
		   */
		  private IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback()
		  {
		    public void onFinished(String data)
		    {
		    	StatisticsData.getInstance().pt(data);
		    }
		  };
		  
		  private Intent getQuitIntent(boolean isLandScape) {
			    Bundle bundle = new Bundle();
			    bundle.putBoolean("screen_orientation", isLandScape);
			    bundle.putInt("function_code", 2050);
			    Intent intent = new Intent(sActivity, ContainerActivity.class);
			    intent.putExtras(bundle);
			    return intent;
			  }
			  
			  /**
			   * The callback hands the raw data to StatisticsData's pt first, even when it is
			   * empty, and only then interprets it.
			   */
			  public void doSdkAntiAddictionQuery(String qihooUserId, String accessToken) {
			    Intent intent = getAntiAddictionIntent(qihooUserId, accessToken);
			    Matrix.execute(sActivity, intent, new IDispatcherCallback()
			    {
			      public void onFinished(String data)
			      {
			    	  StatisticsData.getInstance().pt(data);
			        JSONObject jsonRes = null;
			        if (!TextUtils.isEmpty(data)) {
			          try {
			            jsonRes = new JSONObject(data);

			            int errorCode = jsonRes.getInt("error_code"); //接口返回码，0表示正常
			            if(errorCode == 0) {	//接口正常
			               // The status comes from content.ret[0]; a missing key or an empty ret
			               // array throws JSONException, which shows the exception toast.
			               JSONObject result = jsonRes.getJSONObject("content") //接口返回实体
			                  .getJSONArray("ret")
			                  .getJSONObject(0);
			               int status = result.getInt("status");
			               // Status 0 toasts result_1 and opens real-name registration in
			               // landscape with login_bg_transparent false. Status 1 only toasts
			               // result_1, 2 toasts result_2, and any other value shows nothing.
			               if(status == 0) {
			            	   Toast.makeText(sActivity, getString(R.string.anti_addiction_query_result_1), Toast.LENGTH_LONG).show();
			            	   // Uses the static QihooPayInfo.qihooUserId, not this method's
			            	   // qihooUserId argument.
			            	   doSdkRealNameRegister(true, false, QihooPayInfo.qihooUserId);
			               } else if(status == 1){
			            	   Toast.makeText(sActivity, getString(R.string.anti_addiction_query_result_1), Toast.LENGTH_LONG).show();
			               } else if(status == 2){
			            	   Toast.makeText(sActivity, getString(R.string.anti_addiction_query_result_2), Toast.LENGTH_LONG).show();
			               }
			            } else {	//接口异常
			            	// A non-zero error_code shows error_msg; if that key is missing,
			            	// getString throws and the exception toast follows.
			            	Toast.makeText(sActivity, jsonRes.getString("error_msg"), Toast.LENGTH_SHORT).show();
			            }
			          } catch (JSONException e) {
			            Toast.makeText(sActivity, getString(R.string.anti_addiction_query_exception), Toast.LENGTH_LONG).show();
			            e.printStackTrace();
			          }
			        }
			      }
				private CharSequence getString(int resId) {
					return sActivity.getString(resId);
				}
			    });
			  }
			  
			  private Intent getAntiAddictionIntent(String qihooUserId, String accessToken) {
			    Bundle bundle = new Bundle();
			    bundle.putString("access_token", accessToken);
			    bundle.putString("qihoo_user_id", qihooUserId);
			    bundle.putInt("function_code", 2052);
			    Intent intent = new Intent(sActivity, ContainerActivity.class);
			    intent.putExtras(bundle);
			    return intent;
			  }
			  
			  protected void doSdkRealNameRegister(boolean isLandScape, boolean isBgTransparent, String qihooUserId)
			  {
			    Intent intent = getRealNameRegisterIntent(isLandScape, isBgTransparent, qihooUserId);
			    Matrix.invokeActivity(sActivity, intent, mRealNameRegisterCallback);
			  }
			  
			  private Intent getRealNameRegisterIntent(boolean isLandScape, boolean isBgTransparent, String qihooUserId) {
			    Bundle bundle = new Bundle();
			    bundle.putBoolean("screen_orientation", isLandScape);
			    bundle.putBoolean("login_bg_transparent", isBgTransparent);
			    bundle.putString("qihoo_user_id", qihooUserId);
			    bundle.putInt("function_code", 260);
			    Intent intent = new Intent(sActivity, ContainerActivity.class);
			    intent.putExtras(bundle);
			    return intent;
			  }
			  
			  public void doSdkBBS(boolean isLandScape) {
			    Intent intent = getBBSIntent(isLandScape);
			    // No callback is supplied, so nothing here handles this screen's result.
			    Matrix.invokeActivity(sActivity, intent, null);
			  }
			  
			  private Intent getBBSIntent(boolean isLandScape) {
			    Bundle bundle = new Bundle();
			    bundle.putBoolean("screen_orientation", isLandScape);
			    bundle.putInt("function_code", 2049);
			    Intent intent = new Intent(sActivity, ContainerActivity.class);
			    intent.putExtras(bundle);
			    return intent;
			  }
			  
			  public void quitGame()
			  {
			    // Releases any orientation lock before the activity finishes.
			    sActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			    sActivity.finish();
			  }
			
}
