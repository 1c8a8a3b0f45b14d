/*
 * Copies a product's currency string from JSON onto the Product2 that parseArray is filling.
 */
package com.belmenex.json;

class CurrencyHandler extends JsonHandler {

	final ProductsResponse outer;

	CurrencyHandler(ProductsResponse b) {
		outer = b;
	}

	@Override
	public void handleValue ( JsonParser j, Object value, Object parent, String key ) {
		((ProductsResponse.Product2) parent).setCurrency( (String)value );
	}
}
