/*
 * Holds a product listing parsed from a JSON file through three binding tables: bodyFields opens
 * "body", topFields reads success, message and products, and productFields fills each Product2.
 * Every handler receives this response when built, and parsing runs wholly inside the constructor,
 * with errors logged by JsonParser.
 */
package com.belmenex.json;

import java.util.Vector;

public class ProductsResponse {

	public class Product2 {
		String id;
		String name;
		String description;
		String url;
		String cost;
		String currency;
		
		void setId ( String json_value ) {
			id = json_value;
		}
		
		void setCost ( String json_value ) {
			cost = json_value;
		}
		
		void setCurrency ( String json_value ) {
			currency = json_value;
		}
		
		void setName ( String json_value ) {
			name = json_value;
		}
		
		void setDescription ( String json_value ) {
			description = json_value;
		}
		
		void setUrl ( String json_value ) {
			url = json_value;
		}
		
		public String getId() {
			return id;
		}
		
		public String getCost() {
			return cost;
		}
		
		public String getCurrency() {
			return currency;
		}		
		
		public String getName() {
			return name;
		}		
		
		public String getUrl() {
			return url;
		}		
	}
	
	boolean success;
	String message;
	
	Vector<Product2> products;
	
	final JsonBinding[] bodyFields = {
		new JsonBinding ( "body", new BodyHandler(this) ),
	};

	final JsonBinding[] topFields = {
		new JsonBinding ( "success", new SuccessHandler(this) ),
		new JsonBinding ( "message", new MessageHandler(this) ),
		new JsonBinding ( "products", new ProductsHandler(this) ),
	};
	
	final JsonBinding[] productFields = {
		new JsonBinding ( "id", new IdHandler(this) ),
		new JsonBinding ( "name", new NameHandler(this) ),
		new JsonBinding ( "description", new DescriptionHandler(this) ),
		new JsonBinding ( "url", new UrlHandler(this) ),
		new JsonBinding ( "cost", new CostHandler(this) ),
		new JsonBinding ( "currency", new CurrencyHandler(this) ),		
	};

	ProductsResponse(String json_file) {

		// The vector must exist before parsing, since ProductsHandler.newItem appends each new
		// product to it; field initializers have already built the binding tables by now.
		products = new Vector<Product2>();

		// parse json to fill the response and product variables
		JsonParser j = new JsonParser(json_file);
		// Example: {"body":{"success":true,"products":[{"id":7,"cost":4.5}]}} yields success true
		// and one Product2 with id "7" and cost "4.50".
		j.parse (bodyFields, this);
	}
	
	public Vector<Product2> getProducts() {
		return products;
	}
	
	void setSuccess( boolean value ) {
		success = value;
	}
	
	void setMessage( String msg ) {
		message = msg;
	}
}
