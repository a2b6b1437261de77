/*
 * Hooks into Robolectric's per-test lifecycle: beforeTest runs before each test body and afterTest
 * after it, while prepareTest does nothing.
 */
package com.selratia;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.app.http.RequestHttp;
import com.selratia.data.entity.City;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The app as tests run it (robolectric.properties): each test is a fresh start of the app's
 * process, so the statics a process would start with are set back before each test: the current
 * city and the default EventBus (screens of earlier tests stay registered on it otherwise). After
 * each test its requests still under way are cancelled and the screens it left open are destroyed,
 * so no late answer or running countdown reaches the next one.
 */
public class TestUsxApplication extends UsxApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        UsxApplication.currentCity = new City();
        try {
            // defaultInstance is private, so it is cleared by reflection. The next
            // EventBus.getDefault() then builds a new bus with no subscribers.
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test rather than leaving the old bus in place.
            throw new AssertionError(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        if (RequestHttp.getRequestQueue() != null) {
            // The predicate accepts every request. The null check covers tests that never created
            // a queue.
            RequestHttp.getRequestQueue().cancelAll(request -> true);
        }
        List<Activity> open = new ArrayList<>();
        // EnumSet.range follows Stage's declaration order, so every stage from before onCreate
        // through restarted is covered and only destroyed screens are left out.
        for (Stage stage : EnumSet.range(Stage.PRE_ON_CREATE, Stage.RESTARTED)) {
            open.addAll(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage));
        }
        for (Activity screen : open) {
            // Each screen's onDestroy runs through the instrumentation.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        }
    }
}
