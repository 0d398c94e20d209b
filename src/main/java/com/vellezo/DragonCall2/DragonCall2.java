/*
 * Hosts the Cocos2d-x game and connects it to the login and payment platform. onCreate stores the
 * activity in a static field, hands it to ViewUtil, starts WifiAndNetUtil as a service and
 * initializes the platform with platform, game and channel ids. The static login, logout and
 * recharge methods use that stored activity, so they depend on onCreate having run. They report
 * results to Lua through LuaJavaBridge, using the callback id they were given. onDestroy tells the
 * platform to exit before the activity is torn down.
 */
package com.vellezo.DragonCall2;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.vellezo.DragonCall2.util.FactoryBean;
import com.vellezo.DragonCall2.util.IConstant;
import com.vellezo.DragonCall2.util.LuaJavaBridge;
import com.vellezo.DragonCall2.util.ViewUtil;
import com.vellezo.DragonCall2.util.WifiAndNetUtil;
import com.vellezo.DragonCall2.view.LuaGLSurfaceView;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.SwiPlatformSettings;
import com.renvarex.platform.SwiProCallbackListener;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class DragonCall2 extends Cocos2dxActivity {
	private static Cocos2dxActivity context;
	/**
	 * Holds the Lua callback id of the latest recharge call, which is read later when the payment
	 * listener fires.
	 */
	private static int gamecallback = 0;

	static {
        // Loads the native game library when the class is first loaded, before any instance is
        // created.
        System.loadLibrary("game");
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("SDK", "onCreate==");

		super.onCreate(savedInstanceState);
		context = this ;
		ViewUtil.setContext(this);
		
		FactoryBean.init(context, "com.vellezo.DragonCall2.uc.R");
		
		startService(new Intent(context, WifiAndNetUtil.class));
		
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		initSDK();
	}
	
	private void initSDK() {
		SwiPlatformSettings appInfo = new SwiPlatformSettings();
		appInfo.setPlatfromId(IConstant.platfromId);                 // 平台ID
		appInfo.setGameId(IConstant.gameId );                      // 游戏ID
		String CHANNEL_ID = null;
		try {
			ApplicationInfo aplInfo = getPackageManager() .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// CHANNEL_ID is read from the manifest meta-data as an int and turned into a string.
			// If the package lookup fails, the channel id is left unset and the error is logged.
			CHANNEL_ID = aplInfo.metaData.getInt("CHANNEL_ID") +"";
			appInfo.setChannelId( CHANNEL_ID );
			Log.e("SDK", "CHANNEL_ID:"+CHANNEL_ID);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SDK", "读取CHANNEL_ID失败", e);
		}

		//初始化 一个参数 Application上下文
		SwiPlatform.getInstance().init(getApplicationContext(), appInfo);
		//用户注销设置
		SwiPlatform.getInstance().swiSetOnUserLogoutListener(new SwiProCallbackListener.OnUserLogoutLister(){
			@Override
			public void onUserLogout() {
			}
		});
	}

	private static void accountLogin(final int callback) {
		Log.i("SDK", "in...login...");
		// 调用登陆接口
		SwiPlatform.getInstance().swiLogin(context, new SwiProCallbackListener.OnLoginProcessListener() {

			@Override
			public void onLoginProcess(int code) {
				// Only 1001 and 1002 are handled. On 1001 a JSON string with userName and
				// sessionId goes to the Lua callback; 1002 only shows a toast, and other codes are
				// ignored.
				switch (code){
					case 1001:
						//登陆成功事件和逻辑处理
						Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
						String userName = SwiPlatform.getInstance().swiGetLoginUserName();
						String sessionId = SwiPlatform.getInstance().swiGetLoginSessionId();
						JSONObject param = new JSONObject();
						try {
							param.put("userName", userName);
							param.put("sessionId", sessionId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.i("SDK", "登录返回："+userName);
						LuaJavaBridge.callLuaFunctionWithString(callback, param.toString());
						
						break;
					case 1002:
						Toast.makeText(context, "用户取消登录", Toast.LENGTH_LONG).show();
						break;
				}
			}
		});
	}

	public static void accountCenter() {
		SwiPlatform.getInstance().swiLogout(context);
	}
	
	private static void recharge(String money, String serverid, int callback) {
		gamecallback = callback;
		// A random UUID without its four hyphens gives a 32-character order serial.
		UUID uuid = UUID.randomUUID();		//订单id
		String cooOrderSerial  = uuid.toString();
		cooOrderSerial = cooOrderSerial.replace("-", "");  		//去除符号
		
		int server = 2;
		int rate = 10; // 兑换比率
		String money_name = "龙币"; // 游戏货币名
		// money must be a decimal integer string such as "30"; anything else throws
		// NumberFormatException before the pay call.
		int amt = Integer.valueOf(money); // 充值金额
		String code_info =  serverid; // 游戏透传信息
		
		Log.d("SDK", "cooOrderSerial:"+cooOrderSerial);
		
		SwiPlatform.getInstance().swiUniPayForCoin(context, server, rate, money_name, cooOrderSerial, amt, code_info, 
		    new SwiProCallbackListener.OnExitChargeCenterListener() {
			@Override
			public void doOrderCheck(boolean isChargeSuc, final String orderId) {
				//支付成功返回通知
				Log.d("SDK", "orderid == " + orderId);
				// The callback id is read from gamecallback when the payment result arrives, so a
				// later recharge call replaces it.
				LuaJavaBridge.callLuaFunctionWithString(gamecallback, "1");
			}
		});
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Log.d("SDK", "onCreateView==");
		// Supplies the custom GL view that Cocos2d-x renders into.
		return new LuaGLSurfaceView(this);
	}

	@Override
	protected void onResume() {
		Log.d("SDK", "onResume==");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d("SDK", "onPause==");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Log.d("SDK", "onDestroy====");
		// Platform exit runs before super.onDestroy, while context still refers to this activity.
		SwiPlatform.getInstance().swiExit(context);
		super.onDestroy();
	}
}
