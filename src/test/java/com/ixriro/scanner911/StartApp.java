package com.ixriro.scanner911;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app runs as Android starts it, on the backend stand-in, and its first screen is
 * written to target/screens/dashboard.png. Run by the README's start command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        host.launch();
        System.out.println("Screen written to " + host.screenshot("dashboard").getAbsolutePath());
    }
}
