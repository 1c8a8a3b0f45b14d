/*
 * Hosts a full-screen shop page in a WebView that stays hidden until show() is called. show()
 * builds the signed shop URL on the main thread, retrying every 100 ms until NuCore reports init
 * success, caches it in m_shop and loads it. Page script reports purchases and close requests
 * through the "Android" bridge. The back key and closeWebView() both hide the view and call
 * onClose. init() must run before show(), since show() posts to m_mainHand.
 */
package com.zenlelor.nusdk.WebShop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlelor.nusdk.core.NuCore;

public class WebShopView 
{

	WebView m_shopView = null;
	WebSettings m_pageSettings = null;
	WebViewClient m_client = null;
	Handler m_mainHand = null;
	String m_shop = "";
	
	/**
	 * Static, so each init() call replaces the salt and activity for every instance;
	 * requestWebShopServer() reads both.
	 */
	static String m_salt ="";
	static Activity m_context = null;
	
	ShopCallBack m_cbInternal = null;
		
	public void init(Activity context, ShopCallBack cb, String salt)
	{
		m_shopView = new WebView(context);
			
		m_pageSettings = m_shopView.getSettings();
	
		m_client = new WebViewClient();
		
		m_shopView.setWebViewClient(m_client);
		
		m_pageSettings.setJavaScriptEnabled(true);
		
		m_pageSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		m_context = context;
		
		m_salt = salt;
		
		m_cbInternal = cb;
		
		m_mainHand= new Handler(m_context.getMainLooper());
		
		
		// The view is hidden only by the runnable posted at the end of init(), so it is attached
		// visible until the main looper runs that.
		context.addContentView(m_shopView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		
		// Page script reaches ShopInterface as window.Android.purchaseCarrier() and
		// window.Android.closeWebView().
		m_shopView.addJavascriptInterface(new ShopInterface(cb), "Android");
		
		m_shopView.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2)
			{
				boolean result = false;
				
				// The key action is not checked, so both the down and the up event of one back
				// press match and each posts onClose.
				if(arg1 == KeyEvent.KEYCODE_BACK)
				{
					m_mainHand.post(new Runnable()
					{
						
							@Override
							public void run()
							{
								m_shopView.setVisibility(View.INVISIBLE);
								
								if(m_cbInternal != null)
								{
									m_cbInternal.onClose();
								}
							}
							
					});
					
					result = true;
				}
				
				return result;
			}
			
			
		});
		
		m_mainHand.post(new Runnable()
		{
			
				@Override
				public void run()
				{
					m_shopView.setVisibility(View.INVISIBLE);
				}
				
		});
	}
	

	/**
	 * Builds the query from "?": a package "a.b" with no telephony service gives
	 * "?ext_user_id=&ext_user_id_type=1&ext_app_id=a.b&ext_app_id_type=5".
	 */
	static String buildRequestBaseInternal(Activity c)
	{
		String request = new String();

		request = "";
		request += "?ext_user_id=";
		
		TelephonyManager mng = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		if (mng != null)
		{
			String mobile = mng.getDeviceId();
			request += mobile;
		}

		request += "&ext_user_id_type=";
		request += "1";

		request += "&ext_app_id=";
		request += c.getPackageName();
		
		request += "&ext_app_id_type=";
		request += "5";
		
		
		return request;
	}
	
	static String requestWebShopServer()
	{

		// Spins on the calling thread; show() calls this only after init succeeds, so there it
		// returns at once.
		while (!NuCore.isInitSuccessfull())
		{

		}

		return WebShop.signUrl(NuCore.Servers.getServerUrl("WebShop") + WebShop.buildRequestBase(m_context), m_salt) ;
	}

	
	public void show()
	{
		m_mainHand.post(new Runnable()
		{
			
				@Override
				public void run()
				{
					
					// The URL is built once; later show() calls reuse the cached m_shop.
					if(m_shop.length()<=0)
					{
						if(!NuCore.isInitSuccessfull())
						{
							m_mainHand.postDelayed(this, 100);
							return;
						}
						m_shop = WebShopView.requestWebShopServer();
						// Appends a second query, starting with "?", to the already signed URL,
						// then signs the whole string again.
						m_shop +=buildRequestBaseInternal(m_context);
						m_shop = WebShop.signUrl(m_shop, m_salt);
					}
					
					m_shopView.setVisibility(View.VISIBLE);
					m_shopView.loadUrl(m_shop); 
					m_shopView.requestFocus();
				}
				
		});
	}
	
	class ShopInterface 
	{
		ShopCallBack m_cb = null;
		
		ShopInterface( ShopCallBack cb)
		{
			m_cb = cb;
		}
		
		@JavascriptInterface
		public void purchaseCarrier()
		{
			 // Runs on the WebView's JavaScript bridge thread, not the main looper, unlike
			 // closeWebView which posts its work.
			 if(m_cb != null)
			 {
				 m_cb.onPurchase();
			 }
		}
		
		@JavascriptInterface
		public void closeWebView()
		{
			m_mainHand.post(new Runnable()
			{
				@Override
				public void run()
				{
					m_shopView.setVisibility(View.INVISIBLE);
					
					if(m_cbInternal != null)
					{
						m_cbInternal.onClose();
					}
				}
				
			});
				
		}
	}
	
	
	public interface ShopCallBack
	{
		public void onPurchase();
		public void onClose();
	}
	
}
