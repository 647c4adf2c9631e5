package com.pelmetor.app.dgw;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in server up before each test; the test's requests answered before the next one. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @Before
    public void startServer() {
        Host.server();
    }

    /** Lets this test's requests come back now, so that none is answered in the next test. */
    @After
    public void drain() {
        Host.drain();
    }
}
