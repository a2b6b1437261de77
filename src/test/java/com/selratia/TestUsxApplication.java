package com.selratia;

import com.app.http.RequestHttp;
import com.selratia.data.entity.City;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * The app as tests run it (robolectric.properties): each test is a fresh start of the app's
 * process, so the statics a process would start with are set back before each test: the current
 * city and the default EventBus (screens of earlier tests stay registered on it otherwise). After
 * each test its requests still under way are cancelled, so no late answer reaches the next one.
 */
public class TestUsxApplication extends UsxApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        UsxApplication.currentCity = new City();
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        if (RequestHttp.getRequestQueue() != null) {
            RequestHttp.getRequestQueue().cancelAll(request -> true);
        }
    }
}
