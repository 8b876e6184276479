/*
 * Covers the location, push-message, version-check and location-broadcast paths of the app.
 * Position comes from the shadow LocationManager, messages and location requests arrive as app
 * broadcasts, and the version check reads JSON from a MockWebServer through the versionURL
 * property. Results are observed as loaded URLs, notifications, started activities and a saved
 * preference.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.ev123.util.SharePreferenceUtils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

public class LocationMessageTest extends AppTest {

    /**
     * Simulates a GPS position of 30.5, 114.25, which the asserts expect to appear as
     * "30.5,114.25".
     */
    private static void setPosition() {
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(30.5);
        position.setLongitude(114.25);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
    }

    @Test
    public void mapPositionIsHandedToThePageUntilStopped() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        String before = loaded();
        js.getMapPosition("d");
        // Stopping before any position arrives must leave the loaded URL unchanged once a position
        // appears.
        js.stopLocation();
        setPosition();
        assertEquals(before, loaded());
        js.getMapPosition("d");
        // A position request made while a position is known calls qddk with the caller's id 'd'
        // and "latitude,longitude".
        assertEquals("javascript:qddk('d','30.5,114.25')", loaded());
    }

    @Test
    public void pushedMessageNotifiesAndItsTapLoadsTheUrl() {
        start();
        // The push broadcast carries title, content and url. The notification is then read back
        // under id 1.
        app().sendBroadcast(new Intent("com.ev123.broadcast.GetMessageReceiver")
                .putExtra("title", "T").putExtra("content", "C").putExtra("url", "http://www.client-site.example/mx/news/1"));
        idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        // Starting the activity with the notification's saved intent loads the pushed URL and
        // clears notification 1.
        start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("http://www.client-site.example/mx/news/1", loaded());
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void newerVersionOpensItsDownloadAndTheSameVersionNothing() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The first start reads versionCode 2 and opens the download URL. The second reads
            // versionCode 1 and must start nothing.
            server.enqueue(new MockResponse().setBody("{\"versionCode\":2,\"url\":\"http://www.client-site.example/app.apk\"}"));
            server.enqueue(new MockResponse().setBody("{\"versionCode\":1,\"url\":\"http://www.client-site.example/app.apk\"}"));
            // versionURL must be set before start(), since that is when the check runs.
            settings().configProperties.setProperty("versionURL", server.url("/version.json").toString());
            start();
            await(() -> shadowOf(app()).peekNextStartedActivity() != null);
            Intent download = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("http://www.client-site.example/app.apk", download.getDataString());

            start();
            // Both requests are taken to prove the second check reached the server. The sleep and
            // idle give a late response time to start an activity before the null check.
            server.takeRequest();
            server.takeRequest();
            Thread.sleep(200);
            idle();
            assertNull(shadowOf(app()).getNextStartedActivity());
        }
    }

    @Test
    public void locationBroadcastSavesOneFix() {
        start();
        setPosition();
        // A single location broadcast stores the current position under the "location" preference.
        app().sendBroadcast(new Intent("com.ev123.broadcast.GetLocationReceiver"));
        idle();
        assertEquals("30.5,114.25", SharePreferenceUtils.getString("location"));
    }
}
