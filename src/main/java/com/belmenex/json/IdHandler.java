/*
 * Turns a product's integer id into its decimal string, e.g. 7 becomes "7", and stores it.
 */
package com.belmenex.json;

class IdHandler extends JsonHandler {

	final ProductsResponse outer;

	IdHandler(ProductsResponse b) {
		outer = b;
	}

	@Override
	public void handleValue ( JsonParser j, Object value, Object parent, String key ) {
		((ProductsResponse.Product2) parent).setId( ((Integer)value).toString() );
	}
}
