/*
 * Turns the "products" array into Product2 objects: handleArray starts parseArray, which calls
 * newItem once per element, appending a new product, then fills it from productFields.
 */
package com.belmenex.json;

import org.json.JSONArray;

class ProductsHandler extends JsonHandler {

	final ProductsResponse outer;

	ProductsHandler(ProductsResponse b) {
		outer = b;
	}

	@Override
	public Object newItem( Object parent ) {
		ProductsResponse.Product2 product = outer.new Product2();
		((ProductsResponse) parent).products.add(product);
		return product;
	}

	@Override
	public void handleArray ( JsonParser j, JSONArray array, Object parent, String key ) {
		j.parseArray (array, this, ((ProductsResponse) parent).productFields, parent);
	}
}
