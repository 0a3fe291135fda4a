/*
 * Sends form-encoded POSTs through one Volley queue shared by all instances. A caller sets the
 * flag, params and dialog on a NetAccess, then calls byPost, which captures those settings into
 * the request, may show a progress dialog, and closes it before handing the body or the error to
 * the listener. The queue lives in static fields and is rebuilt only when the application context
 * differs.
 */
package com.talvonex.hry.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One form POST to the backend; its answer reaches the listener on the main thread with this
 * request's flag.
 */
public class NetAccess {

    public interface NetAccessListener {
        /**
         * When isSuccess is true, result is set and error is null; when it is false, result is
         * null and error is set. flag echoes the request's flag, so one listener can tell its
         * requests apart.
         */
        void onAccessComplete(boolean isSuccess, String result, VolleyError error, String flag);
    }

    /**
     * Guarded by the class lock through queue(); sQueueContext records which application context
     * the queue was made for.
     */
    private static RequestQueue sQueue;
    private static Context sQueueContext;

    private Context mContext;
    /**
     * Empty rather than null when setFlag is never called.
     */
    private String mFlag = "";
    private Map<String, String> mParams = new HashMap<>();
    private boolean mShowDialog;

    public NetAccess(Context context) {
        mContext = context;
    }

    /**
     * The app's request queue, made anew when the application changes.
     */
    public static synchronized RequestQueue queue(Context context) {
        Context app = context.getApplicationContext();
        if (sQueue == null || sQueueContext != app) {
            // The old queue is stopped so that its dispatcher threads end before the new queue
            // starts.
            if (sQueue != null) sQueue.stop();
            // NoCache, together with setShouldCache(false) in byPost, means responses are never
            // stored in or served from a cache.
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sQueue.start();
            sQueueContext = app;
        }
        return sQueue;
    }

    public NetAccess setFlag(String flag) {
        mFlag = flag;
        return this;
    }

    public NetAccess setParams2(Map<String, String> params) {
        mParams = params;
        return this;
    }

    public NetAccess showDialog(boolean showDialog) {
        mShowDialog = showDialog;
        return this;
    }

    public void byPost(String url, final NetAccessListener listener) {
        // The dialog needs an Activity to attach to; with an application context, or with
        // showDialog(false), no dialog is shown.
        final ProgressDialog dialog = mShowDialog && mContext instanceof Activity
                ? ProgressDialog.show(mContext, null, "加载中...") : null;
        // Captured now, so a later setFlag or setParams2 call on this object does not change what
        // this request sends or reports.
        final String flag = mFlag;
        final Map<String, String> params = mParams;
        StringRequest request = new StringRequest(Request.Method.POST, Urls.resolve(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                listener.onAccessComplete(true, response, null, flag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                listener.onAccessComplete(false, null, error, flag);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded as UTF-8, whatever charset the response headers name.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setShouldCache(false);
        queue(mContext).add(request);
    }
}
