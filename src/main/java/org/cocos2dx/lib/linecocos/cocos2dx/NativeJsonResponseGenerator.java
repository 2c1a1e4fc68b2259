/*
 * Builds the JSON envelopes handed back to the native side. Success forms set "result" to true;
 * error forms set it to false and add an "error" message; either can carry a numeric "resCode".
 * The String-returning forms serialize with the shared Gson from GsonInstance. The JsonObject
 * forms return the object unserialized so a caller can add fields first. The overloads that take a
 * response value start from getSuccessJsonObj, so keys come out in the order result, response,
 * resCode.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.cocos2dx.lib.linecocos.utils.GsonInstance;

/**
 * Cocos2dx(C++)パート間を繋ぐJniインタラクションため必要なJSON文字列を生成する
 */
public class NativeJsonResponseGenerator {

	/**
	 * Smallest success reply, {"result":true}. It carries no resCode, so a reader must treat a
	 * missing resCode as absent rather than as zero.
	 */
	public static String getSuccessJsonString() {
		final JsonObject json = new JsonObject();
		json.addProperty("result", true);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	/**
	 * A bare int always selects this overload and becomes resCode, e.g. getSuccessJsonString(200)
	 * gives {"result":true,"resCode":200}.
	 */
	public static String getSuccessJsonString(int resCode) {
		final JsonObject json = new JsonObject();
		json.addProperty("result", true);
		json.addProperty("resCode", resCode);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	/**
	 * Left unserialized so the overloads below, or other callers, can add "response" and "resCode"
	 * before writing it out.
	 */
	public static JsonObject getSuccessJsonObj() {
		final JsonObject json = new JsonObject();
		json.addProperty("result", true);

		return json;
	}

	public static JsonObject getSuccessJsonObj(int resCode) {
		final JsonObject json = new JsonObject();
		json.addProperty("result", true);
		json.addProperty("resCode", resCode);

		return json;
	}

	/**
	 * The text is stored as a JSON string, so ("ok") gives {"result":true,"response":"ok"}. JSON
	 * text passed here arrives escaped inside a string; use the JsonElement overload to nest it as
	 * structure.
	 */
	public static String getSuccessJsonString(final String response) {
		final JsonObject json = getSuccessJsonObj();
		json.addProperty("response", response);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	/**
	 * For example, ("ok", 200) gives {"result":true,"response":"ok","resCode":200}.
	 */
	public static String getSuccessJsonString(final String response,int resCode) {
		final JsonObject json = getSuccessJsonObj();
		json.addProperty("response", response);
		json.addProperty("resCode", resCode);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	/**
	 * The element is nested as it is, so an object or array reaches the native side as structured
	 * JSON rather than as text.
	 */
	public static String getSuccessJsonString(final JsonElement item) {
		final JsonObject json = getSuccessJsonObj();
		json.add("response", item);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	public static String getSuccessJsonString(final JsonElement item,int resCode) {
		final JsonObject json = getSuccessJsonObj();
		json.add("response", item);
		json.addProperty("resCode", resCode);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	/**
	 * A boolean stays a JSON true or false under "response", not the string "true".
	 */
	public static String getSuccessJsonString(final boolean item) {
		final JsonObject json = getSuccessJsonObj();
		json.addProperty("response", item);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	public static String getSuccessJsonString(final boolean item,int resCode) {
		final JsonObject json = getSuccessJsonObj();
		json.addProperty("response", item);
		json.addProperty("resCode", resCode);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	/**
	 * A literal such as 5 matches getSuccessJsonString(int) before this boxed form, so it lands in
	 * resCode. Pass Integer.valueOf(5) to get "response":5.
	 */
	public static String getSuccessJsonString(final Number item) {
		final JsonObject json = getSuccessJsonObj();
		json.addProperty("response", item);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	public static String getSuccessJsonString(final Number item,int resCode) {
		final JsonObject json = getSuccessJsonObj();
		json.addProperty("response", item);
		json.addProperty("resCode", resCode);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	/**
	 * The Character is written as a one-character JSON string.
	 */
	public static String getSuccessJsonString(final Character item) {
		final JsonObject json = getSuccessJsonObj();
		json.addProperty("response", item);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	public static String getSuccessJsonString(final Character item,int resCode) {
		final JsonObject json = getSuccessJsonObj();
		json.addProperty("response", item);
		json.addProperty("resCode", resCode);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	/**
	 * The error reply uses the same "result" key as success replies, with false, so the native
	 * side can branch on one field.
	 */
	public static String getErrJsonString(String error) {
		final JsonObject json = new JsonObject();

		json.addProperty("result", false);
		json.addProperty("error", error);

		return GsonInstance.getInstance().getGson().toJson(json);
	}

	/**
	 * The error code goes under "resCode", the same key as success codes, e.g. ("x", 10004) gives
	 * {"result":false,"error":"x","resCode":10004}.
	 */
	public static String getErrJsonString(String error,int errCode) {
		final JsonObject json = new JsonObject();

		json.addProperty("result", false);
		json.addProperty("error", error);
		json.addProperty("resCode", errCode);

		return GsonInstance.getInstance().getGson().toJson(json);
	}
}
