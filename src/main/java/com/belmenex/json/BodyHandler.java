/*
 * Descends into the response's "body" object, parsing its keys against topFields with the response
 * itself as target.
 */
package com.belmenex.json;

import org.json.JSONObject;

class BodyHandler extends JsonHandler {

	final ProductsResponse outer;

	BodyHandler(ProductsResponse b) {
		outer = b;
	}

	@Override
	public void handleObject ( JsonParser j, JSONObject o, Object parent, String key ) {
		j.parseObject ( o, ((ProductsResponse) parent).topFields, parent );
	}
}
