package prinerel.sdk.networkadapter;

import java.util.ArrayList;
import java.util.List;

import prinerel.sdk.listener.PrineRelAdListener;

/** The mediation host's listener: records each callback that an adapter passes on, in order. */
class RecordingAdListener implements PrineRelAdListener {
    final List<String> events = new ArrayList<>();

    public void onReady() { events.add("ready"); }
    /**
     * Failures are stored as the bare message, so tests compare them directly with the network's
     * error text.
     */
    public void onFail(String message) { events.add(message); }
    public void onClick() { events.add("click"); }
    public void onDismiss() { events.add("dismiss"); }
    public void onComplete() { events.add("complete"); }
}
