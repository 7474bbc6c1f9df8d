/*
 * Wraps the Google Play Billing client for one-time ("inapp") and subscription ("subs") purchases
 * and reports results through optional listener interfaces. startConnect must run first, because
 * BuyInApp and BuySubs do nothing while the client is null. Those two methods reconnect if needed
 * and call queryInventory. For "inapp", queryInventory first consumes owned purchases, then
 * requests SKU details; mSkuDetailsResponseListener finds the requested SKU and launches the
 * purchase screen. mPurchasesUpdatedListener passes each bought item to handlePurchase, which
 * consumes or acknowledges it according to the stored _SkuType. dismiss clears the listeners and
 * the stored state.
 */
package com.lanredex.tools;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class BillingUtils  {
	
	private static final String TAG = "BillingUtils";
	private Context mContext;
	private BillingClient mbillingClient;
	/**
	 * Each listener field may be null; every call site checks it before calling.
	 */
	private onBillingResult _onBillingResult;
	private onQueryResult _onQueryResult;
	private onConsumeResult _onConsumeResult;
	private onAcknowledgePurchaseResult _onAcknowledgePurchaseResult;
	
	/**
	 * Attached to both consume and acknowledge requests; it stays null until set.
	 */
	private String _DeveloperPayload;
	/**
	 * _ItemCode and _SkuType are set by queryInventory and read later by the async listeners, so
	 * starting a second purchase before the first finishes makes those callbacks use the newer
	 * values.
	 */
	private String _ItemCode;
	private String _SkuType;
	
	/**
	 * onPurchaseFail receives the Play response code; onPurchaseError receives the local codes 99
	 * (connection failed), 98 (null purchase list) or 96 (purchase state not PURCHASED).
	 */
	public interface onBillingResult{
        void onPurchaseSuccess(Purchase purchase);
        void onPurchaseFail(int ErrorCode);
        void onPurchaseError(int ErrorCode,String Message);
    }
	
	/**
	 * onQueryFail receives either a Play response code or the local code 199.
	 */
	public interface onQueryResult{
        void onQuerySuccess(String Type,List<SkuDetails> Detail);
        void onQueryFail(int ErrorCode);
    }
	
	public interface onConsumeResult{
        void onConsumeSuccess(String Token);
        void onConsumeFail(int ErrorCode);
    }
	
	public interface onAcknowledgePurchaseResult{
        void onAcknowledgePurchaseSuccess(String Token);
        void onAcknowledgePurchaseFail(int ErrorCode);
    }
	
	public BillingUtils(Context mContext) {
        this.mContext = mContext;	
	}	
	
	public void setBillingResult(onBillingResult onbillingResult) {
		this._onBillingResult = onbillingResult;
	}
	
	public void setQueryResult(onQueryResult onqueryResult) {
		this._onQueryResult = onqueryResult;
	}
	
	public void setConsumeResult(onConsumeResult onconsumeResult) {
		this._onConsumeResult = onconsumeResult;
	}
	
	public void setAcknowledgePurchaseResult(onAcknowledgePurchaseResult onacknowledgePurchaseResult) {
		this._onAcknowledgePurchaseResult = onacknowledgePurchaseResult;
	}
	
	/**
	 * 设置开发者信息
	 * @param developerPayload
	 */
	public void setDeveloperPayload(String developerPayload) {
		this._DeveloperPayload = developerPayload;
	}
	
	/**
	 * 判断Google服务是否可用
	 * @return 支持返回True
	 */
	public boolean isGooglePlayServicesAvailable() {
		// Returns false unless GoogleApiAvailability reports SUCCESS for this context.
		boolean isSupport = false;
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        if (apiAvailability != null) {
            int result = apiAvailability.isGooglePlayServicesAvailable(mContext);
            if (result == ConnectionResult.SUCCESS) {
            	isSupport = true;
            } 
        }
        return isSupport;
	}
	
	/**
	 * 连接服务器
	 */
	public void startConnect(onConnectResult _onConnectResult) {
		// Each call builds a new client and replaces mbillingClient; results of purchase screens
		// opened on it go to mPurchasesUpdatedListener.
		mbillingClient = BillingClient.newBuilder(mContext)
				.setListener(mPurchasesUpdatedListener)
				.enablePendingPurchases()
				.build();
		
		//connect to billing services
		mbillingClient.startConnection(new BillingClientStateListener() {
		    @Override
		    public void onBillingSetupFinished(BillingResult billingResult) {
		    	int responseCode = billingResult.getResponseCode();
		        // Any setup code other than OK is reported as a connection error to the callback
		        // given in this call.
		        if (responseCode != BillingClient.BillingResponseCode.OK) {		            
		        	Logs("onBillingSetupFinished onConnectError responseCode="+responseCode);
		        	_onConnectResult.onConnectError();
		        }else {
		        	Logs("onBillingSetupFinished onConnectSuccess");
		        	_onConnectResult.onConnectSuccess();	
		        }
		    }
		    
		    @Override
		    public void onBillingServiceDisconnected() {
		    	Logs("onBillingServiceDisconnected");
		    	// A later disconnect goes to the same callback, so onConnectError can follow an
		    	// earlier onConnectSuccess.
		    	_onConnectResult.onConnectError();
		    }
		});
	}
	
	/**
	 * 购买一次性商品
	 * @param ItemCode
	 */
	public void BuyInApp(String ItemCode) {
		// If startConnect was never called, nothing happens and no listener is told.
		if(mbillingClient != null) {
			// When the client is not ready, a new connection is made and the query runs only after
			// it succeeds; a failure reaches onPurchaseError with code 99.
			if(!mbillingClient.isReady()) {
				//尝试重新链接服务端
				startConnect(new onConnectResult() {
					
					@Override
					public void onConnectSuccess() {
						queryInventory(ItemCode,"inapp");
					}
					
					@Override
					public void onConnectError() {
						//无法链接到谷歌支付的消息
						if(_onBillingResult != null) {
							_onBillingResult.onPurchaseError(99,"Google play in-app purchase server connection failed(BuyInApp)");
						}
					}
				});
			}else {
				//商品查询
				queryInventory(ItemCode,"inapp");
			}
		}	
	}
	
	/**
	 * 购买订阅商品
	 * @param ItemCode
	 */
	public void BuySubs(String ItemCode) {
		if(mbillingClient != null) {
			// Same reconnect-then-query path as BuyInApp, with type "subs" and its own error text.
			if(!mbillingClient.isReady()) {
				//尝试重新连接服务端
				startConnect(new onConnectResult() {
					
					@Override
					public void onConnectSuccess() {
						queryInventory(ItemCode,"subs");
					}
					
					@Override
					public void onConnectError() {
						//无法链接到谷歌支付的消息
						if(_onBillingResult != null) {
							_onBillingResult.onPurchaseError(99,"Google play in-app purchase server connection failed(BuySubs)");
						}
					}
				});
			}else {
				//商品查询
				queryInventory(ItemCode,"subs");
			}
		}	
	}
	
	private void queryInventory(String ItemCode,String skuType) {
		// Stored before any async call so the SKU-details and purchase listeners can read them.
		_ItemCode = ItemCode;
		_SkuType = skuType;
		
    	List<String> skuList = new ArrayList<>();
        skuList.add(ItemCode);
    	SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
    	if(_SkuType.equals("inapp")){
    		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
    		
    	    //查询购买记录
    	    Purchase.PurchasesResult purchasesResult = mbillingClient.queryPurchases(BillingClient.SkuType.INAPP);
    	    // A null result or a code other than OK ends the query with onQueryFail, and SKU
    	    // details are never requested.
    	    if(purchasesResult == null) {
    	    	Logs("queryInventory purchasesResult is null,ItemCode="+ItemCode);
    	    	if(_onQueryResult != null) {
	    	    	//返回商品查询失败
	    	    	_onQueryResult.onQueryFail(199);
    	    	}
    	    	return;
    	    }
    	    
    	    if(purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
    	    	if(_onQueryResult != null) {
    	    		Logs("queryInventory _onQueryResult is null,ItemCode="+ItemCode);
    	    		//返回商品查询失败
    	    		_onQueryResult.onQueryFail(purchasesResult.getResponseCode());
    	    	}
    	    	return;
    	    }
    	    
	    	List<Purchase> purchaseList = purchasesResult.getPurchasesList();
	    	if(purchaseList == null) {
    	    	//系统异常
	    		Logs("queryInventory purchaseList is null,ItemCode="+ItemCode);
    	    	if(_onQueryResult != null) {
    	    		_onQueryResult.onQueryFail(199);
    	    	}
    	    	return;
    	    }
    	    
	    	// Every owned one-time purchase is consumed, not only ItemCode; consumption runs
	    	// asynchronously alongside the details request.
	    	for (Purchase purchase : purchaseList) {
				if(skuType.equals("inapp")) {
					//消耗商品信息
	    			consumeAsync(purchase.getPurchaseToken());
				}		
			}
    	    
    	}else if(_SkuType.equals("subs")) {
    		// Subscriptions skip the owned-purchase check and only set the SKU type.
    		params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
    	}
    	
    	mbillingClient.querySkuDetailsAsync(params.build(), mSkuDetailsResponseListener);
    }
    
    /**
     * Handles the SKU-details reply and, when the requested item is found, opens the Play purchase
     * screen.
     */
    private SkuDetailsResponseListener mSkuDetailsResponseListener = new SkuDetailsResponseListener() {

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        	int ResponseCode = billingResult.getResponseCode();
        	if(ResponseCode != BillingClient.BillingResponseCode.OK) {
                //系统异常
        		Logs("SkuDetailsResponseListener ResponseCode="+ResponseCode);
                //返回商品查询结果
                if(_onQueryResult != null) {
                	_onQueryResult.onQueryFail(ResponseCode);
                }
	    	    return;
	        }
        	
        	if(skuDetailsList == null) {
        		//系统异常
        		Logs("SkuDetailsResponseListener skuDetailsList is null");
        		if(_onQueryResult != null) {
                	_onQueryResult.onQueryFail(199);
    	    	}
        		return;
        	}
        	
        	// An empty list is reported with code 199, the same as a null list.
        	if(skuDetailsList.size() <= 0) {
        		//系统异常
        		Logs("SkuDetailsResponseListener skuDetailsList size <= 0");
        		if(_onQueryResult != null) {
                	_onQueryResult.onQueryFail(199);
    	    	}
        		return;
        	}
        	
        	SkuDetails skuDetails = null;
        	// Compares against the stored _ItemCode; if several entries match, the last one wins.
        	for (SkuDetails nd : skuDetailsList) {
        		String sku = nd.getSku();
        		if(sku.equals(_ItemCode)) {
        			skuDetails = nd;
        		}		
			}
        	
        	if(skuDetails == null) {
        		//系统异常
        		Logs("SkuDetailsResponseListener skuDetails is null");
        		if(_onQueryResult != null) {
                	_onQueryResult.onQueryFail(199);
    	    	}
        		return;
        	}
        	
        	//返回商品查询结果
            if(_onQueryResult != null) {
            	// The listener gets the whole list, not just the match, before the purchase screen
            	// opens.
            	_onQueryResult.onQuerySuccess(_SkuType,skuDetailsList);
	    	}
            
            //获取一个BillingFlowParams的实例，然后弹出结算界面
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();        
            // mContext must be an Activity here, or the cast throws ClassCastException.
            mbillingClient.launchBillingFlow((Activity)mContext,flowParams);
        }
    };    
	
    /**
     * Receives the outcome of the purchase screen opened by launchBillingFlow.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        	
        	//Google Play商店界面支付完成的回调
        	int ResponseCode = billingResult.getResponseCode();
        	Logs("PurchasesUpdatedListener ResponseCode="+ResponseCode);
        	// Any code other than OK, user cancellation included, goes to onPurchaseFail with that
        	// code.
        	if(ResponseCode != BillingClient.BillingResponseCode.OK) {
        		//支付未成功
        		//返回商品生成结果
                if(_onBillingResult != null) {
                	_onBillingResult.onPurchaseFail(ResponseCode);
    	    	}
        		return;
        	}
        	
    		if(purchases == null) {
    			//系统异常
    			Logs("PurchasesUpdatedListener purchases is null");
    			if(_onBillingResult != null) {
                	_onBillingResult.onPurchaseError(98,"purchases is null(PurchasesUpdatedListener)");
    	    	}
    			return;
    		}
    		
    		// Purchases are handled one at a time, so onPurchaseSuccess can fire more than once
    		// per update.
    		for (Purchase purchase : purchases) {
    			//处理生成的商品
    			handlePurchase(purchase);
    		}
        	
        }
    };
    
    private void handlePurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        // Only PURCHASED items are processed; any other state is reported as error 96 with the
        // state number.
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
        	String purchaseToken = purchase.getPurchaseToken();
        	// The choice between consuming and acknowledging uses _SkuType from the last query,
        	// not data from the purchase itself.
        	if(_SkuType.equals("inapp")) {
            	//消耗此次一次性购买，然后市场可以购买同一项目。
        		consumeAsync(purchaseToken);
        	}else if(_SkuType.equals("subs")) {
            	// An already-acknowledged subscription gets acknowledge-fail 199 and returns, so
            	// onPurchaseSuccess is not called for it.
            	if (purchase.isAcknowledged()) {
            		//返回商品生成结果
                    if(_onAcknowledgePurchaseResult != null) {
                    	_onAcknowledgePurchaseResult.onAcknowledgePurchaseFail(199);
        	    	}
            		return;
	            }
	            //确认订阅购买
            	acknowledge(purchaseToken);
        	}
        	
        	//返回商品生成结果
            if(_onBillingResult != null) {
            	_onBillingResult.onPurchaseSuccess(purchase);
	    	}
        }else {
        	Logs("handlePurchase purchase.PurchaseState="+purchaseState);
        	if(_onBillingResult != null) {
        		_onBillingResult.onPurchaseError(96,"PurchaseState is "+purchaseState);
        	}
        }
    }
	
    /**
     * Public so callers can consume a token directly; it does nothing while the client is null.
     */
    public void consumeAsync(String purchaseToken) {
    	if(mbillingClient != null) {
	        ConsumeParams consumeParams =
	                ConsumeParams.newBuilder()
	                        .setPurchaseToken(purchaseToken)
	                        .setDeveloperPayload(_DeveloperPayload)
	                        .build();	    
	        mbillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
	        	
	        	@Override
	            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
	        		
	                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
	                	if(_onConsumeResult != null) {
	                		// Success passes on the token that the library returns in the
	                		// callback.
	                		_onConsumeResult.onConsumeSuccess(purchaseToken);
	                	}
	                }else {
	                	//系统异常
	        			Logs("consumeAsync ResponseCode="+billingResult.getResponseCode()+" , ResponseCode="+billingResult.getDebugMessage());
	        			if(_onConsumeResult != null) {
	                    	_onConsumeResult.onConsumeFail(billingResult.getResponseCode());
	        	    	}
	                }
	            }
	        });	    
    	}		
    }

    private void acknowledge(String purchaseToken) {
    	AcknowledgePurchaseParams acknowledgePurchaseParams =
    	        AcknowledgePurchaseParams.newBuilder()
    	            .setPurchaseToken(purchaseToken)
    	            .setDeveloperPayload(_DeveloperPayload)
    	            .build();
    	// Uses mbillingClient directly, so a client must have been built by startConnect.
    	mbillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
    		//返回确认结果
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            	int ResponseCode = billingResult.getResponseCode();
            	if(ResponseCode != BillingClient.BillingResponseCode.OK) {
            		//系统异常
                	Logs("AcknowledgePurchaseResponseListener ResponseCode="+ResponseCode);
            		if(_onAcknowledgePurchaseResult != null) {
            			_onAcknowledgePurchaseResult.onAcknowledgePurchaseFail(ResponseCode);
                	}
        		}else {
        			if(_onAcknowledgePurchaseResult != null) {
        				_onAcknowledgePurchaseResult.onAcknowledgePurchaseSuccess(purchaseToken);
                	}
        		}
            }
        });
    }
    
	/**
	 * Given anew to each startConnect call rather than stored in a field.
	 */
	public interface onConnectResult{
        void onConnectSuccess();
        void onConnectError();
    }
	
	/**
	 * Clears listeners, payload and query state; the client is ended and dropped only if it is
	 * ready, otherwise the reference is kept.
	 */
	public void dismiss() {
		_onBillingResult = null;
	    _onAcknowledgePurchaseResult = null;
	    _onQueryResult = null;
	    _onConsumeResult = null;
	    _ItemCode = null;
	    _DeveloperPayload = null;
	    _SkuType = null;
	    if(mbillingClient != null && mbillingClient.isReady()) {
	    	mbillingClient.endConnection();
	    	mbillingClient = null;
	    }
	}
	
	/**
	 * Logs at info level under TAG with a "GMLog: " prefix.
	 */
	public void Logs(String Msg) {
		Log.i(TAG, "GMLog: "+Msg);
	}
}
