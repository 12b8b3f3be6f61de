/*
 * Declares two Retrofit form posts that both take the URL per call and a map of form fields, and
 * differ only in the url_name header that picks the host.
 */
package com.welritec.mojie.control;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Form posts. The url_name header tells RetrofitRequest.HttpHeaderInterceptor which host the
 * relative path belongs to: "base" for the API host, "xcx" for the mini-program host.
 */
public interface PostRequest {

    @FormUrlEncoded
    @Headers("url_name:base")
    @POST
    Call<ResponseBody> postMap(@Url String url, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @Headers("url_name:xcx")
    @POST
    Call<ResponseBody> postXcxMap(@Url String url, @FieldMap Map<String, Object> params);
}
