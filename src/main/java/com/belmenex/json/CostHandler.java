/*
 * Formats a numeric cost to two decimals in the default locale, e.g. 4.5 becomes "4.50", and
 * stores it on the product.
 */
package com.belmenex.json;

class CostHandler extends JsonHandler {

	final ProductsResponse outer;

	CostHandler(ProductsResponse b) {
		outer = b;
	}

	@Override
	public void handleValue ( JsonParser j, Object value, Object parent, String key ) {
		String cost = String.format("%.2f", (Double)value);
		((ProductsResponse.Product2) parent).setCost( cost );		
	}
}
