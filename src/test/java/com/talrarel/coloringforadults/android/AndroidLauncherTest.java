/*
 * Launches the app under the GL runner, waits until the main screen is current and lets five
 * frames render. It then checks that the screen dump contains each of eight quoted home-screen
 * texts, and prints the whole dump on a failure.
 */
package com.talrarel.coloringforadults.android;

import static org.junit.Assert.assertTrue;

import com.talrarel.coloringforadults.host.AppHost;
import com.talrarel.coloringforadults.host.GlRunner;
import com.talrarel.coloringforadults.screens.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GlRunner.class)
public class AndroidLauncherTest {

    @Test
    public void launchingReachesTheHomeScreen() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        host.frames(5);
        String screen = host.dump();
        for (String text : new String[] {"\"Categories\"", "\"My pictures\"", "\"Get inspired\"", "\"Birds\"", "\"Animals\"",
                "\"Rate\"", "\"Like it\"", "\"Premium\""}) {
            assertTrue(text + " not on the home screen:\n" + screen, screen.contains(text));
        }
    }
}
