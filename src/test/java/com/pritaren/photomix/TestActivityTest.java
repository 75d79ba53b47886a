/*
 * Tests TestActivity's start, its daily reminder alarms, the more-apps screen and the overflow
 * menu. Before each test a two-campaign JSON is written into a temporary folder: id 7 opens an
 * app, id 8 opens a web page. A MoreAppsServer serves that JSON, and ConstantData.BASE_URL is
 * pointed at it before any activity starts. SharedPref.getDATA holds the cached campaign reply,
 * and server.received lists the requests as "path query" strings in order. tearDown stops the
 * server.
 */
package com.pritaren.photomix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritaren.photomix.Retrofit.Model;
import com.pritaren.photomix.data.SharedPref;
import com.pritaren.photomix.fragment.HomeFragment;
import com.pritaren.photomix.fragment.MoreApps_Fragment;
import com.pritaren.photomix.global.AlarmReceiver;
import com.pritaren.photomix.global.ConstantData;

import moreapps.MoreAppsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/** Start, daily reminder, more apps and the home menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MoreAppsServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        File campaigns = folder.newFile("campaigns.json");
        Files.writeString(campaigns.toPath(), "{\"data\":["
                + "{\"ad_req_id\":7,\"ad_title\":\"Sketch It\",\"ad_poster_path\":\"p.png\",\"redirect_type\":\"app\",\"redirect_url\":\"com.example.sketch\"},"
                + "{\"ad_req_id\":8,\"ad_title\":\"Tips\",\"ad_poster_path\":\"p.png\",\"redirect_type\":\"web\",\"redirect_url\":\"https://example.com/tips\"}]}");
        // The poster sits beside campaigns.json under the name both campaigns give. The more-apps
        // test needs it there to see a poster load.
        Host.picture(new File(folder.getRoot(), "p.png"), 20, 20);
        server = new MoreAppsServer(campaigns);
        // BASE_URL is static, so every test resets it here before TestActivity starts fetching.
        ConstantData.BASE_URL = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fails the test unless the campaign reply lands in the cache within Host.pump's wait.
     */
    private TestActivity startWithCache() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(Host.pump(() -> !SharedPref.getDATA().isEmpty()));
        return activity;
    }

    @Test
    public void startAsksPermissionsLogsSchedulesShowsHomeAndCachesMoreAppsOnce() throws Exception {
        TestActivity activity = startWithCache();

        // The permissions must be asked in this order: storage, then camera.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The analytics stub logs events as "name key=value", so this matches a select_content
        // event whose item_id is "Photo Mixer".
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("select_content item_id=Photo Mixer")));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.testLayout) instanceof HomeFragment);

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        int hours = 0;
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
            assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(0, at.get(Calendar.MINUTE));
            hours += at.get(Calendar.HOUR_OF_DAY);
            assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // The hours are summed, 10 + 19 = 29, so the two alarms may be scheduled in either order.
        // Each must fire within the next day, on the hour.
        assertEquals(10 + 19, hours);

        // The first request is the campaign fetch, with campaign 10 and up to 10 icon ads.
        assertEquals("/request campaign_id=10&ad_type=icon_ad&num_ads=10", server.received().get(0));
        Model model = new Gson().fromJson(SharedPref.getDATA(), Model.class);
        assertEquals("Sketch It", model.getData().get(0).getAdTitle());
        // The cache holds the poster as a full URL on the server, not the bare "p.png".
        assertEquals(server.baseUrl() + "posters/p.png", model.getData().get(1).getAdPosterPath());

        Robolectric.buildActivity(TestActivity.class).setup();
        // A second start must not fetch again once the cache is filled. The pause gives a stray
        // request time to reach the server before the count is checked.
        Thread.sleep(300);
        assertEquals(1, server.received().size());
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensTestActivity() throws Exception {
        Robolectric.buildActivity(TestActivity.class).setup();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the first scheduled alarm; Host.settle then lets AlarmReceiver post its
        // notification.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).getScheduledAlarms().get(0));
        Host.settle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Photo Mixer", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(TestActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void moreAppsListsCampaignsReportsClickAndOpensLinks() throws Exception {
        TestActivity activity = startWithCache();
        activity.findViewById(R.id.home_lay_moreApps).performClick();
        Host.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.testLayout) instanceof MoreApps_Fragment);

        RecyclerView list = activity.findViewById(R.id.rv_moreapps);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sketch It", ((TextView) list.getChildAt(0).findViewById(R.id.moreApp_txt)).getText().toString());
        // Posters load in the background, so the test waits until the second row shows one.
        assertTrue(Host.pump(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.moreApp_img)).getDrawable() != null));

        list.getChildAt(0).performClick();
        // The click report arrives asynchronously, so the test waits for a second request before
        // reading it.
        assertTrue(Host.pump(() -> server.received().size() == 2));
        assertEquals("/click-status ad_req_id=7&click_status=1", server.received().get(1));
        // An "app" campaign opens the store page for its redirect_url, while a "web" campaign
        // opens its redirect_url as it stands.
        assertEquals(Uri.parse("market://details?id=com.example.sketch"), shadowOf(activity).getNextStartedActivity().getData());

        list.getChildAt(1).performClick();
        assertEquals(Uri.parse("https://example.com/tips"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void moreAppsWithEmptyOrUnreadableCacheSaysNoMoreApps() throws Exception {
        // With the server stopped before start, the fetch fails and the cache stays "".
        server.stop();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        Host.settle();
        assertEquals("", SharedPref.getDATA());
        activity.findViewById(R.id.home_lay_moreApps).performClick();
        Host.settle();
        assertEquals("No More Apps", ShadowToast.getTextOfLatestToast());

        // Clears the first toast, so the next assertion can only pass on a new one.
        ShadowToast.reset();
        SharedPref.setDATA("{\"data\": [");
        // commitNow creates the fragment at once, so its toast about the truncated JSON shows
        // without settling.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.testLayout, new MoreApps_Fragment()).commitNow();
        assertEquals("No More Apps", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Position 0 is share and 1 is rate. The popup's rows must be laid out for
     * getChildAt(position) to find them.
     */
    private void chooseFromMenu(TestActivity activity, int position) {
        activity.findViewById(R.id.myMenu).performClick();
        Host.settle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getChildAt(position), position, position);
        Host.settle();
    }

    @Test
    public void menuSharesAppAndRatesItInStoreOrOnWeb() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        chooseFromMenu(activity, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Photo Mixer"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.pritaren.photomix"));

        chooseFromMenu(activity, 1);
        assertEquals(Uri.parse("market://details?id=com.pritaren.photomix"), shadowOf(activity).getNextStartedActivity().getData());

        // From here an intent that no activity resolves fails to start. Only a browser is
        // registered for the web link, so the market link fails, and the app must open the web
        // store page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pritaren.photomix"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        chooseFromMenu(activity, 1);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
