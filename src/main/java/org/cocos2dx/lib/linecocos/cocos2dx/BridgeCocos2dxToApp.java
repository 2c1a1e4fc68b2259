/*
 * Routes requests from the Cocos2d-x side to app-side handler classes, chosen by caller type and
 * called by method name through reflection. request posts the work to the main looper, so handlers
 * run on the main thread whatever thread called it. getReturnFlag first checks the caller type and
 * picks the response channel, native or API, that error replies use. Each requestX method looks up
 * a public (String, String) method on its handler class and invokes it with the key and request.
 * Reflection failures are turned into error JSON and sent back through
 * AppToCocos2dx.nativeResponse under the same key.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;

import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * 콕스2dx -> 네이티브 로 데이터 전달
 *
 */
public class BridgeCocos2dxToApp {

    /**
     * These strings must match the caller types sent from the Cocos2d-x side exactly, since equals
     * is case-sensitive.
     */
    private static final String CALLER_TYPE_DATABASE = "DATABASE";
    private static final String CALLER_TYPE_NATIVE = "NATIVE";
    private static final String CALLER_TYPE_PURCHASE = "PURCHASE";
    private static final String CALLER_TYPE_RESOURCE = "RESOURCE";
    private static final String CALLER_TYPE_LOGIN = "LOGIN";
    private static final String CALLER_TYPE_LAN = "LAN";
    private static final String CALLER_TYPE_NELO = "NELO";
    private static final String CALLER_TYPE_MAT = "MAT";
    private static final String CALLER_TYPE_VUNGLE = "VUNGLE";
    private static final String CALLER_TYPE_GROWTHY = "GROWTHY";
    private static final String CALLER_TYPE_PROMOTION = "PROMOTION";

    /**
     * 콕스2dx -> 네이티브로 request 를 보내는 함수.
     *
	 * @param aKey : 구분자
     * @param aRequest : 전달파라메터
     * @param callerType : 비즈니스 로직 구분값 (DATABASE, NATIVE, PURCHASE, RESOURCE, LOGIN 등)
     * @param methodName : 호출할 메소드 이름 (위의 구분값에 따라서 호출할 메소드가 달라짐)
     *
     */
	public static void request(final String aKey, final String aRequest, final String callerType, final String methodName){
		// request returns at once; the dispatch happens later, when the main thread's looper runs
		// this Runnable.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// An unknown type gives -1 and is only logged, so no reply of any kind is sent for
				// that key.
				final int returnFlag = getReturnFlag(callerType);

				if(returnFlag == -1) {
					LogObjects.COCOS2DX_TO_APP_LOG.error("Wrong callerType : " + callerType);
					return;
				}

				// Once getReturnFlag has accepted the type, it matches exactly one of the eleven
				// branches below.
				try {
					if (callerType.equals(CALLER_TYPE_DATABASE)) {
						requestDatabase(aKey, aRequest, methodName);
					}
					else if (callerType.equals(CALLER_TYPE_NATIVE)) {
						requestNative(aKey, aRequest, methodName);
					}
					else if (callerType.equals(CALLER_TYPE_PURCHASE)) {
						requestPurchase(aKey, aRequest, methodName);
					}
					else if (callerType.equals(CALLER_TYPE_RESOURCE)) {
						requestResource(aKey, aRequest, methodName);
					}
					else if (callerType.equals(CALLER_TYPE_LOGIN)) {
						requestLogin(aKey, aRequest, methodName);
					}
					else if (callerType.equals(CALLER_TYPE_LAN)) {
						requestLAN(aKey, aRequest, methodName);
					}
					else if (callerType.equals(CALLER_TYPE_NELO)) {
						requestNelo(aKey, aRequest, methodName);
					}
					else if (callerType.equals(CALLER_TYPE_VUNGLE)) {
						requestVungle(aKey, aRequest, methodName);
					}
					else if (callerType.equals(CALLER_TYPE_MAT)) {
						requestMAT(aKey, aRequest, methodName);
					}
					else if (callerType.equals(CALLER_TYPE_GROWTHY)) {
						requestGrowthy(aKey, aRequest, methodName);
					}
					else if (callerType.equals(CALLER_TYPE_PROMOTION)) {
						requestPromotion(aKey, aRequest, methodName);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
					AppToCocos2dx.nativeResponse(aKey, NativeJsonResponseGenerator.getErrJsonString("SecurityException : " + e.getMessage()), returnFlag);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					AppToCocos2dx.nativeResponse(aKey, NativeJsonResponseGenerator.getErrJsonString("IllegalArgumentException : " + e.getMessage()), returnFlag);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					AppToCocos2dx.nativeResponse(aKey, NativeJsonResponseGenerator.getErrJsonString("NoSuchMethodException : " + e.getMessage()), returnFlag);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					AppToCocos2dx.nativeResponse(aKey, NativeJsonResponseGenerator.getErrJsonString("IllegalAccessException : " + e.getMessage()), returnFlag);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					AppToCocos2dx.nativeResponse(aKey, NativeJsonResponseGenerator.getErrJsonString("InvocationTargetException : " + e.getMessage()), returnFlag);
				}
			}
		});
	}

	/**
	 * Maps each caller type to its reply channel. For example, "PURCHASE" gives LC_API_RESPONSE
	 * (1), "GROWTHY" gives LC_NATIVE_RESPONSE (0), and "purchase" in lower case gives -1, which
	 * request treats as unknown.
	 */
	private static int getReturnFlag(String callerType) {
		int ret = 0;
		if(callerType.equals(CALLER_TYPE_DATABASE) || callerType.equals(CALLER_TYPE_NATIVE)
				|| callerType.equals(CALLER_TYPE_LAN) || callerType.equals(CALLER_TYPE_GROWTHY)
				|| callerType.equals(CALLER_TYPE_MAT) || callerType.equals(CALLER_TYPE_VUNGLE)
				|| callerType.equals(CALLER_TYPE_PROMOTION)) {
			ret = AppToCocos2dx.LC_NATIVE_RESPONSE;
		}
		else if(callerType.equals(CALLER_TYPE_PURCHASE) || callerType.equals(CALLER_TYPE_RESOURCE)
				|| callerType.equals(CALLER_TYPE_LOGIN) || callerType.equals(CALLER_TYPE_NELO)) {
			ret = AppToCocos2dx.LC_API_RESPONSE;
		}
		else {
			ret = -1;
		}
		return ret;
	}

	private static void requestDatabase(String aKey, String aRequest, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// getMethod finds only public methods with exactly two String parameters. The receiver
		// passed is the Class object, so the target has to be static; an instance method would
		// fail with IllegalArgumentException. For example, type DATABASE with method "select"
		// calls DBCocos2dxToApp.select(aKey, aRequest).
		DBCocos2dxToApp.class.getMethod(methodName, new Class[]{String.class, String.class}).invoke(DBCocos2dxToApp.class, aKey, aRequest);
	}

	/**
	 * Same lookup and invoke pattern as requestDatabase; a wrong methodName gives
	 * NoSuchMethodException, which request turns into an error reply.
	 */
	private static void requestNative(String aKey, String aRequest, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		NativeCocos2dxToApp.class.getMethod(methodName, new Class[]{String.class, String.class}).invoke(NativeCocos2dxToApp.class, aKey, aRequest);
	}

	private static void requestPurchase(String aKey, String aRequest, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		PurchaseCocos2dxToApp.class.getMethod(methodName, new Class[]{String.class, String.class}).invoke(PurchaseCocos2dxToApp.class, aKey, aRequest);
	}

	private static void requestResource(String aKey, String aRequest, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		ResourceCocos2dxToApp.class.getMethod(methodName, new Class[]{String.class, String.class}).invoke(ResourceCocos2dxToApp.class, aKey, aRequest);
	}

	private static void requestLogin(String aKey, String aRequest, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		LoginCocos2dxToApp.class.getMethod(methodName, new Class[]{String.class, String.class}).invoke(LoginCocos2dxToApp.class, aKey, aRequest);
	}

	private static void requestLAN(String aKey, String aRequest, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		LANCocos2dxToApp.class.getMethod(methodName, new Class[]{String.class, String.class}).invoke(LANCocos2dxToApp.class, aKey, aRequest);
	}

	private static void requestNelo(String aKey, String aRequest, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		NeloCocos2dxToApp.class.getMethod(methodName, new Class[]{String.class, String.class}).invoke(NeloCocos2dxToApp.class, aKey, aRequest);
	}

	private static void requestMAT(String aKey, String aRequest, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		MATCocos2dxToApp.class.getMethod(methodName, new Class[]{String.class, String.class}).invoke(MATCocos2dxToApp.class, aKey, aRequest);
	}

	private static void requestVungle(String aKey, String aRequest, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		VungleCocos2dxToApp.class.getMethod(methodName, new Class[]{String.class, String.class}).invoke(VungleCocos2dxToApp.class, aKey, aRequest);
	}

	private static void requestGrowthy(String aKey, String aRequest, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		GrowthyCocos2dxToApp.class.getMethod(methodName, new Class[]{String.class, String.class}).invoke(GrowthyCocos2dxToApp.class, aKey, aRequest);
	}

	private static void requestPromotion(String aKey, String aRequest, String methodName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// The handler classes differ only in which class is searched, so adding a caller type
		// needs a constant, a getReturnFlag entry, a branch in request and a method like these.
		PromotionCocos2dxToApp.class.getMethod(methodName, new Class[]{String.class, String.class}).invoke(PromotionCocos2dxToApp.class, aKey, aRequest);
	}
}
