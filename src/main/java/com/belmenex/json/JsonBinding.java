/*
 * Pairs a JSON key with the handler that parseObject calls when an object holds exactly that key,
 * case-sensitively.
 */
package com.belmenex.json;

public class JsonBinding {

	String key;
    JsonHandler handler;
    
    public JsonBinding ( String json_key, JsonHandler json_handler ) {
    	key = json_key;
    	handler = json_handler;
    }
    
    public String getKey() {
    	return key;
    }
    
    public JsonHandler getHandler() {
    	return handler;
    }
}
