/*
 * GETs the first page of a channel's newest collections. For example, channel 5 goes to
 * channels/5/collections/new/, and the next link of that page feeds GetNextPageCollectionsRequest.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvCollectionList;

public class GetChannelNewCollectionsRequest extends SytarioRequest<TvCollectionList> {
    public GetChannelNewCollectionsRequest(int channelId,
            Response.Listener<TvCollectionList> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url("channels/" + channelId + "/collections/new/"), TvCollectionList.class,
                null, listener, errorListener);
    }
}
