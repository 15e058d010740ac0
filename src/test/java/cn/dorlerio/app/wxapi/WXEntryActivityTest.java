/*
 * Tests WXEntryActivity under Robolectric by building the intents WeChat would send with the SDK's
 * own MMessageActV2 sender, then checking what the activity broadcasts or hands to UzWx.miniToApp.
 * fromWeChat lets an SDK request or response write itself into the bundle and catches the started
 * intent; showMessage and opening wrap ShowMessageFromWX requests around it. broadcastFor requires
 * the activity to finish during creation after sending exactly one broadcast. The last test checks
 * that four permissions are declared by the app's own package.
 */
package cn.dorlerio.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.dorlerio.app.Manifest;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	/**
	 * The same value goes in as the sender's token and as the wx_token_key extra, so the two
	 * always match.
	 */
	private static final String TOKEN = "com.tencent.mm.openapi.token";
	private final Application app = RuntimeEnvironment.getApplication();

	/** The intent that WeChat starts the app with, made by the SDK's own sender. */
	private Intent fromWeChat(Consumer<Bundle> toBundle) {
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.token = TOKEN;
		args.content = "content";
		args.bundle = new Bundle();
		toBundle.accept(args.bundle);
		MMessageActV2.send(app, args);
		// send starts an activity on the shadow application instead of really launching it, so the
		// intent is taken back from the shadow's queue of started activities.
		return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", TOKEN);
	}

	private Intent showMessage(WXMediaMessage message) {
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = message;
		return fromWeChat(req::toBundle);
	}

	private Intent opening(String extInfo) {
		// The extInfo string is what the listener should later get as app_params.
		return showMessage(new WXMediaMessage(new WXAppExtendObject(extInfo, (byte[]) null)));
	}

	/** Starts the activity; returns the extras of the one broadcast it sent before it closed. */
	private Bundle broadcastFor(Intent intent) {
		// Only create() runs, so the broadcast and finish() must both happen in onCreate.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Broadcasts collect on the shadow application, so exactly one means this activity sent
		// one and no more.
		assertEquals(1, sent.size());
		assertEquals("cn.dorlerio.app.weixinshare", sent.get(0).getAction());
		assertEquals("cn.dorlerio.app", sent.get(0).getPackage());
		return sent.get(0).getExtras();
	}

	@Test
	public void loginAnswerBroadcastsTheCode() {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errStr = "ok";
		resp.code = "auth-code";
		Bundle extras = broadcastFor(fromWeChat(resp::toBundle));
		assertEquals(0, extras.getInt("errCode"));
		assertEquals(1, extras.getInt("type"));
		assertEquals("ok", extras.getString("msg"));
		assertEquals("auth-code", extras.getString("code"));
	}

	@Test
	public void miniProgramAnswerBroadcastsItsExtMsg() {
		WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
		resp.extMsg = "ext";
		assertEquals("ext", broadcastFor(fromWeChat(resp::toBundle)).getString("extMsg"));
	}

	@Test
	public void subscribeMessageAnswerBroadcastsItsFields() {
		WXMediaMessage message = new WXMediaMessage();
		// The ext text is a query string; the test expects template_id, openid and scene renamed
		// to templateId, openId and scene, with scene parsed to the int 1000.
		message.messageExt = "weixin://?wx_internal_resptype=subscribemessage&ret=0&openid=o-1"
				+ "&template_id=t-1&scene=1000&action=confirm&reserved=r-1";
		Bundle extras = broadcastFor(showMessage(message));
		assertEquals(18, extras.getInt("type"));
		assertEquals("t-1", extras.getString("templateId"));
		assertEquals("confirm", extras.getString("action"));
		assertEquals("o-1", extras.getString("openId"));
		assertEquals("r-1", extras.getString("reserved"));
		assertEquals(1000, extras.getInt("scene"));
	}

	@Test
	public void otherAnswersBroadcastOnlyTheCommonFields() {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
		Bundle extras = broadcastFor(fromWeChat(resp::toBundle));
		// Three extras means errCode, type and msg, the fields the login test checks besides code,
		// with nothing type-specific added.
		assertEquals(3, extras.size());
		assertEquals(BaseResp.ErrCode.ERR_AUTH_DENIED, extras.getInt("errCode"));
	}

	@Test
	public void miniProgramOpeningTheAppHandsItsExtInfoToTheListener() {
		List<String> calls = new ArrayList<>();
		// Each call is kept as the JSON text and the delete flag, so order and content can be
		// compared at the end.
		UzWx.miniToApp = (ret, delete) -> calls.add(ret + " " + delete);
		ActivityController<WXEntryActivity> controller =
				Robolectric.buildActivity(WXEntryActivity.class, opening("a=1")).create();
		// A second opening reaches the live activity through onNewIntent, so both the creation
		// path and the new-intent path are covered.
		controller.newIntent(opening("b=2"));
		UzWx.miniToApp = null;
		// With the listener cleared, this third opening must pass without a call being recorded.
		controller.newIntent(opening("c=3"));
		// extInfo arrives wrapped as the app_params field of a JSON object, with delete false each
		// time.
		assertEquals(Arrays.asList("{\"app_params\":\"a=1\"} false", "{\"app_params\":\"b=2\"} false"), calls);
	}

	@Test
	public void manifestPermissionsAreDeclaredByTheApp() throws Exception {
		for (String name : new String[] {Manifest.permission.MESSAGE, Manifest.permission.MIPUSH_RECEIVE,
				Manifest.permission.JPUSH_MESSAGE, Manifest.permission.C2D_MESSAGE}) {
			// getPermissionInfo throws if the permission is not declared, which fails the test;
			// otherwise its owner must be this package.
			assertEquals(app.getPackageName(), app.getPackageManager().getPermissionInfo(name, 0).packageName);
		}
	}
}
