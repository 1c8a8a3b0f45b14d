/*
 * Sends database requests to a separate service as explicit service intents and routes its replies
 * back to a ResponseListener. The constructor fills a map from each RequestType to a
 * ResponseDispatcher, starts a looper thread, and blocks on the shared lock until that thread's
 * Messenger exists. That Messenger travels inside every request intent. Replies arrive as Messages
 * on that thread, where ResponseHandler maps the echoed request_id back to a RequestType, calls
 * the matching dispatcher or the failure callback, and then deletes the reply file named by
 * destination. The reader classes parse those reply files for dispatchers that need more than a
 * plain callback.
 */
package com.belmenex.json;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseClient {
	
	/**
	 * Each constant carries the name sent as the request extra, and its ordinal is sent as
	 * request_id and used to find the type again when the reply returns, so reordering constants
	 * changes the ids exchanged with the service; for example LeaderBoard_SaveScore is ordinal 3.
	 */
	public enum RequestType {
		
	    LeaderBoard_GetTop50("leaderboard_gettop50"),
	    LeaderBoard_GetRange("leaderboard_getrange"),
	    LeaderBoard_GetNearest("leaderboard_getnearest"),
		LeaderBoard_SaveScore("leaderboard_savescore"),
		Game_SaveState("game_savestate"),
		Game_LoadState("game_loadstate"),
		Achievement_GetAllAchievements("achievement_getallachievements"),
		Achievement_SetAchievementComplete("achievement_setachievementcomplete"),
		Analytics_GameEvent("analytic_gameevent"),
		InAppPurchase_GetPurchasedItems("inapppurchase_getpurchaseditems"),
		InAppPurchase_GetItemsForPurchase("inapppurchase_getitemsforpurchase"),
		InAppPurchase_PurchaseItem("inapppurchase_purchaseitem"),
		InAppPurchase_GetPurchasedItemURL("inapppurchase_getpurchaseditemurl");
		
		private String request_name;

		private RequestType(String request_name) {
			this.request_name = request_name;
		}
		
		public String getRequestName() {
			return request_name;
		}
	}
	
	/**
	 * Monitor shared with the service thread: the thread sets ready and calls notifyAll under it,
	 * and the constructor waits on it.
	 */
	Object lock = new Object();
	MessengerThread service_thread;
	Context context;
	
	public DatabaseClient(Context context, ResponseListener response_delegate) {
		// Filled before the thread starts so the handler built on that thread sees every entry; a
		// TreeMap works with enum keys because enum constants compare by ordinal.
		handlers = new TreeMap<RequestType, ResponseDispatcher>();
		
		// Create a response handler for each request type
		handlers.put(RequestType.LeaderBoard_GetTop50, new LeaderBoardTop50Action(this));
		handlers.put(RequestType.LeaderBoard_GetRange, new LeaderBoardRangeAction(this));
		handlers.put(RequestType.LeaderBoard_GetNearest, new LeaderBoardNearestAction(this));
		handlers.put(RequestType.LeaderBoard_SaveScore, new SaveScoreAction(this));
		handlers.put(RequestType.Game_SaveState, new SaveGameStateAction(this));
		handlers.put(RequestType.Game_LoadState, new LoadGameStateAction(this));
		handlers.put(RequestType.Achievement_GetAllAchievements, new GetAllAchievementsAction(this));
		handlers.put(RequestType.Achievement_SetAchievementComplete, new SetAchievementCompleteAction(this));
		handlers.put(RequestType.Analytics_GameEvent, new SaveGameEventAction(this));
		handlers.put(RequestType.InAppPurchase_GetPurchasedItems, new GetPurchasedItemsAction(this));
		handlers.put(RequestType.InAppPurchase_GetItemsForPurchase, new GetItemsForPurchaseAction(this));
		handlers.put(RequestType.InAppPurchase_PurchaseItem, new PurchaseItemAction(this));
		handlers.put(RequestType.InAppPurchase_GetPurchasedItemURL, new GetPurchasedItemUrlAction(this));
		
		this.context = context;
		
		service_thread = new DatabaseServiceThread(response_delegate, handlers);
		service_thread.start();
		
		// Blocks the caller until run has created the Messenger, so createRequestIntent never puts
		// a null response Messenger into an intent; the loop rechecks ready after each wakeup, and
		// an interrupt is only logged, so waiting resumes.
		synchronized(lock) {
			while(!service_thread.isReady()) {
				try {
					lock.wait();
				} catch (InterruptedException ex) {
					Log.d("BelmeNex", "Interrupted exception: " + ex);
				}
			}
		}
	}
	
	/**
	 * The response Messenger is where the service posts its reply, and user_data comes back in
	 * that reply and reaches the listener unchanged.
	 */
	Intent createRequestIntent(RequestType type, int user_data) {
		Intent db_request_intent = new Intent("com.playjam.belmenex.databaseinterfaceservice.DATABASE_REQUEST_INTENT");
		db_request_intent.setPackage("com.playjam.belmenex.databaseinterfaceservice");
		db_request_intent.putExtra("request", type.getRequestName());
		db_request_intent.putExtra("request_id", type.ordinal());
		db_request_intent.putExtra("application_package_name", context.getPackageName());
		db_request_intent.putExtra("response", service_thread.getMessenger());
		db_request_intent.putExtra("user_data", user_data);
		return db_request_intent;
	}
	
	/**
	 * Returns at once; the result comes back later through the Messenger, not from this call.
	 */
	void sendIntent(Intent intent) {
		context.startService(intent);
	}
	
	public interface ResponseListener {
		void DatabaseRequestFailed(RequestType request_type, String error_code, String extra, int user_data);
		void Game_LoadState_Response(InputStream game_state, int user_data);
		void Game_SaveState_Response(int user_data);
		void LeaderBoard_GetTop50_Response(LeaderboardList scores, int user_data);
		void LeaderBoard_GetRange_Response(LeaderboardList scores, int user_data);
		void LeaderBoard_GetNearest_Response(LeaderboardList scores, int user_data);
		void LeaderBoard_SaveScore_Response(int user_data);
		void Achievement_GetAllAchievements_Response(AchievementList achievements, int user_data);
		void Achievement_SetAchievementComplete_Response(int user_data);
		void Analytics_GameEvent_Response(int user_data);
		void InAppPurchase_GetPurchasedItems_Response(ProductsResponse products, int user_data);
		void InAppPurchase_GetItemsForPurchase_Response(ProductsResponse products, int user_data);
		void InAppPurchase_PurchaseItem_Response(boolean result, int user_data);
		void InAppPurchase_GetPurchasedItemURL_Response(String item_url, int user_data);
	}
	
	/**
	 * Inner, non-static class, so each subclass needs an enclosing DatabaseClient, which is why
	 * the subclasses call parent.super().
	 */
	abstract class ResponseDispatcher {
		abstract void handleResponse(Bundle b, ResponseListener delegate, int user_data);
	}
	
	TreeMap<RequestType, ResponseDispatcher> handlers;
	
    class ResponseHandler extends Handler {
    	
    	ResponseListener listener;
        TreeMap<RequestType, ResponseDispatcher> handlers;
    	
        public ResponseHandler(ResponseListener listener, TreeMap<RequestType, ResponseDispatcher> handlers) {
        	this.listener = listener;
        	this.handlers = handlers;
        }
        
        @Override
        public void handleMessage(Message msg) {
        	Bundle msg_data = msg.getData();
        	
        	// request_id must be an ordinal of this enum, since it indexes values() directly; for
        	// example 3 maps back to LeaderBoard_SaveScore.
        	RequestType request = RequestType.values()[msg_data.getInt("request_id")];
        	
            // id 1 means success and 2 means failure; any other value calls no listener method but
            // still reaches the file cleanup below.
            switch (msg_data.getInt("id")) {
            case 1:
            	Log.d("BelmeNex", "Database Request Success (JAVA)");
            	
            	ResponseDispatcher dispatcher = handlers.get(request);
            	if(dispatcher != null) {
            		dispatcher.handleResponse(msg_data, this.listener, msg_data.getInt("user_data"));
            	} else {
            		// The constructor registers a dispatcher for every constant, so this branch
            		// runs only if the map loses an entry.
            		listener.DatabaseRequestFailed(request, "no_response_delegate", "", msg_data.getInt("user_data"));
            	}
            	
            	break;
            case 2:
            	Log.d("BelmeNex", "Database Request Failed (JAVA)");
            	listener.DatabaseRequestFailed(request, msg_data.getString("error_code"), msg_data.getString("extra"), msg_data.getInt("user_data"));
            	break;
            }
            
            // Cleanup file
            String filename = msg_data.getString("destination");
            
            // Deletion comes after dispatch because the dispatchers read the destination file
            // synchronously; the game-state stream survives because GameStateReader first copies
            // the decoded bytes into memory.
            if(filename != null && filename.length() > 0) {
	            File file = new File(filename);
	            if(file.exists()) {
	            	Log.d("BelmeNex", "Deleting file (JAVA): " + filename);
	            	file.delete();
	            }
            }

        }
    }

    /**
     * Each public request method only sends the intent; the answer arrives later as the matching
     * listener callback with the same user_data.
     */
    public void getPurchasedItems(int user_data) {
    	sendIntent(createRequestIntent(RequestType.InAppPurchase_GetPurchasedItems, user_data));
	}
	
    public void getItemsForPurchase(int user_data) {
    	sendIntent(createRequestIntent(RequestType.InAppPurchase_GetItemsForPurchase, user_data));
	}
	
    public void purchaseItem(String itemID, int user_data) {
    	Intent i = createRequestIntent(RequestType.InAppPurchase_PurchaseItem, user_data);
    	// The item id is the one extra added beyond those every request carries.
    	i.putExtra("itemid", itemID);
    	sendIntent(i);
	}
	
    /**
     * Passes the listener and the dispatcher map into the ResponseHandler that run creates on this
     * thread.
     */
    class DatabaseServiceThread extends MessengerThread {
    	
    	ResponseListener listener;
    	TreeMap<RequestType, ResponseDispatcher> handlers;
    	
        public DatabaseServiceThread(ResponseListener listener, TreeMap<RequestType, ResponseDispatcher> handlers) {
        	this.listener = listener;
        	this.handlers = handlers;
        }
        @Override
        public Handler createHandler() {
        	return new ResponseHandler(listener, handlers);
        }
    }

    abstract class MessengerThread extends Thread {
        Messenger messenger;
        boolean ready = false;
        
        protected MessengerThread() {
        }
        
        public void run() {

            // Looper.prepare must come before createHandler, because the new Handler attaches to
            // this thread's looper.
            Looper.prepare();

            messenger = new Messenger(createHandler());
            
            // ready is written and read only under lock, and setting it after the messenger
            // assignment makes the messenger visible to the constructor once the constructor sees
            // ready.
            synchronized(lock) {
                ready = true;
                lock.notifyAll();
            }

            // Processes reply messages on this thread until the looper is quit.
            Looper.loop();
        }
        
        public Messenger getMessenger() {
            return messenger;
        }
        
        abstract public Handler createHandler();
        
        boolean isReady() {
            return ready;
        }
    }
    
    class GameStateReader {
    	
    	GameStateReader(ResponseListener response_listener) {
    		
    	}
    	
    	// Open the JSON file and attempt to read a game state
    	InputStream readGameState(String json_path) {
    		
            BufferedReader json_file = null;
            InputStream gameStateStream = null;	

            try {
            	String inputLine;
            	JSONObject obj;
            	json_file = new BufferedReader(new FileReader(json_path));

                // Only the first line is read, so the JSON reply must sit on one line; an empty
                // file becomes an empty string, which JSONObject rejects, leaving the result null.
                inputLine = json_file.readLine();
                obj = new JSONObject(inputLine != null ? inputLine : "");
                JSONObject json_body = obj.getJSONObject("body");
                
                Log.d("BelmeNex", "Base64 data is : " + json_body.getString("gameState"));
                
                // Decode the Base64 encoded game state
                byte[] decodedGameState = new Base64().decode(json_body.getString("gameState").getBytes());
                
                gameStateStream = new ByteArrayInputStream(decodedGameState);
                
            } catch (IOException e) {
                Log.d("BelmeNex", "File IO Error: exception = " + e.toString());
            } catch (JSONException e) {
                Log.d("BelmeNex", "JSON error: exception = " + e.toString());
            } finally {
            	try { if(json_file != null) json_file.close(); } catch (IOException e) { Log.d("BelmeNex", "json_file.close (): File IO Error: exception = " + e.toString()); }
            }
            
            // null when the file can't be read or parsed.
            return gameStateStream;
    	}
    	

    }
    
    class PurchaseResultReader {
    	
    	PurchaseResultReader(String json_path) {
            BufferedReader json_file = null;

            try {
            	String readLine;
            	JSONObject jsonObject;
            	json_file = new BufferedReader(new FileReader(json_path));

                readLine = json_file.readLine();
                jsonObject = new JSONObject(readLine);
                JSONObject purchaseResponse = jsonObject.getJSONObject("body");
                
                // Set true only when the reply reports success and its action is CLOSEPAYMENT; a
                // missing key throws JSONException and leaves it false.
                if( purchaseResponse.getBoolean("success") && purchaseResponse.getString("action").equals("CLOSEPAYMENT") )
                	this.success = true;
                
            } catch (IOException e) {
                Log.d("BelmeNex", "File IO Error: exception = " + e.toString());
            } catch (JSONException e) {
                Log.d("BelmeNex", "JSON error: exception = " + e.toString());
            } finally {
            	try { if(json_file != null) json_file.close(); } catch (IOException e) { Log.d("BelmeNex", "json_file.close (): File IO Error: exception = " + e.toString()); }
            }
    	}
    	
    	/**
    	 * Field initializers run before the constructor body, so this false does not overwrite a
    	 * true set in the constructor.
    	 */
    	boolean success = false;
    	
    	boolean isSuccess() {
    		return success;
    	}
    }
    
    class PurchasedItemUrlReader {
    	
    	String url;
    	
    	PurchasedItemUrlReader(String json_path) {
    		ProductsResponse purchased_item_url = new ProductsResponse(json_path);
    		// Empty string, not null, when the reply lists no products; otherwise the first
    		// product's URL.
    		url = "";
    		if(!purchased_item_url.getProducts().isEmpty()) {
    			url = purchased_item_url.getProducts().get(0).getUrl();
    		}
    	}
    	
    	String getUrl() {
    		return url;
    	}
    }
}
