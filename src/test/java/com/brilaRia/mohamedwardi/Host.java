/*
 * Each test creates one Host, registers the broadcast actions to record with listen, sets off work
 * through the app, and then calls until or await. Both repeatedly settle: started intents go to
 * start, each IntentService's paused worker looper is drained, and then the main looper is idled.
 * Tests read received and services directly. startId counts up across all services.
 */
package com.brilaRia.mohamedwardi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the tests: runs the services the app starts (one instance per class,
 * each intent to onStartCommand, IntentService work on its own thread) and records the app's
 * local broadcasts.
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so find and actions can iterate it while a receiver adds to it.
     */
    final List<Intent> received = new CopyOnWriteArrayList<Intent>();
    /**
     * Keyed by class name; the LinkedHashMap keeps creation order, so settle drains the services
     * in the order they were first started.
     */
    final Map<String, Service> services = new LinkedHashMap<String, Service>();
    /**
     * Rises with every start across all services and is passed as onStartCommand's startId.
     */
    private int startId;

    /** Statics outlive a test: the app of an earlier test must not hear this one's broadcasts. */
    Host() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Also clears AudioCacheService's static cacheRegistry, so each test begins without one.
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheRegistry", null);
    }

    /** Records the local broadcasts of these actions, in the order they arrive. */
    Host listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        // An intent matches only if the filter holds all of its categories, so adding DEFAULT lets
        // broadcasts carrying that category through; intents without categories still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return this;
    }

    /** Hands every intent started so far to its service, then lets all their work run. */
    void settle() {
        // Work done in one round can start services or post messages that only a later round
        // handles; eight rounds bound such chains.
        for (int round = 0; round < 8; round++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null)
                start(intent);
            for (Service service : new ArrayList<Service>(services.values())) {
                if (service instanceof IntentService)
                    shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            }
            // The main looper is idled last, so broadcasts posted by the services' work are
            // delivered in the same round.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        if (service == null) {
            try {
                // create runs onCreate only once; later intents for the same class reuse this
                // instance, as a running service would.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                        .create().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            if (service instanceof IntentService)
                shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).pause();
            services.put(name, service);
        }
        // Called directly with flags 0, so each start reaches onStartCommand right away with a
        // fresh id.
        service.onStartCommand(intent, 0, ++startId);
    }

    /** Settles until a broadcast of this action has arrived (work on other threads included). */
    Intent await(final String action) {
        // find returns the first matching intent, so a broadcast recorded before the awaited work
        // also satisfies this; callers clear received first when that matters.
        until(() -> find(action) != null, "no broadcast " + action);
        return find(action);
    }

    /** Settles until the condition holds; work on other threads has a few seconds. */
    void until(BooleanSupplier done, String failure) {
        // 500 tries with a 10 ms sleep each give work on other threads at least five seconds.
        for (int tries = 0; tries < 500; tries++) {
            settle();
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail(failure + " after " + actions());
    }

    Intent find(String action) {
        for (Intent intent : received) {
            if (action.equals(intent.getAction()))
                return intent;
        }
        return null;
    }

    List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : received)
            actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        return actions;
    }
}
