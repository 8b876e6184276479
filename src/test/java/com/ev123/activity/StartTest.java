/*
 * Checks that launching loads the URL from the settings' URL property and leaves the title bar
 * hidden.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheSiteWithTheTitleBarHidden() {
        start();
        assertEquals(settings().getSystemProperty("URL"), loaded());
        assertFalse(titleShown());
    }
}
