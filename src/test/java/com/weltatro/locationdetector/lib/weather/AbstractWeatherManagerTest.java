/*
 * Tests how AbstractWeatherManager walks its API keys, using an anonymous manager whose service
 * wraps the real WorldWeatherServiceImpl. The service talks to a local stub server and records
 * every key it is called with. The stub's URL is set through
 * WorldWeatherServiceImpl.API_URL_PROPERTY for each test and cleared afterwards. A refused key
 * must lead to the next one, and a key that worked must be tried first on the next call. A
 * WeatherDataException must come only after each key has been tried once.
 */
package com.weltatro.locationdetector.lib.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.weltatro.locationdetector.lib.exception.WeatherDataException;
import com.worldweatheronline.stub.WeatherStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractWeatherManagerTest {

    private WeatherStubServer server;
    /**
     * JUnit builds a new test instance per test, so this list starts empty in each.
     */
    private final List<String> asked = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new WeatherStubServer(0, new File("stubs/weather-data.json"), new File("stubs/weather-icon.png"));
        server.start();
        System.setProperty(WorldWeatherServiceImpl.API_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(WorldWeatherServiceImpl.API_URL_PROPERTY);
    }

    /** A manager over the real service that records the keys it asks with, starting at the first. */
    private AbstractWeatherManager manager(final String... keys) {
        return new AbstractWeatherManager() {
            @Override
            protected List<String> getApiKeys() {
                return Arrays.asList(keys);
            }

            @Override
            protected WeatherService getWeatherService() {
                return (key, latitude, longitude) -> {
                    asked.add(key);
                    return new WorldWeatherServiceImpl().getWeather(key, latitude, longitude);
                };
            }
        };
    }

    @Test
    public void refusedKeyMovesOnToNextAndWorkingKeyIsTriedFirstNextTime() throws Exception {
        AbstractWeatherManager manager = manager("", "second");
        assertEquals(14, manager.getWeatherByLongLat("12.5", "41.9").getCurrentWeather().getTempC());
        manager.getWeatherByLongLat("12.5", "41.9");
        // The first call tries both keys; the second starts at the key that worked.
        assertEquals(Arrays.asList("", "second", "second"), asked);
    }

    @Test
    public void everyKeyRefusedFails() {
        try {
            manager("", " ").getWeatherByLongLat("12.5", "41.9");
            // Reached only if no WeatherDataException is thrown.
            fail();
        } catch (WeatherDataException e) {
            assertEquals(Arrays.asList("", " "), asked);
        }
    }
}
