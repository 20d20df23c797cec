/*
 * GETs channels/<id>/ and parses the answer into TvChannel, whose children list is the only field
 * kept.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvChannel;

public class GetChannelRequest extends SytarioRequest<TvChannel> {
    public GetChannelRequest(int channelId, Response.Listener<TvChannel> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url("channels/" + channelId + "/"), TvChannel.class, null, listener,
                errorListener);
    }
}
