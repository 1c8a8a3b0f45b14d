/*
 * Stores the JSON "success" boolean on the response; a non-boolean value throws, and parseObject
 * logs it.
 */
package com.belmenex.json;

class SuccessHandler extends JsonHandler {

    final ProductsResponse outer;

    SuccessHandler(ProductsResponse b) {
        outer = b;
    }

    @Override
    public void handleValue ( JsonParser j, Object value, Object parent, String key ) {
        ((ProductsResponse) parent).setSuccess( (Boolean)value );
    }
}
