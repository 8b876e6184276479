/*
 * Launches the app under Robolectric and prints whether the page loaded and whether the title bar
 * shows, asserting nothing.
 */
package com.ev123.activity;

import org.junit.Test;

/** The README's start command: the app from its launcher under Robolectric, and what its screen holds. */
public class ShowScreen extends AppTest {

    @Test
    public void show() {
        start();
        System.out.println("WebView loaded: " + loaded());
        System.out.println("Title bar shown: " + titleShown());
    }
}
