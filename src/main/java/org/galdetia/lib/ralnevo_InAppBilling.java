/*
 * Connects the engine's plugin command interface to Google Play Billing. callCommand turns string
 * commands into work: init, purchase, refresh and restore are posted to the activity's UI thread,
 * where the matching on* method runs. The config's "items" object fills maps from product key to
 * sku and consumable flag. A refresh queries sku details and caches them in key_2_skudetails,
 * which purchases and restores rely on. Billing listener callbacks report results as events raised
 * under SDK_KEY, so callers learn outcomes from events rather than from return values.
 */
package org.galdetia.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

/**
 * One instance holds the billing client and all product maps, and acts as the client's
 * purchase-update listener and consume listener, so every callback below reads and writes the same
 * fields.
 */
public class ralnevo_InAppBilling implements PurchasesUpdatedListener, ConsumeResponseListener, ralnevo_plugin
{
    /*
     * 实现了与Google Play billing的基础通信
     * 
     * 需要添加:
     * 
     * 1. 验证传递到sdkwhitebox的事件中的签名
     * 
     */

    private static final String TAG = "billing";
    
    /* 初始化状态  */
    private boolean m_IsInitialized = false;
    
    /* Google 计费client实例 */
    private BillingClient billing_client = null;
    
    /* Google 计费client服务连接状态 */
    private boolean service_connecting = false;
    /**
     * Set true only when setup finishes with code 0, and cleared on disconnect; onPurchase,
     * onRefresh and onRestore do nothing useful until it is true.
     */
    private boolean service_connected = false;
    /**
     * Set just before querySkuDetailsAsync and cleared only in its response callback, so a refresh
     * that arrives while a query is in flight sends no query and raises no event.
     */
    private boolean is_requesting_products  = false;
    
    /* product key -> product id, consumable */
    private HashMap<String, String> sku_2_key = new HashMap<String, String>();
    /**
     * Lets onPurchase reject a product key that the current config does not define.
     */
    private HashMap<String, String> key_2_sku = new HashMap<String, String>();
    /**
     * The value is true only when the config "type" equals CONSUMABLE_KEY.
     */
    private HashMap<String, Boolean> sku_2_consume = new HashMap<String, Boolean>();
    /**
     * Not cleared by updateProductsFromConfig, and a key is stored only if it is absent, so the
     * first details received for a key stay even after later queries or config changes.
     */
    private HashMap<String, SkuDetails> key_2_skudetails = new HashMap<String, SkuDetails>();
    /**
     * Holds skus in config iteration order; a sku listed under two keys appears twice here, while
     * sku_2_key keeps only the last key seen.
     */
    private List<String> sku_products = new ArrayList<String>();

    
    /* sdkwhitebox事件key */
    public static String SDK_KEY = "iap";
    /**
     * Event names passed as the second argument of raiseRalneVoEvent: restore results, purchase
     * outcomes, and product-query outcomes each use their own name.
     */
    public static String SDK_RESTORED_KEY = "onRestored";
    public static String SDK_FAILURE_KEY = "onFailure";
    public static String SDK_CANCELED_KEY = "onCanceled";
    public static String SDK_ERROR_KEY = "onError";
    public static String SDK_SUCCESS_KEY = "onSuccess";
    public static String SDK_PRODUCT_FAILURE_KEY = "onProductRequestFailure";
    public static String SDK_PRODUCT_SUCCEED_KEY = "onProductRequestSuccess";
    
    /* 计费类型 */
    public static String CONSUMABLE_KEY = "consumable";
    /**
     * Classification only tests for CONSUMABLE_KEY, so this value and any unrecognised type string
     * both map to false in sku_2_consume.
     */
    public static String NON_CONSUMABLE_KEY  = "non_consumable";
    
    /**
     * Setup happens later through the "init" command, which also needs the config, rather than at
     * plugin load.
     */
    @Override
    public void init(Activity activity)
    {
        //Nothing to do
    }

    /**
     * The name matches the first argument of every event this class raises.
     */
    @Override
    public String getName()
    {
        // Returns "iap".
        return SDK_KEY;
    }

    /* 
     * ralnevo application configuration changed 
     */
    private boolean onInitWithConfig(JSONObject config)
    {
        // Runs only until one config parses. If parsing fails, m_IsInitialized stays false and the
        // next init parses again, but the service connection is still started on every attempt.
        // startServiceConnection's own flag keeps attempts from overlapping.
        if (!m_IsInitialized)
        {
            m_IsInitialized = updateProductsFromConfig(config);
            
            /* 计费初始化 */
            startServiceConnection();
        }
        
        return m_IsInitialized;
    }

    /* 更新产品id配置 */
    private boolean updateProductsFromConfig(JSONObject config)
    {
        // Clearing first means a new config replaces the old mapping entirely. A JSONException
        // midway leaves the items read before the bad one in the maps and returns false.
        try {
            sku_2_key.clear();
            key_2_sku.clear();
            sku_products.clear();
            sku_2_consume.clear();

            // getJSONObject and getString throw if "items", "id" or "type" is missing, which sends
            // control to the catch.
            JSONObject items = config.getJSONObject("items");
            Iterator<String> keys = items.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject item = items.getJSONObject(key);
                String sku = item.getString("id");
                String type = item.getString("type");

                /* Add mapping for receiving events from products query */
                sku_2_key.put(sku, key);
                key_2_sku.put(key, sku);
                sku_products.add(sku);
                // Example: the item "gems" with {"id":"gems_100","type":"consumable"} gives
                // sku_2_key gems_100→gems, key_2_sku gems→gems_100 and sku_2_consume
                // gems_100→true.
                sku_2_consume.put(sku, (type.equals(CONSUMABLE_KEY) ? true : false));
            }
            return true;
        } catch (JSONException e) {
            Log.d(TAG, "Configuration error. Error: " + e.toString());
        }

        return false;
    }

    /**
     * Guarded by service_connecting so repeated calls while a connection attempt is pending do
     * nothing. The client is created once and reused for every later reconnect.
     */
    private void startServiceConnection()
    {
        if (!service_connecting)
        {
            service_connecting = true;
            if (null == billing_client)
            {
                /* Create new Google Play Billing client
                 * 创建新的计费插件，保存到billing_client中
                 * */
                BillingClient.Builder builder = BillingClient
                        .newBuilder(ralnevo.getActivity());

                // These fields are assigned directly before the checks below, so of the three
                // checks only the one on builder.a can throw here; it would throw before any
                // client exists.
                builder.d = true;
                builder.e = this;

                if (builder.a == null) {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }
                if (builder.e == null) {
                    throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
                }
                if (!builder.d) {
                    throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
                }
                // Stored so that a later call takes the restart branch instead of building a
                // second client.
                billing_client = new BillingClientImpl(builder.a, builder.b, builder.c, builder.d, builder.e);
                Log.d(TAG, "Starting billing service.");
            }
            else
            {
                // A reconnect reuses the existing client and only calls startConnection again.
                Log.d(TAG, "Restarting billing service.");
            }

            /* 计费连接服务 */
            billing_client.startConnection(new BillingClientStateListener() {
                /* 连接结果 */
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    /* 0: OK */
                    if (0 == billingResult.a) {
                        // Pending purchases are queried as soon as setup succeeds, so earlier
                        // purchases are reported as an onRestored event at startup without an
                        // explicit restore command.
                        service_connected = true;

                        /* 查询之前成功的购买 */
                        queryPurchases();
                    }
                    // Cleared on success and failure alike so a later call can try again; after a
                    // failed setup, service_connected stays false.
                    service_connecting = false;
                }
                /* 连接断开 */
                @Override
                public void onBillingServiceDisconnected() {
                    // Nothing reconnects automatically after this; a later refreshProducts command
                    // calls startServiceConnection when it finds the client disconnected.
                    service_connected = false;
                    service_connecting = false;
                }
            });
        }
    }
    
    /**
     * Runs synchronously on the caller's thread, both from the setup callback and from onRestore.
     * A non-zero code is only logged here; onQueryPurchasesFinished then returns without raising
     * any event.
     */
    public void queryPurchases() {
        /* 获取计费插件当前的购买列表 */
        Purchase.PurchasesResult result = billing_client.a("inapp");

        if (0 != result.b.a) {
            Log.w(TAG, "QueryPurchases() got an error response code: " + result.b.a);
        }
        onQueryPurchasesFinished(result);
    }
    
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result)
    {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (this.billing_client == null || result.b.a != 0) {
            // When this path is taken, no onRestored event is raised.
            Log.w(TAG, "Billing client was null or result code (" + result.b.a + ") was bad - quitting");
            return;
        }

        List<Purchase> purchases = result.a;
        List<Purchase> toBeConsumed = new ArrayList<Purchase>();
        // Collects one entry per reported purchase; the list becomes the "data" array of the
        // event.
        List<JSONObject> productList = new ArrayList<JSONObject>();
        JSONObject event_data = new JSONObject();

        /*
         * 检查查询结果中的未确认的非消耗商品和消耗商品
         * 发送事件到sdkwhitebox SDK
         */
        try {
            // A purchase is reported only if its sku value is in the config and details for its
            // key are cached. For example, with purchases for a configured, refreshed sku and for
            // an unknown sku, the event holds one entry.
            for (Purchase purchase : purchases) {

                if(sku_2_key.containsKey(purchase.b())){

                    if(sku_2_consume.containsKey(purchase.b()) && sku_2_consume.get(purchase.b()))
                    {
                        toBeConsumed.add(purchase);
                    }

                    String key = sku_2_key.get(purchase.b());
                    if(!key_2_skudetails.containsKey(key))
                    {
                        continue;
                    }
                    JSONObject product = new JSONObject();
                    // getProductJSON fails only on a JSONException, in which case the purchase is
                    // neither consumed nor reported.
                    if (getProductJSON(key_2_skudetails.get(key), product))
                    {
                        /* Consume previous purchase */
                        ConsumeParams.Builder builder = ConsumeParams.a();
                        builder.a = purchase.c();

                        ConsumeParams params = builder.a();
                        // Consumption is asynchronous, and onConsumeResponse only logs its
                        // outcome, so the entry is reported whether or not the consume succeeds.
                        billing_client.consumeAsync(params, this);

                        JSONObject data = new JSONObject();
                        data.put("name", key);
                        data.put("info", product);

                        JSONObject transaction = new JSONObject();
                        // A failure in this inner block leaves the entry without "transaction",
                        // but the entry is still added to the list.
                        try {
                            transaction.put("purchase_data", purchase.a);
                            transaction.put("order_id", purchase.a());
                            transaction.put("signature", purchase.b);
                            transaction.put("token", purchase.c());
                            transaction.put("sku", purchase.b());
                            data.put("transaction", transaction);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        productList.add(data);
                    }
                }
            }
            // Also runs with an empty list, producing {"data":[]}.
            event_data.put("data",  new JSONArray(productList));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        }
        
        Log.d(TAG, "Restore event_data: " + event_data.toString());
        
        // Raised even when no purchase matched, so a restore request always gets an answer once
        // the purchase query itself succeeded.
        ralnevo.raiseRalneVoEvent(SDK_KEY, SDK_RESTORED_KEY, event_data);
    }

    /* 具体的处理逻辑 */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {

        // Reassigned in each branch below before any event is raised.
        String ralnevo_event = "";

        /* 0: OK */
        if (billingResult.a == 0 && purchases != null)
        {
            // Each non-null purchase gets its own consume request and its own onSuccess event, so
            // a batch of two purchases raises two events.
            for (Purchase purchase : purchases)
            {
                if(purchase == null)  {
                    continue;
                }

                Log.d(TAG, "Purchase finished: " + billingResult + ", purchase: " + purchase);

                /* Consume purchase */
                ConsumeParams.Builder builder = ConsumeParams.a();
                builder.a = purchase.c();

                ConsumeParams params = builder.a();
                billing_client.consumeAsync(params, this);

                /* TODO: 验证签名 
                 * 建议：将签名验证后的数据返回给服务器，在服务器上验证，防止同一个手机被修改
                 */

                JSONObject data = new JSONObject();
                JSONObject transaction = new JSONObject();

                ralnevo_event = SDK_SUCCESS_KEY;
                
                // An unmapped sku still produces an onSuccess event, with "transaction" but
                // without "name".
                if(sku_2_key.containsKey(purchase.b())){   
                    String key = sku_2_key.get(purchase.b());
                    try {
                        data.put("name", key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    transaction.put("purchase_data", purchase.a);
                    transaction.put("order_id", purchase.a());
                    transaction.put("signature", purchase.b);
                    transaction.put("token", purchase.c());
                    transaction.put("sku", purchase.b());
                    data.put("transaction", transaction);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                ralnevo.raiseRalneVoEvent(SDK_KEY, ralnevo_event, data);
            }
        }
        /* 1: user canceled */
        else if (billingResult.a == 1)
        {
            Log.d(TAG, "purchase cancelled");
            ralnevo_event = SDK_CANCELED_KEY;
            JSONObject data = new JSONObject();
            
            // The "name" field is overwritten on each mapped purchase, so only the last one
            // survives. When purchases is null, the onCanceled event carries an empty object.
            if(purchases != null)
            {
                for (Purchase purchase : purchases)
                {
                    if(sku_2_key.containsKey(purchase.b())){   
                        String key = sku_2_key.get(purchase.b());
                        try {
                            data.put("name", key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            ralnevo.raiseRalneVoEvent(SDK_KEY, ralnevo_event, data);
            return;
        }
        /* 7: item already owned */
        else if (billingResult.a == 7)
        {
            // 已经购买这个产品
            Log.d(TAG, "Purchase already exist");
            // No event is raised for this code, so the caller receives no answer to that purchase
            // command.
            return;
        }
        else
        {
            // Also reached when the code is 0 but purchases is null; that case raises onFailure
            // with "code" 0.
            Log.d(TAG, "Purchase code: " + billingResult.a);
            ralnevo_event = SDK_FAILURE_KEY;
            
            JSONObject data = new JSONObject();
            JSONObject error = new JSONObject();
            
            try {
                error.put("code", billingResult.a);
                error.put("message", billingResult.b);
                data.put("error", error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            ralnevo.raiseRalneVoEvent(SDK_KEY, ralnevo_event, data);
        }
    }

    /* 消耗商品返回 */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
    {
        // Only logs; no event tells the caller whether the consume succeeded.
        if (billingResult.a == 0)
        {
            Log.d(TAG, "Consume success: " + purchaseToken);
        }
        else
        {
            Log.d(TAG, "Consume failure: " + billingResult.a);
        }
    }

    /**
     * Needs a live connection and a key from the current config. The details come from
     * key_2_skudetails, which only a successful refresh fills. The boolean is discarded by the
     * purchase runnable.
     */
    private boolean onPurchase(String key)
    {
        if (billing_client == null || !service_connected)
        {
            return false;
        }
        if(!key_2_sku.containsKey(key)){
            return false;
        }
        SkuDetails skuDetails = key_2_skudetails.get(key);
        
        // Only field a is set on the builder; all seven builder fields are then copied into the
        // new params, so the other six keep the builder's default values.
        BillingFlowParams.Builder builder = new BillingFlowParams.Builder((byte) 0);
        builder.a = skuDetails;
        
        BillingFlowParams params = new BillingFlowParams();
        params.a = builder.a;
        params.b = builder.b;
        params.c = builder.c;
        params.d = builder.d;
        params.e = builder.e;
        params.f = builder.f;
        params.g = builder.g;
        
        // The outcome arrives later in onPurchasesUpdated, not here.
        billing_client.launchBillingFlow(ralnevo.getActivity(), params);
        return true;
    }

    /**
     * The config is applied before the connection check, so even a refresh that fails for lack of
     * a connection updates the maps. Every path returns false, and the refresh runnable ignores
     * the result anyway.
     */
    private boolean onRefresh(JSONObject config)
    {
        // First update products from the config, then request product details
        updateProductsFromConfig(config);
        
        if (billing_client == null || !service_connected)
        {
            // The connection is only started here; the failure event is raised straight away, and
            // the caller must refresh again once setup has finished.
            startServiceConnection();
            
            /* Raise ralnevo error: cannot sending request */
            String ralnevo_event = SDK_PRODUCT_FAILURE_KEY;
            
            JSONObject data = new JSONObject();
            try {
                data.put("error", "Billing client is not connected");
                // The code is the string "1", while the query-failure path below stores the
                // numeric result code.
                data.put("error_code", "1");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            
            ralnevo.raiseRalneVoEvent(SDK_KEY, ralnevo_event, data);
            return false;
        }
        
        if(!is_requesting_products) {
            is_requesting_products = true;

            SkuDetailsParams.Builder builder = new SkuDetailsParams.Builder((byte) 0);
            // The list is copied, so a config update during the query leaves the request
            // unchanged.
            builder.b = new ArrayList<String>(sku_products);
            builder.a = "inapp";
            
            SkuDetailsParams params = new SkuDetailsParams();
            params.a = builder.a;
            params.b = builder.b;
            
            billing_client.querySkuDetailsAsync(
                    params, 
                    new SkuDetailsResponseListener()
                    {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) 
                        {
                            // Cleared first so a new refresh is accepted even if the rest of this
                            // callback fails.
                            is_requesting_products = false;
                            JSONObject products_data = new JSONObject();
                            String ralnevo_event = "";
                            
                            if (billingResult.a == 0)
                            {
                                Log.d(TAG, "Query products was successful." );
                                ralnevo_event = SDK_PRODUCT_SUCCEED_KEY;
                                
                                // The result is keyed by config key; for example, a sku priced at
                                // 990000 micros under key "gems" yields
                                // {"gems":{"title":…,"price":0.99,…}}. Skus not in the current
                                // config are skipped.
                                for (SkuDetails skuDetails : skuDetailsList)
                                {
                                    if(!sku_2_key.containsKey(skuDetails.a())){
                                        continue;
                                    }
                                    String key = sku_2_key.get(skuDetails.a());
                                    JSONObject product = new JSONObject();
                                    
                                    // A key that already has details keeps them; only the event
                                    // data reflects this newer response.
                                    if(!key_2_skudetails.containsKey(key)) {
                                        key_2_skudetails.put(key, skuDetails);
                                    }
                                    
                                    if (getProductJSON(skuDetails, product))
                                    {
                                        try {
                                            products_data.put(key, product);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            else
                            {
                                Log.e(TAG, "Failed to query products: " + billingResult.a);
                                ralnevo_event = SDK_PRODUCT_FAILURE_KEY;
                                
                                try {
                                    // The failure event carries the result's message and numeric
                                    // code in place of products.
                                    products_data.put("error", billingResult.b);
                                    products_data.put("error_code", billingResult.a);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                
                                if(billingResult.a == -3) 
                                    billing_client.b();
                            }
                            
                            // Raised on both success and failure, once per query.
                            ralnevo.raiseRalneVoEvent(SDK_KEY, ralnevo_event, products_data);
                            Log.d(TAG, "Initial products query finished" );
                        }
                    }
                );    
        }
        return false;
    }
    
    /**
     * Returns false with no event when disconnected, so the caller hears nothing; when connected,
     * the outcome arrives as an onRestored event.
     */
    private boolean onRestore()
    {
        if (billing_client == null || !service_connected)
        {
            return false;
        }
        queryPurchases();
        return true;
    }

    /**
     * Reads fields from the details' JSON with opt* calls, so a missing field becomes "" or 0
     * rather than an error. The price is micros divided by one million as a float: 990000 becomes
     * 0.99, and a missing amount gives 0.0. The result is written into the caller's object.
     */
    private boolean getProductJSON(SkuDetails skuDetails, JSONObject product)
    {
        try {
            product.put("title", skuDetails.a.optString("title"));
            product.put("price_locale", skuDetails.a.optString("price"));
            product.put("price", skuDetails.a.optLong("price_amount_micros")  / 1000000f);
            product.put("description", skuDetails.a.optString("description"));
            product.put("currency", skuDetails.a.optString("price_currency_code"));
            return true;
        } catch (JSONException e) {
            Log.d(TAG, "Failed get JSON object from product");
            return false;
        }
    }
    
    /**
     * Fills the caller's event_data object directly; returns false until a refresh has cached
     * details for the key.
     */
    private boolean getProduct(String key, JSONObject product)
    {
        if (!key_2_skudetails.containsKey(key))
        {
            return false;
        }
        
        return getProductJSON(key_2_skudetails.get(key), product);
    }

    /**
     * A missing or mistyped parameter throws a JSONException, and the command returns false.
     * Unknown commands return true. Commands posted to the UI thread return true once posted, not
     * their actual outcome.
     */
    @Override
    public boolean callCommand(String command, JSONObject params, JSONObject event_data)
    {
        boolean return_status = false;

        try
        {
            if (command.equals("init"))
            {
                return_status = initWithConfig(params.getJSONObject("config"));
            }
            else if (command.equals("setDebug"))
            {
                // The value is read only so that a missing or non-boolean "debug" makes the
                // command return false; no state changes.
                params.getBoolean("debug");
                return_status = true;
            }
            else if(command.equals("purchase"))
            {
                String productKey = params.getString("name");
                return_status = purchase(productKey);
            }
            else if(command.equals("refreshProducts"))
            {
                JSONObject config = params.getJSONObject("config");
                return_status = refresh(config);
            }
            else if(command.equals("restoreProducts"))
            {
                return_status = restore();
            }
            else if(command.equals("getProduct"))
            {
                String key = params.getString("key");
                return_status = getProduct(key, event_data);
            } else if (command.equals("getVersion")) {
                return_status = true;
                // The version goes into the caller's event_data, just like getProduct's output.
                event_data.put("version", this.getVersion());
            }
            else
            {
                return_status = true;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return return_status;
    }

    private String getVersion() {
        // Returned as a string in event_data's "version" field.
        return "3";
    }
    
    /**
     * The UI-thread wrappers below share one pattern: post the on* method through runOnUiThread
     * and return true immediately. Their results reach the caller only as events.
     */
    private boolean purchase(final String product)
    {
        boolean return_status = true;
        final ralnevo_InAppBilling self = this;

        ralnevo.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                self.onPurchase(product);
            }
        });

        return return_status;
    }
    
    /**
     * Both the config update and the product query run on the UI thread, in that order.
     */
    private boolean refresh(final JSONObject config)
    {
        boolean return_status = true;
        final ralnevo_InAppBilling self = this;

        ralnevo.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                self.onRefresh(config);
            }
        });

        return return_status;
    }
    
    /**
     * Returns true even when onRestore later returns false because the client is disconnected.
     */
    private boolean restore()
    {
        boolean return_status = true;
        final ralnevo_InAppBilling self = this;

        ralnevo.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                self.onRestore();
            }
        });

        return return_status;
    }
    
    /**
     * Returns true before the config is parsed; a bad config is only visible through the log.
     */
    private boolean initWithConfig(final JSONObject config)
    {
        boolean return_status = true;
        final ralnevo_InAppBilling self = this;

        ralnevo.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                self.onInitWithConfig(config);
            }
        });

        return return_status;
    }

    /**
     * The lifecycle hooks do nothing, so the billing client is neither closed nor reconnected when
     * the activity pauses, resumes or is destroyed.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() { }

    @Override
    public void onConncectionStatusChanged(boolean connected) { }

    @Override
    public void onPause() { }

    @Override
    public void onResume() { }

    @Override
    public void onDestroy() { }

    @Override
    public boolean onBackPressed() { 
        // Never consumes the back press.
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for every request without inspecting it; purchase results come through
        // onPurchasesUpdated instead.
        return true;
    }
};
