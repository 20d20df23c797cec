/*
 * Fetches one product by its id with a GET to products/<id>/ and hands the listener the answer
 * parsed by Gson into TvProduct.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvProduct;

public class GetProductRequest extends SytarioRequest<TvProduct> {
    public GetProductRequest(int productId, Response.Listener<TvProduct> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url("products/" + productId + "/"), TvProduct.class, null, listener,
                errorListener);
    }
}
