/*
 * Copies a product's url string from JSON onto the Product2 that parseArray is filling.
 */
package com.belmenex.json;

class UrlHandler extends JsonHandler {

	final ProductsResponse outer;

	UrlHandler(ProductsResponse b) {
		outer = b;
	}

	@Override
	public void handleValue ( JsonParser j, Object value, Object parent, String key ) {
		((ProductsResponse.Product2) parent).setUrl( (String)value );
	}
}
