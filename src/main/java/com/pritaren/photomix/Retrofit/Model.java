/*
 * Gson maps the more-apps server's JSON onto these classes: the answer object holds a list of
 * campaigns, and each campaign carries an id, a title, a poster path and a redirect target.
 * Callers read the campaigns only through the getters.
 */
package com.pritaren.photomix.Retrofit;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the more-apps server's answer: a list of campaigns under "data".
 */
public class Model {

    /**
     * Gson sets this by reflection. When the answer has no "data" key it stays null, so callers of
     * getData() must allow for null as well as an empty list.
     */
    @SerializedName("data")
    private ArrayList<Datum> data;

    public ArrayList<Datum> getData() {
        return data;
    }

    /**
     * Any key missing from a campaign leaves its field at the Java default, 0 for adReqId and null
     * for the strings.
     */
    public static class Datum {

        @SerializedName("ad_req_id")
        private int adReqId;
        @SerializedName("ad_title")
        private String adTitle;
        @SerializedName("ad_poster_path")
        private String adPosterPath;
        /** "app" (redirect_url is a package name) or "web" (redirect_url is a URL). */
        @SerializedName("redirect_type")
        private String redirectType;
        @SerializedName("redirect_url")
        private String redirectUrl;

        public int getAdReqId() {
            return adReqId;
        }

        public String getAdTitle() {
            return adTitle;
        }

        public String getAdPosterPath() {
            return adPosterPath;
        }

        public String getRedirectType() {
            return redirectType;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
