package com.talvonex.hry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.Urls;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens as the app does: the stubs/ backend answers on the host setting's port,
 * and settle() lets the main thread run until every request has been answered.
 */
public class ScreenRule extends ExternalResource {

    public BackendServer server;
    private final AtomicInteger pending = new AtomicInteger();

    @Override
    protected void before() {
        server = BackendServer.start(URI.create(Urls.HOST).getPort());
        server.reset();
        NetAccess.queue(RuntimeEnvironment.getApplication()).addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
            }
        });
    }

    /** Starts the Activity with the given extras (name, value, ...) and waits for its answers. */
    public <T extends Activity> T start(Class<T> activity, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return start(activity, intent);
    }

    public <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        settle();
        return controller.get();
    }

    /** Runs the main thread until no request is waiting for its answer. */
    public void settle() {
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (pending.get() <= 0) break;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the last row, lets load-more ask and waits for its answer; returns the row count. */
    public int scrollEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        settle();
        return rv.getAdapter().getItemCount();
    }

    /**
     * Like scrollEnd, while the backend fails every request for stateKey; then puts that state back
     * and scrolls to the top, so the next scrollEnd asks again.
     */
    public int scrollEndFailing(RecyclerView rv, String stateKey) {
        Object kept = server.state().remove(stateKey);
        int rows = scrollEnd(rv);
        server.state().put(stateKey, kept);
        rv.scrollToPosition(0);
        settle();
        return rows;
    }

    /** The backend's stored record with this id in the state array stateKey. */
    public JSONObject record(String stateKey, String id) {
        for (Object o : server.state().getJSONArray(stateKey)) {
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        throw new AssertionError("no " + stateKey + " " + id);
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses OK on the dialog that is showing and waits for what it sends. */
    public void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Sets the date (month from 1) and time on the picker dialog that is showing, then confirms it. */
    public void pick(int year, int month, int day, int hour, int minute) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        set(dialog.getWindow().getDecorView(), year, month, day, hour, minute);
        confirm();
    }

    private void set(View view, int year, int month, int day, int hour, int minute) {
        if (view instanceof DatePicker) ((DatePicker) view).updateDate(year, month - 1, day);
        if (view instanceof TimePicker) {
            ((TimePicker) view).setHour(hour);
            ((TimePicker) view).setMinute(minute);
        }
        if (view instanceof ViewGroup && !(view instanceof DatePicker) && !(view instanceof TimePicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                set(((ViewGroup) view).getChildAt(i), year, month, day, hour, minute);
            }
        }
    }
}
