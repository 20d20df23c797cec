/*
 * GETs the first page of a channel's popular collections. For example, channel 5 goes to
 * channels/5/collections/popular/, and later pages are fetched from the returned next link.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvCollectionList;

public class GetChannelPopularCollectionsRequest extends SytarioRequest<TvCollectionList> {
    public GetChannelPopularCollectionsRequest(int channelId,
            Response.Listener<TvCollectionList> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url("channels/" + channelId + "/collections/popular/"),
                TvCollectionList.class, null, listener, errorListener);
    }
}
