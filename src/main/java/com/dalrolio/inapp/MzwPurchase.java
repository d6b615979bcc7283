/*
 * Bridges the payment SDK's login and pay flows to native code: every SDK result is reduced to a
 * tag, LOGIN or PAY, and a message, then passed through callC to the native onMzwStatus. login
 * first initialises the SDK and starts the login only when init reports 1; otherwise it reports
 * LOGIN FAIL.
 */
package com.dalrolio.inapp;

import com.dalrolio.ram.BattleAlert;
import com.jaldara.sdk.login.MzwApiCallback;
import com.jaldara.sdk.login.MzwApiFactory;
import com.jaldara.sdk.pay.domain.Order;

public class MzwPurchase {
	public static final String MyName= "MzwPurchase";
	
	public static MzwPurchase theInstance= null;
	
	public static void init() {
		// Creates theInstance at most once; later calls keep the existing object.
		if ( theInstance == null ) {
			theInstance= new MzwPurchase();
		}
	}
	
	public static final void callC( String strTag, String strMsg) {
		BattleAlert.log("MzwPurchase.call Tag="+strTag+"; Msg="+strMsg );
		
		onMzwStatus(strTag, strMsg);
	}
	
	/**探测到Mzw.login */
	public static void login() {
		BattleAlert.log("call Mzw.login");
		
		init();

		MzwApiFactory.getInstance().init(BattleAlert.getInstance(), 1, 0, new MzwApiCallback() { 
			public void onResult(int resultCode, Object result) { 
				if (resultCode == 1) { 
					MzwApiFactory.getInstance().doLogin(BattleAlert.getInstance(), new LoginCallback());
				} else {
					callC("LOGIN", "FAIL");
				} 
			} 
		});
	}
	
	/**探测到Mzw.pay */
	public static void pay(String strOrderId, String strExtraInfo, int nMoney) {
		//sample: 12345:<token>:21_0_150_1_11
		String[] data = strExtraInfo.split(":");
		// For the sample, data[2] is 21_0_150_1_11 and tmp[2] is 150, which becomes the coin count
		// in the product name; fewer than three parts at either split throws
		// ArrayIndexOutOfBoundsException.
		String[] tmp = data[2].split("_");
		String coinNum = tmp[2];
		
		Order order = new Order(); 
		order.setProductid(strOrderId);
		order.setProductname("绿币"+coinNum); 
		order.setMoney(nMoney); 
		order.setExtern(strExtraInfo); //扩展参数
		MzwApiFactory.getInstance().doPay(BattleAlert.getInstance(), order, new PayCallback());
	}
	
	
	public static native void onMzwStatus(String strTag, String strMsg);
	static class PayCallback implements MzwApiCallback { 
		public void onResult(int resultCode, Object result) { 
			if (resultCode == 1) { 
                callC("PAY", "SUCCESS"); 
            } else { 
                callC("PAY", "FAIL");
            } 
		} 
	} 
	static class LoginCallback implements MzwApiCallback { 
		public void onResult(int resultCode, Object result) { 
			if (resultCode == 1) { 
                // On success the SDK result is cast to String and sent as the message, so it must
                // be a String or null.
                callC("LOGIN", (String)result); 
            } else { 
                callC("LOGIN", "FAIL");
            } 
		} 
	} 
}
