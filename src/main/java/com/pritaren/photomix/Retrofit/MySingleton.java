/*
 * Keeps a single Retrofit instance with a Gson converter for the more-apps server, and rebuilds it
 * whenever ConstantData.BASE_URL has been changed since the last build.
 */
package com.pritaren.photomix.Retrofit;

import com.pritaren.photomix.global.ConstantData;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the more-apps server at ConstantData.BASE_URL, made again only when that
 * setting changes.
 */
public class MySingleton {

    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        // The instance is rebuilt only when the stored base URL's text differs from BASE_URL. The
        // tests rely on this after they change BASE_URL.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(ConstantData.BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ConstantData.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
