/*
 * Receives callbacks from the WeChat Open SDK. onCreate and onNewIntent build or reuse an IWXAPI
 * with the app id from Util and pass the intent to handleIntent, which calls back onReq or onResp
 * on this activity. onReq turns the extension info of an incoming show-message request into a JSON
 * object and hands it to the static UzWx.miniToApp callback when one is set. onResp packs the
 * response fields into a broadcast that only this package receives, logs the result code, and
 * closes the activity.
 */
package cn.dorlerio.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Set in onCreate and reused by onNewIntent, so onCreate must run before any new intent
	 * arrives.
	 */
	private IWXAPI api;
	private static final String TAG = "WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Tim","=========onCreate============");
		String id = Util.getAppId(getApplicationContext());
		api = WXAPIFactory.createWXAPI(this, id, false);
		// handleIntent dispatches to onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("Tim","=========onNewIntent============");
		// Replacing the stored intent makes later getIntent calls return the newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq baseReq) {
		Log.e("Tim","=========onReq============");
		if (baseReq != null) {
			// A failed cast, such as a request that is not a ShowMessageFromWX.Req or a media
			// object that is not a WXAppExtendObject, is caught by the empty handler below, so
			// such requests produce no callback.
			try {
				//转换成微信请求消息对象
				ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
				if (showReq != null) {
					//获取微信传来的消息对象
					WXMediaMessage wxMsg = showReq.message;
					//从第三方消息对象中获取附加消息
					WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
					//将参数封装到JSONObject对象
					JSONObject ret = new JSONObject();
					// For example, extInfo "a=1" yields {"app_params":"a=1"}.
					ret.put("app_params", obj.extInfo);
					if (UzWx.miniToApp != null) {
						UzWx.miniToApp.success(ret, false);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp baseResp) {
		Log.e("Tim","=========onResp============");
		Intent intent = new Intent();
		// errCode, type and msg are sent for every response; type-specific extras are added only
		// for the three types below.
		intent.putExtra("errCode", baseResp.errCode);
		intent.putExtra("type", baseResp.getType());
		intent.putExtra("msg", baseResp.errStr);

		// The type code tells which response subclass arrived, so each cast matches its branch;
		// other types carry only the three common extras.
		if(baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
			SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
			intent.putExtra("code", authResp.code);
		}else if(baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
			intent.putExtra("extMsg", launchMiniProResp.extMsg);
		}else if(baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE){
			SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;
			intent.putExtra("templateId", subscribeMsgResp.templateID);
			intent.putExtra("action", subscribeMsgResp.action);
			intent.putExtra("openId", subscribeMsgResp.openId);
			intent.putExtra("reserved", subscribeMsgResp.reserved);
			intent.putExtra("scene", subscribeMsgResp.scene);
		}


		
		// For package p the action is "p.weixinshare", and setPackage limits delivery to receivers
		// inside this app.
		intent.setAction(getPackageName()+".weixinshare");
		intent.setPackage(getPackageName());
		
		sendBroadcast(intent);
		
        // Only logs the outcome; the broadcast has already been sent for every result code.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
            	Log.v(TAG, "发送成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            	Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            	Log.v(TAG, "发送被拒绝");
                break;
            default:
            	Log.v(TAG, "发送返回");
                break;
        }
        // Runs after every response, so the activity does not stay on screen.
        finish();
	}
}
