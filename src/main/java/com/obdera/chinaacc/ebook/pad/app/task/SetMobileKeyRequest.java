/*
 * Issues a Volley GET whose reply body is not parsed. parseNetworkResponse always returns a
 * success carrying null plus the reply's cache headers, and deliverResponse hands that null to the
 * success listener. The callback therefore only signals that the request completed.
 */
package com.obdera.chinaacc.ebook.pad.app.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;

public class SetMobileKeyRequest extends Request<String> {

    private Response.Listener<String> successListener;

    public SetMobileKeyRequest(String url, Response.Listener<String> successListener, Response.ErrorListener listener) {
        super(Request.Method.GET, url, listener);

        this.successListener = successListener;
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (response != null) {
            new ByteArrayInputStream(response.data);
        }

        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }
    }
}
