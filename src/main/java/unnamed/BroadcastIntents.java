package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.ipc.model.Event;

/**
 * Builds the intents that carry the app's events. An event intent (action
 * MAAS360_BROADCAST_ACTION) goes to LocalEventBroadcastReceiver, which hands the event on to the
 * SDK apps with an SDK intent; SPECIFIC_PACKAGE_EXTRA limits that to one package. The
 * createEventIntent, buildEventIntent, forEvent, create and createIntent forms all build an
 * event intent.
 */
public final class BroadcastIntents {

    public static final String ACTION_EVENT = "MAAS360_BROADCAST_ACTION";
    public static final String ACTION_SDK_EVENT = "com.zalrenex.maas360.android.sdk.EVENT";
    public static final String EXTRA_EVENT = "EVENT";
    public static final String EXTRA_SPECIFIC_PACKAGE = "SPECIFIC_PACKAGE_EXTRA";

    private BroadcastIntents() {
    }

    public static Intent createEventIntent(Event event) {
        Intent intent = new Intent(ACTION_EVENT);
        intent.putExtra(EXTRA_EVENT, event.name());
        return intent;
    }

    /** The event is handed on to the given package only. */
    public static Intent createEventIntent(Event event, String packageName) {
        Intent intent = createEventIntent(event);
        intent.putExtra(EXTRA_SPECIFIC_PACKAGE, packageName);
        return intent;
    }

    public static Intent buildEventIntent(Event event) {
        return createEventIntent(event);
    }

    public static Intent buildEventIntent(Event event, String packageName) {
        return createEventIntent(event, packageName);
    }

    public static Intent forEvent(Event event) {
        return createEventIntent(event);
    }

    public static Intent create(Event event) {
        return createEventIntent(event);
    }

    public static Intent createIntent(Event event) {
        return createEventIntent(event);
    }

    /** The event an event intent carries, or null when it carries none. */
    public static Event getEvent(Intent intent) {
        String name = intent.getStringExtra(EXTRA_EVENT);
        return name == null ? null : Event.valueOf(name);
    }

    /** The intent that tells the SDK apps of the event, with the extras of the event intent. */
    public static Intent buildSdkIntent(Event event, Bundle extras) {
        Intent intent = new Intent(ACTION_SDK_EVENT);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_EVENT, event.name());
        return intent;
    }

    /** The intent that tells one of the first-party apps of the event. */
    public static Intent buildAppIntent(Event event) {
        return buildSdkIntent(event, null);
    }
}
