/*
 * Hosts the home screen. onCreate requests storage and camera permissions if either is missing,
 * logs an analytics event, sets the daily alarms through ConstantData, and puts HomeFragment into
 * the layout. It also starts the more-apps request, but only while the stored string in SharedPref
 * is blank. A successful reply is stored as Gson JSON, so a failed request is tried again on the
 * next launch. SaveAndShare comes back here with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.pritaren.photomix;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.pritaren.photomix.Retrofit.ApiInterface;
import com.pritaren.photomix.Retrofit.Model;
import com.pritaren.photomix.Retrofit.MySingleton;
import com.pritaren.photomix.data.SharedPref;
import com.pritaren.photomix.fragment.HomeFragment;
import com.pritaren.photomix.global.AlarmReceiver;
import com.pritaren.photomix.global.ConstantData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestActivity extends AppCompatActivity {

    SharedPref sharedPref;
    HomeFragment homeFragment;
    FragmentManager fragmentManager;
    public static String TAG = TestActivity.class.getSimpleName();

    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        sharedPref = new SharedPref(TestActivity.this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Only asks for the permissions: the answer arrives later, so the code below runs whether
        // or not they are granted.
        getPermission();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Photo Mixer");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        // Notifications
        ConstantData.setDailyAlarmAt10(getApplicationContext());
        ConstantData.setDailyAlarmAt19(getApplicationContext());

        homeFragment = new HomeFragment();
        fragmentManager = getSupportFragmentManager();
        // replace() removes any fragment already in R.id.testLayout, so a recreated activity ends
        // up with one fresh HomeFragment.
        fragmentManager.beginTransaction().replace(R.id.testLayout, homeFragment).commit();


        // A string that is blank after trimming means nothing has been fetched yet; stored JSON
        // skips the network call.
        if (sharedPref.getDATA().trim().isEmpty()) {

            Call<Model> requestForMoreApps = MySingleton.getInstance().create(ApiInterface.class).requestForMoreApps("10", "icon_ad", "10");
            requestForMoreApps.enqueue(new Callback<Model>() {
                @Override
                public void onResponse(Call<Model> call, Response<Model> response) {
                    // isSuccessful covers HTTP 200 to 299; any other response stores nothing, and
                    // the fetch repeats on the next launch.
                    if (response.isSuccessful()) {
                        sharedPref.setDATA(new Gson().toJson(response.body()));
                    }
                }

                @Override
                public void onFailure(Call<Model> call, Throwable t) {
                    Log.d(TAG, "onFailure: " + t.getMessage());
                }
            });
        }
    }

    public void getPermission() {

        // If either permission is missing, one request asks for both; request code 1 identifies it
        // in the result callback.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TestActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
        }
    }


    /**
     * Repeats every day (AlarmManager.INTERVAL_DAY) from 10:00 today. If 10:00 has already
     * passed, the first trigger time lies in the past and AlarmManager fires it right away.
     */
    private void notificationDailyAt10() {
        Log.d(TAG, "notificationDaily: ");
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        // The millisecond field is not cleared, so the trigger keeps the current milliseconds, for
        // example 10:00:00.437.
        calendar.set(Calendar.SECOND, 0);
        Log.d(TAG, "notificationDailyAt10: "+ calendar.getTime());
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }


    /**
     * Same as notificationDailyAt10 but at hour 19. Both build an identical broadcast
     * PendingIntent (request code 0, the same AlarmReceiver intent), so setRepeating replaces
     * whichever of the two alarms was set earlier.
     */
    private void notificationDailyAt7() {
        Log.d(TAG, "notificationDaily: ");

        Intent intent = new Intent(this, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Log.d(TAG, "notificationDailyAt10: " +calendar.getTime());
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
