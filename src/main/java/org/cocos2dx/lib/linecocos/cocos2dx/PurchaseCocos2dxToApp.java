/*
 * Bridges native store calls to the billing layer and sends each result back through
 * AppToCocos2dx.nativeResponse under the caller's cb key. itemListStore looks up the requested
 * product ids and echoes the caller's array with displayPrice filled in. purchase reads the user
 * id, runs the purchase with the Activity stored by initWithActivity, then fetches the balance
 * before replying. Replies use resCode 200 for success and 10001 for errors.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.naver.android.commons.lang.StringUtils;
import jp.naver.common.android.billing.BillingResult;
import jp.naver.common.android.billing.google.iab3.SkuDetailResult;
import jp.naver.common.android.billing.google.iab3.SkuDetails;

import org.cocos2dx.lib.linecocos.billing.LCBillingAPI;
import org.cocos2dx.lib.linecocos.billing.LCBillingManager;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.http.HttpConstants;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * アイテムストア向け機能実装
 */
public class PurchaseCocos2dxToApp {

	/** サーバーからの返答エラーコード */
	private static final String RES_CODE = "resCode";

	/** 通信ステータス */
	private static final int RES_CODE_SUCCESS = 200;

	/**
	 * Null until initWithActivity runs. purchase passes it to LCBillingManager.
	 */
	private static Activity mActivity;

	public static void initWithActivity(Activity activity) {
		mActivity = activity;
    }


	/** 売り物　リスト取得 */
	public static void itemListStore(final String cb, String json) {

		JsonParser jsonParser = new JsonParser();
		JsonObject responseJson = new JsonObject();
		JsonArray cocosJsonArray = new JsonArray();
		ArrayList<String> idList = new ArrayList<String>();
		
		LogObjects.MAIN_LOG.debug(json);

		// json is a JSON array of objects, each with a "productId" string. All of those ids are
		// looked up together; empty json is an empty list.
		if (!StringUtils.isEmpty(json)) {
			cocosJsonArray = (JsonArray) jsonParser.parse(json);

			for (int i = 0; i < cocosJsonArray.size(); i++) {
				JsonObject obj = (JsonObject) cocosJsonArray.get(i);
				idList.add(obj.get("productId").getAsString());
			}
		}

		// Ids are passed in array order. An empty json gives an empty list here.
		final SkuDetailResult skuDetailResult = LCBillingManager.getItemLisStore(idList);

		if (skuDetailResult.isSuccess()) {
			ArrayList<SkuDetails> skuDetailList = skuDetailResult
					.getSkuDetailList();
			// Maps each returned sku to its price. Skus with a null price are left out, so their
			// items get no displayPrice.
			Map<String, String> priceMap = new HashMap<String, String>();

			for (SkuDetails skuDetails : skuDetailList) {
				String productId = skuDetails.getSku();
				String displayPrice = skuDetails.getPrice();

				if (null != displayPrice) {
					priceMap.put(productId, displayPrice);
				}
			}

			// Walks the caller's own array, so the reply keeps the input order and any extra
			// fields. For example, [{"productId":"a"},{"productId":"b"}] with only "a" priced at
			// "100" gives a displayPrice on "a" alone.
			for (int i = 0; i < cocosJsonArray.size(); i++) {
				JsonObject obj = (JsonObject) cocosJsonArray.get(i);
				String productId = obj.get("productId").getAsString();

				String price = priceMap.get(productId);

				if (null != price) {
					obj.addProperty("displayPrice", price);
				}
			}

			// The reply shape is {"response":{"result":{"items":[...]}},"resCode":200}. It has no
			// top-level "result" flag, unlike the NativeJsonResponseGenerator envelopes.
			try {
				JsonObject mainJson = new JsonObject();
				JsonObject object = new JsonObject();
				object.add("items", cocosJsonArray);
				mainJson.add("result", object);
				responseJson.add("response", mainJson);
				responseJson.addProperty(RES_CODE, RES_CODE_SUCCESS);

				AppToCocos2dx.nativeResponse(cb, responseJson.toString(), AppToCocos2dx.LC_API_RESPONSE);
				LogObjects.MAIN_LOG.debug("itemliststore1= " + responseJson.toString());

			} catch (Exception e) {
				AppToCocos2dx.nativeResponse(cb, NativeJsonResponseGenerator.getErrJsonString("Billing api exception : Failed To retrieve product price", 10001), AppToCocos2dx.LC_API_RESPONSE);
			}
		} else {
			// A failed lookup still answers with resCode 200 and the unpriced items. The native
			// side sees the failure only as missing displayPrice values.
			try {
				JsonObject mainJson = new JsonObject();
				JsonObject object = new JsonObject();
				object.add("items", cocosJsonArray);
				mainJson.add("result", object);
				responseJson.add("response", mainJson);
				responseJson.addProperty(RES_CODE, RES_CODE_SUCCESS);

				AppToCocos2dx.nativeResponse(cb, responseJson.toString(), AppToCocos2dx.LC_API_RESPONSE);
			} catch (Exception e) {
				AppToCocos2dx.nativeResponse(cb, NativeJsonResponseGenerator.getErrJsonString("Billing api exception : Failed To retrieve product price", 10001), AppToCocos2dx.LC_API_RESPONSE);
			}
		}

	}

	/** ストアからアイテムを購入する */
	public static void purchase(final String cb, final String productId) {

    	// If reading the user id throws, the catch below replies with 10001 and the purchase is
    	// never started.
    	String userId = "";

		try {
			//ユーザーIDを取得
		    userId =  UserData.getInstance().getModel().getUserid();
			LogObjects.MAIN_LOG.debug("purchase start = " + productId);

		} catch (Exception e) {
			e.printStackTrace();
			AppToCocos2dx.nativeResponse(cb, NativeJsonResponseGenerator.getErrJsonString(  "UserData has no user id info" , 10001 ), AppToCocos2dx.LC_API_RESPONSE);
			return;
		}

		// The listener answers through either onPurchaseResult or onErrorResult. Both paths send a
		// reply.
		LCBillingManager.purchase(mActivity, userId, productId, new LCBillingManager.PurchaseListener() {

			@Override
			public void onPurchaseResult(final BillingResult purchaseResult) {
				LogObjects.MAIN_LOG.debug("purchase result = " + purchaseResult.result);

				// On failure the error status is only logged. The outcome travels on as
				// bPurchaseResult.
				if (!purchaseResult.result)
				{
					LogObjects.MAIN_LOG.debug("purchase error status = " + purchaseResult.error.status);
				}

				//nativeResponseを一個にするため、購入結果をgetBalanceのコールバックへ渡す
				final boolean bPurchaseResult = purchaseResult.result;

				try	{
					LogObjects.MAIN_LOG.debug("purchase getBalance start");
					// The balance is fetched even after a failed purchase. The listener then picks
					// the reply from bPurchaseResult.
					LCBillingAPI.getBalance(new HttpListener() {
						@Override
						public void onHttpLoadSuccess(HttpResultModel http) {
							LogObjects.MAIN_LOG.debug("purchase getBalance onHttpLoadSuccess");
							JsonParser jsonParser = new JsonParser();
							
							if (bPurchaseResult)
							{
								JsonObject  responseJson = new JsonObject();
								JsonObject objResult = new JsonObject();
								
								//残高レスポンスからresultデータを取ってくる
								JsonElement element = jsonParser.parse(http.getResponseToString());
								// The balance response itself becomes the reply body, and its
								// "result" object is taken out for the reward fields. Without
								// "result", objResult stays a new empty object.
								if (null!=element)
								{
									responseJson = element.getAsJsonObject();
									if (responseJson.has("result"))
									{
										objResult = responseJson.get("result").getAsJsonObject();
									}
								}
								
								//購入の戻り値からリワード情報をresultに追加
								JsonObject succReslt = getRewardResult( objResult, purchaseResult.returnParam );
								// getRewardResult adds popupMessage, amt and rewardType to
								// objResult and returns that same object. Writing it back replaces
								// the balance "result" with the augmented one.
								if (null!=succReslt)
								{
									responseJson.add("result", succReslt);
								}

								// The final shape is {"response":{...balance
								// fields,"result":{...}},"resCode":200}.
								JsonObject mainJson = new JsonObject();
								mainJson.add("response", responseJson);
								mainJson.addProperty(RES_CODE, RES_CODE_SUCCESS);
								AppToCocos2dx.nativeResponse(cb, mainJson.toString(), AppToCocos2dx.LC_API_RESPONSE);
								
							} else {
								AppToCocos2dx.nativeResponse(cb, NativeJsonResponseGenerator.getErrJsonString( "purchase has failed." , 10001), AppToCocos2dx.LC_API_RESPONSE);
							}
						}

						@Override
						public void onHttpLoadFailure(Exception error) {
							LogObjects.MAIN_LOG.debug("purchase getBalance onHttpLoadFailure");
							LogObjects.HTTP_LOG.error(error);
							//nativeResponseを一個にするため、購入結果に応じたエラー応答を返す
							HttpResultModel hrm = new HttpResultModel();
							// When the balance call fails, resCode still reflects the purchase:
							// 200 if the purchase succeeded, 10001 if not. resType is ERROR in
							// both cases.
							if (bPurchaseResult)
								hrm.setResCode(RES_CODE_SUCCESS);
							else
								hrm.setResCode(10001);
							hrm.setResType(HttpConstants.HTTP_RES_TYPE.ERROR);
							AppToCocos2dx.nativeResponse(cb, HttpResultModel.toString(hrm), AppToCocos2dx.LC_API_RESPONSE);
						}
					});						

				}catch (Exception e) {
					LogObjects.HTTP_LOG.error( e );
					//nativeResponseを一個にするため、購入結果に応じたエラー応答を返す
					HttpResultModel hrm = new HttpResultModel();
					// The same rule applies when starting the balance request throws. The reply
					// depends on the purchase outcome, not on this exception.
					if (bPurchaseResult)
						hrm.setResCode(RES_CODE_SUCCESS);
					else
						hrm.setResCode(10001);
					hrm.setResType(HttpConstants.HTTP_RES_TYPE.ERROR);
					AppToCocos2dx.nativeResponse(cb, HttpResultModel.toString(hrm), AppToCocos2dx.LC_API_RESPONSE);
				}

			}

			@Override
			public void onErrorResult(int errorCode, String errorMessage) {
				// The billing error code goes under "errCode", and resCode is fixed at 10001.
				JsonObject json = new JsonObject();
				json.addProperty("result", false);
				json.addProperty("error", errorMessage);
				json.addProperty("errCode", errorCode);
				json.addProperty(RES_CODE, 10001);

				AppToCocos2dx.nativeResponse(cb, json.toString(), AppToCocos2dx.LC_API_RESPONSE);
			}
		});
	}
	
	/** リーワードがあるかないかを返す */
	private static JsonObject getRewardResult( JsonObject retObj,  String retStr )	{
		// retStr is the purchase returnParam, read as a JSON object. Each of the three fields is
		// copied only if present. A JSON-null popupMessage becomes "", and amt is read as an int.
		// Both returns hand back retObj.
		JsonParser jsonParser = new JsonParser();
		JsonElement element = jsonParser.parse(retStr);
		if (null!=element)
		{
			JsonObject objRetInfo = element.getAsJsonObject();
			if (objRetInfo.has("popupMessage"))
			{
				JsonElement tempVal = objRetInfo.get("popupMessage");
				retObj.addProperty("popupMessage", !tempVal.isJsonNull() ? tempVal.getAsString() : "");
			}
			if (objRetInfo.has("amt"))
			{
				retObj.addProperty("amt", objRetInfo.get("amt").getAsInt());
			}
			if (objRetInfo.has("rewardType"))
			{
				retObj.addProperty("rewardType", objRetInfo.get("rewardType").getAsString());
			}
			return retObj;
		}
		
		return retObj;
	}


}
