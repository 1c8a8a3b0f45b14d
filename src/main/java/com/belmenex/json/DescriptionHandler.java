/*
 * Copies a product's description string from JSON onto the Product2 that parseArray is filling.
 */
package com.belmenex.json;

class DescriptionHandler extends JsonHandler {

	final ProductsResponse outer;

	DescriptionHandler(ProductsResponse b) {
		outer = b;
	}

	@Override
	public void handleValue ( JsonParser j, Object value, Object parent, String key ) {
		((ProductsResponse.Product2) parent).setDescription( (String)value );
	}
}
