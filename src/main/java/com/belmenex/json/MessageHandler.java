/*
 * Stores the top-level "message" string on the ProductsResponse, reached through topFields inside
 * the body object.
 */
package com.belmenex.json;

class MessageHandler extends JsonHandler {

    final ProductsResponse outer;

    MessageHandler(ProductsResponse b) {
        outer = b;
    }

    @Override
    public void handleValue ( JsonParser j, Object value, Object parent, String key ) {
        ((ProductsResponse) parent).setMessage( (String)value );
    }
}
