/*
 * Copies a product's name string from JSON onto the Product2 that parseArray is filling.
 */
package com.belmenex.json;

class NameHandler extends JsonHandler {

	final ProductsResponse outer;

	NameHandler(ProductsResponse b) {
		outer = b;
	}

	@Override
	public void handleValue ( JsonParser j, Object value, Object parent, String key ) {
		((ProductsResponse.Product2) parent).setName( (String)value );
	}
}
