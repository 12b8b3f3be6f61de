/*
 * Retrofit service for raw file transfer: a streamed GET of any full URL and a multipart POST of a
 * part map, both returning the response body untouched.
 */
package com.welritec.mojie.control;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileRequest {

    /**
     * Streams the body so large files are not read into memory.
     */
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);

    /**
     * The map's keys are part names; a file part's key also carries its filename (see
     * RetrofitRequest.addMultiPart). It goes to the api host, like PostRequest.postMap.
     */
    @Headers("url_name:base")
    @Multipart
    @POST
    Call<ResponseBody> postFile(@Url String url, @PartMap Map<String, RequestBody> params);
}
