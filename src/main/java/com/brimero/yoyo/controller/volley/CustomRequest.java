package com.brimero.yoyo.controller.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A form POST whose reply is parsed as a JSONObject and handed to the listener. Replies are not
 * cached: many calls share one URL and differ only in their form.
 */
public class CustomRequest extends Request<JSONObject> {

    private final Listener<JSONObject> mListener;
    private final Map<String, String> mParams;

    public CustomRequest(String url, Map<String, String> params, Listener<JSONObject> listener,
                         ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mParams = params;
        setShouldCache(false);
    }

    /**
     * Volley's form encoder throws on a null value, so a null value is sent as an empty one.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (entry.getKey() != null) {
                    params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
