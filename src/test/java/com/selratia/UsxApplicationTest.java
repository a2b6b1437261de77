/*
 * Checks that starting the application loads the city list from its asset, before any screen runs:
 * eight cities, with 北京 first.
 */
package com.selratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsxApplicationTest {

    @Test
    public void startLoadsTheCitiesOfTheAsset() {
        assertNotNull(UsxApplication.cities);
        assertEquals(8, UsxApplication.cities.size());
        assertEquals("北京", UsxApplication.cities.get(0).cityName);
    }
}
