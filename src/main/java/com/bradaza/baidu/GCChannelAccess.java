/*
 * Adapts the Baidu game SDK to the framework's channel interface. Channel configuration JSON
 * drives SDK init, and each SDK result code is mapped to the success, cancel or failure method of
 * the framework callback, with a message built from RETURN_MSG or RETURN_DATA. A successful init
 * registers the session-invalid listener. A successful login stores the channel user ID, shows the
 * float view and registers the account-switch listener, and payments then send the stored ID as
 * the user ID. The two float callbacks, set through their setter methods, receive account-switch
 * and session-invalid events, so they must be set before those events arrive.
 */
package com.bradaza.baidu;

import android.app.Activity;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCChannelPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GCChannelAccess extends GCChannelBaseAccess {

	private static final String CHANNLE_TYPE = "Baidu";
	/**
	 * Set on login and on account switch, and null until then; payments pass it unchanged as the
	 * CP user ID.
	 */
	private String channelUserID;

	/**
	 * Receives account-switch results from the float window listener and is set only through
	 * channelSetFloatAccountChangeCallback.
	 */
	private GCChannelLoginCallback floatLoginCallback;
	/**
	 * Receives session-invalid events and is set only through channelSetFloatLogoutCallback.
	 */
	private GCChannelLogoutCalback floatLogoutCalback;

	@Override
	public void channelInit(final Activity context, String channelConfig,
			final GCChannelCallback gcChannelCallback) {
		String APP_ID = "";
		String APP_KEY = "";
		Boolean IS_LANDSCAPE = true;

		// Malformed JSON or any missing key ends init here with code 1, before any SDK call.
		try {
			JSONObject jsonChannelConfig = new JSONObject(channelConfig);
			APP_ID = jsonChannelConfig.getString("channel_appId");
			APP_KEY = jsonChannelConfig.getString("channel_appKey");
			// Boolean.valueOf is true only for the text "true" in any letter case, so "TRUE" gives
			// landscape while "yes" or "1" gives portrait.
			IS_LANDSCAPE = Boolean.valueOf(jsonChannelConfig
					.getString("channel_isLandscape"));

		} catch (JSONException e) {
			String errMsg = String.format(this.RETURN_MSG, 1, "C:初始化参数异常");
			gcChannelCallback.onFailed(errMsg);
			return;
		}

		BDGameSDKSetting bdGameSDKSetting = new BDGameSDKSetting();
		bdGameSDKSetting.setAppID(Integer.valueOf(APP_ID)); // 设置百度游戏
		bdGameSDKSetting.setAppKey(APP_KEY);// 设置百度游戏 参数必填
		bdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE); // 设置SDK环境：RD：开发环境，QA：测试环境，
		// RELEASE：线上环境
		if (IS_LANDSCAPE) {
			bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE); // 设置横屏
		} else {
			bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT); // 设置竖屏
		}

		// The result arrives through the callback; only code 0 counts as success, and any other
		// code reports failure with the SDK's description appended.
		BDGameSDK.init(context, bdGameSDKSetting,
				new IResponse<Void>() {
					@Override
					public void onResponse(int resultCode, String resultDesc,
							Void extraData) {
						switch (resultCode) {

						// 初始化成功
						case 0:
							// 获取公告信息。
							BDGameSDK.getAnnouncementInfo(context);

							// The session-invalid listener is registered here, so only a
							// successful init installs it.
							addUserSessionInvalidListener();

							String initSuccessMsg = String.format(RETURN_MSG,
									resultCode, "C:初始化成功");
							gcChannelCallback.onSuccess(initSuccessMsg);
							break;
						// 初始化失败
						default:
							// 其他状态码的处理逻辑。
							String initFailedMsg = String.format(RETURN_MSG,
									resultCode, "C:初始化失败|" + resultDesc);
							gcChannelCallback.onFailed(initFailedMsg);
							break;
						}
					}
				});
	}

	@Override
	public void channelLogin(final Activity context,
			final GCChannelLoginCallback gcChannelLoginCallback) {
		BDGameSDK.login(context, new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				switch (resultCode) {
				// On code 0 the float view and account-switch listener are set up before the user
				// ID is read, and the token reaches the caller through RETURN_DATA under the key
				// "token".
				case 0:
					// 显示浮动窗口。
					BDGameSDK.showFloatView(context);
					// 增加切换账号监听接口。
					addUserSuspendWindowChangeAccountListener(context);

					channelUserID = BDGameSDK.getLoginUid();
					String token = BDGameSDK.getLoginAccessToken();

					String successMsg = String.format(RETURN_DATA, "token",
							token);
					gcChannelLoginCallback.onSuccess(channelUserID, null,
							successMsg);
					break;
				// 登录取消。
				case -20:
					String cancelMsg = String.format(RETURN_MSG, resultCode,
							"C:取消登录|" + resultDesc);
					gcChannelLoginCallback.onCancel(cancelMsg);
					break;
				// 登录失败
				default:
					// 其他状态码的处理逻辑。
					String loginFailedMsg = String.format(RETURN_MSG,
							resultCode, "C:登录失败|" + resultDesc);
					gcChannelLoginCallback.onFailed(loginFailedMsg);
					break;
				}
			}
		});
	}

	@Override
	public void channelPayment(Activity context, final String gcOrderId,
			String callbackUrl, String payType, int payMoney,
			String productName, String productId, String extraData,
			final GCChannelPayCallback gcChannelPayCallback) {

		// The CP user ID comes from channelUserID, so a login must have stored it first.
		PayOrderInfo payOrderInfo = new PayOrderInfo();

		payOrderInfo.setCooperatorOrderSerial(gcOrderId); // 设置订单号
		payOrderInfo.setCpUid(channelUserID); // 设置用户ID
		payOrderInfo.setProductName(productName); // 设置商品名称，比如：60元宝
		payOrderInfo.setExtInfo(extraData); // 设置扩展字段（服务器回调会返回）
		// payMoney goes to setTotalPriceCent without conversion, and the ratio below is fixed at 1
		// for every product.
		payOrderInfo.setTotalPriceCent(payMoney); // 设置支付金额
		payOrderInfo.setRatio(1); // 充值比例，如10，表明10元换100元宝。

		BDGameSDK.pay(context, payOrderInfo, null,
				new IResponse<PayOrderInfo>() {
					@Override
					public void onResponse(int returnCode, String returnDsce,
							PayOrderInfo payOrderInfo) {
						// Code 0 reports the framework order ID captured from the call, -30 is a
						// cancel, and anything else fails with the SDK's description.
						switch (returnCode) {
						// 支付成功
						case 0:
							String paySuccessfulMsg = String.format(RETURN_MSG,
									returnCode, "C:支付成功");
							gcChannelPayCallback.onSuccess(gcOrderId,
									paySuccessfulMsg);
							break;
						// 支付取消
						case -30:
							String payCancelMsg = String.format(RETURN_MSG,
									returnCode, "C:取消支付|" + returnDsce);
							gcChannelPayCallback.onCancel(payCancelMsg);
							break;
						default:
							String payFailedMsg = String.format(RETURN_MSG,
									returnCode, "C:" + returnDsce);
							gcChannelPayCallback.onFailed(payFailedMsg);
							break;
						}

					}
				});
	}

	@Override
	public void channelLogout(Activity context,
			final GCChannelLogoutCalback gcChannelLogoutCallback) {

		// Success is reported right after BDGameSDK.logout returns, without waiting for any SDK
		// result.
		BDGameSDK.logout();
		String logoutSuccessedMsg = String.format(RETURN_MSG, 0, "C:注销成功");
		gcChannelLogoutCallback.onSuccess(logoutSuccessedMsg);
	}

	@Override
	public void channelExit(Activity context,
			final GCChannelLogoutCalback gcChannelExitCalback) {

		// The exit callback fires only when the SDK calls onGameExit, and its message always
		// carries code 0.
		BDGameSDK.gameExit(context, new OnGameExitListener() {
			@Override
			public void onGameExit() {
				String gameExitMsg = String.format(RETURN_MSG, 0, "C:退出游戏");
				gcChannelExitCalback.onSuccess(gameExitMsg);
			}
		});
	}

	@Override
	public void onResume(Activity context) {
		// Base bookkeeping runs before the SDK is notified; onPause keeps the same order.
		super.onResume(context);
		BDGameSDK.onResume(context);
	}

	@Override
	public void onPause(Activity context) {
		super.onPause(context);
		BDGameSDK.onPause(context);
	}

	@Override
	public String getChannelType() {
		return CHANNLE_TYPE;
	}

	@Override
	public void channelSetFloatAccountChangeCallback(
			GCChannelLoginCallback gcChannelLoginCallback) {
		// The account-switch listener added after login reads this field later.
		floatLoginCallback = gcChannelLoginCallback;
	}

	@Override
	public void channelSetFloatLogoutCallback(
			GCChannelLogoutCalback gcChannelLogoutCalback) {
		floatLogoutCalback = gcChannelLogoutCalback;
	}

	/**
	 * addUserSuspendWindowChangeAccountListener: (增加切换账号监听接口。)(切换账号 监听接口。
	 * ， 控制状态码说明 ： 0 切换成功  -10 登陆失败  -20 取消登陆)
	 */
	private void addUserSuspendWindowChangeAccountListener(
			final Activity activity) {
		// On code 0 it refreshes channelUserID and the token as login does, but it reports through
		// floatLoginCallback instead of the login callback.
		BDGameSDK.setSuspendWindowChangeAccountListener(activity,
				new IResponse<Void>() {
					@Override
					public void onResponse(int resultCode, String resultDesc,
							Void extraData) {
						switch (resultCode) {
						case 0:
							channelUserID = BDGameSDK.getLoginUid();
							String token = BDGameSDK.getLoginAccessToken();
							// Unlike login, this message is built inline rather than from
							// RETURN_DATA; its values are quoted the same way.
							String successMsg = String.format("{\"channelType\":\"%s\",\"token\":\"%s\"}", 
									getChannelType(), token);
							
							floatLoginCallback.onSuccess(channelUserID, null,
									successMsg);
							break;
						default:
							String loginFailedMsg = String.format(RETURN_MSG,
									resultCode, "C:登录失败|" + resultDesc);
							floatLoginCallback.onFailed(loginFailedMsg);
							break;
						// Case order inside a switch does not affect matching, so -20 reaches this
						// cancel branch even though it comes after default.
						case -20:
							String loginCancledMsg = String.format(RETURN_MSG,
									resultCode, "C:登录取消|" + resultDesc);
							floatLoginCallback.onCancel(loginCancledMsg);
							break;
						}

					}
				});

	}

	/**
	 * addUserSessionInvalidListener: 游戏会话失效监听. (设置session失效监听)
	 */
	private void addUserSessionInvalidListener() {
		// 设置回调。游戏运行过程中，如果session校验失败，会回调到这里
		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {

			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				// Only result code 0 is forwarded, and it is reported as success with code 1 in
				// the message; other codes are ignored.
				if (resultCode == 0) {
					String sessionInvalidMsg = String.format(RETURN_MSG, 1,
							"C:登录状态失效");
					floatLogoutCalback.onSuccess(sessionInvalidMsg);
				}
			}
		});
	}
}
