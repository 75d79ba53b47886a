/*
 * Declares two Retrofit form-encoded POST calls: one asks the "request" endpoint for a number of
 * ads for a campaign, the other reports a click status for an ad request id.
 */
package com.pritaren.photomix.Retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {
    @FormUrlEncoded
    @POST("request")
    Call<Model> requestForMoreApps(@Field("campaign_id") String campaign_id, @Field("ad_type") String ad_type, @Field("num_ads") String num_ads);

    @FormUrlEncoded
    @POST("click-status")
    Call<Model> requestClick_status(@Field("ad_req_id") int ad_req_id, @Field("click_status") int click_status);
}
