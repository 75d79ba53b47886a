/*
 * Shows a list of promoted apps, with a banner ad, using JSON cached in SharedPref that Gson
 * parses into Model. Tapping a row reports the click to the server through requestClick_status,
 * then opens either the Play Store for an app package or a web URL. When the cached string is
 * empty or not valid JSON, a toast says there are no more apps and the list stays empty.
 */
package com.pritaren.photomix.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pritaren.photomix.R;
import com.pritaren.photomix.Retrofit.ApiInterface;
import com.pritaren.photomix.Retrofit.Model;
import com.pritaren.photomix.Retrofit.MySingleton;
import com.pritaren.photomix.SetBackground;
import com.pritaren.photomix.adapter.MoreAppAdapter;
import com.pritaren.photomix.data.SharedPref;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreApps_Fragment extends Fragment {

    View view = null;
    Model model;
    SharedPref sharedPref;
    JSONObject jsonObject;
    RecyclerView recyclerView;
    MoreAppAdapter appAdapter;
    ArrayList<Model.Datum> modelArrayList;
    private String TAG = "MoreApps_Fragment";
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls, so returning from the back stack reuses it, while the
        // setup below still runs every time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_more_apps, container, false);
            Log.d(TAG, "onCreateView: ");
        }
        // Creating SharedPref fills its static fields, which getDATA below needs.
        sharedPref = new SharedPref(getActivity());
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("017C5434E27CF096D7985133F75D0BD7")
                .build();
        mAdView.loadAd(adRequest);
        if (view != null) {

            recyclerView = view.findViewById(R.id.rv_moreapps);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
            recyclerView.setLayoutManager(layoutManager);
            modelArrayList = new ArrayList<>();
            String jsonData = sharedPref.getDATA();

            try {
                // This parse acts only as a validity check: an empty or malformed string throws
                // JSONException before Gson and setDATA are reached.
                jsonObject = new JSONObject(jsonData);
                Gson gson = new Gson();
                model = gson.fromJson(jsonData, Model.class);
                setDATA();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "No More Apps", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onCreateView: no data found");

            }
        }

        return view;
    }

    /**
     * Builds the click handler and the adapter from the parsed model. Both use the same list, so a
     * row position maps directly to an entry.
     */
    private void setDATA() {
        final ArrayList<Model.Datum> data = model.getData();
        SetBackground setBackground = new SetBackground() {
            @Override
            public void setBackground(int pos) {
                // The click is reported first, asynchronously, so the redirect below runs whatever
                // the outcome of that report.
                int id = data.get(pos).getAdReqId();
                clickAd(id);
                // For type "app", the redirect URL is taken as a package name and opened with the
                // market scheme, falling back to the Play Store web page; any other type opens the
                // URL as given, and failures are only printed.
                if (data.get(pos).getRedirectType().equals("app")) {
                    Log.d(TAG, "setBackground: app");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + data.get(pos).getRedirectUrl())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + data.get(pos).getRedirectUrl())));
                    }
                } else {
                    Log.d(TAG, "setBackground: web");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.get(pos).getRedirectUrl())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        appAdapter = new MoreAppAdapter(getActivity(), data, setBackground);
        recyclerView.setAdapter(appAdapter);
    }

    /**
     * Sends click status 1 for the given ad request id; both outcomes are only logged, and nothing
     * is retried.
     */
    private void clickAd(int clickId) {
        // MySingleton.getInstance() supplies the Retrofit instance that creates the API proxy.
        ApiInterface apiInterface = MySingleton.getInstance().create(ApiInterface.class);

        Call<Model> modelCall = apiInterface.requestClick_status(clickId, 1);
        modelCall.enqueue(new Callback<Model>() {
            @Override
            public void onResponse(Call<Model> call, Response<Model> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: ");
                    return;
                }
            }

            @Override
            public void onFailure(Call<Model> call, Throwable t) {
                Log.d(TAG, "onFailure: ");
                return;
            }
        });
    }
}
