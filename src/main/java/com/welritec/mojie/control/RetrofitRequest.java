/*
 * Sends the app's HTTP requests through one shared OkHttp client and Retrofit instance. Each
 * response is parsed with Gson into a caller-supplied class and reported through a ResultHandler.
 * Asynchronous methods first check connectivity, then enqueue the call; every callback is skipped
 * once the handler is dismissed. A successful parse calls onBeforeResult and then onResult; any
 * failure path calls onAfterFailure. POST helpers can sign their parameter map with sortParamsMap,
 * and HttpHeaderInterceptor rewrites the scheme, host and port of any request tagged with a
 * url_name header.
 */
package com.welritec.mojie.control;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.utils.Md5Util;
import com.welritec.mojie.utils.NetworkUtil;
import com.welritec.mojie.utils.SLSUtils;
import com.welritec.mojie.utils.ToastUtils;



import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RetrofitRequest {

    /**
     * Shared by the global retrofit below; it carries the timeouts and the url_name interceptor,
     * which fileDownload's separate Retrofit does not get.
     */
    public static OkHttpClient client;

    /**
     * Read only once, when the static block builds the client, so changing it afterwards has no
     * effect on requests.
     */
    public static int TIME_OUT = 30;

    public static Retrofit retrofit = null;

    static {

        // Runs once at class load, so the first use of any static member builds the client and
        // retrofit before the call goes out.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder = clientBuilder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        clientBuilder = clientBuilder.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        clientBuilder = clientBuilder.writeTimeout(TIME_OUT, TimeUnit.SECONDS);
        // Added as an application interceptor, so it sees each request before connection setup and
        // can still change its host.
        clientBuilder.addInterceptor(new HttpHeaderInterceptor());
        client = clientBuilder.build();

        Retrofit.Builder rfBuilder = new Retrofit.Builder();
        // Retrofit requires this base URL to end in '/', otherwise build() throws and class
        // initialisation fails.
        rfBuilder.baseUrl(Configs.URL_BASE);
        rfBuilder.client(client);
        // No converter factory is added, so services can only return Retrofit's built-in types
        // such as ResponseBody; that is why every method below reads the body as a string and
        // parses it with Gson itself.
        retrofit = rfBuilder.build();

    }

    /**
     * Values other than String or File are ignored without error. Files are always typed
     * image/png, whatever their real content.
     */
    public static void addMultiPart(Map<String, RequestBody> params, String name, Object value) {
        if (value instanceof String) {
            params.put(name, RequestBody.create(
                    MediaType.parse("text/plain;charset=UTF-8"), (String) value));
        } else if (value instanceof File) {
            File file = (File) value;
            // The key smuggles a filename into the part name: for name "file" and a.png, a
            // Content-Disposition of form name="<key>" becomes name="file"; filename="a.png".
            params.put(name + "\"; filename=\"" + file.getName(),
                    RequestBody.create(MediaType.parse("image/png;charset=UTF-8"), file));
        }
    }

    //下载文件
    public static void fileDownload(String url, final DownloadHandler dh) {
        // 自定义线程池
        final ExecutorService executorService = Executors.newFixedThreadPool(1);
        // A new single-thread pool is made per download and given to Retrofit as its callback
        // executor, so onError and onBody run on that worker thread, not the UI thread. Without a
        // client this Retrofit uses a default OkHttpClient, with no interceptor and no 30-second
        // timeouts.
        Retrofit.Builder rfBuilder = new Retrofit.Builder();
        rfBuilder.baseUrl(Configs.URL_BASE);
        rfBuilder.callbackExecutor(executorService);
        Retrofit downloadRetrofit = rfBuilder.build();
        downloadRetrofit.create(FileRequest.class).download(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                // Shutting down inside the callback lets the pool's only thread end once this
                // callback returns; the same happens in onResponse.
                executorService.shutdown();
                dh.onError();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                executorService.shutdown();
                if (res.isSuccessful()) {
                    // The body is handed over unread; the DownloadHandler owns it and must consume
                    // or close it.
                    dh.onBody(res.body());
                } else {
                    dh.onError();
                }
            }

        });
    }

    //上传文件
    public static <T> void fileUpload(final String url, File file, final Map<String, RequestBody> params,
                                      final Class<T> classOfT, final ResultHandler<T> rh) {
        // When offline, the request is never sent and the handler goes straight to onAfterFailure;
        // onBeforeResult is not called on this path.
        if (rh.isNetDisconnected()) {
            rh.onAfterFailure();
            return;
        }
        FileRequest fileRequest = retrofit.create(FileRequest.class);
        // Mutates the caller's map by adding the "file" part, so reusing the map carries the file
        // into later requests.
        addMultiPart(params, "file", file);

        Call<ResponseBody> call = fileRequest.postFile(url, params);
        // 发送网络请求(异步)
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> r) {
                // Set by onDismissCall; once true, no handler method runs for this response, so a
                // closed screen is not updated.
                if (rh.dismissed) return;
                rh.onBeforeResult();
                try {
                    // Retrofit returns a null body for non-2xx responses, so HTTP errors land in
                    // this branch too, as a server error.
                    ResponseBody payload = r.body();
                    if (payload == null) {
                        rh.onServerError();
                        rh.onAfterFailure();
                    } else {
                        // string() reads the whole body and closes it, so it is read once here and
                        // the same text is reused for the log and the parse.
                        String body = payload.string();
                        // toJson on a String yields a quoted, escaped JSON string: a body {"a":1}
                        // is logged as "{\"a\":1}". Tag "0" marks a successful call and "1" a
                        // failed one.
                        String msg = "url = " + url + " params = " + params + " body:" +
                                new Gson().toJson(body);
                        SLSUtils.getInstance().asyncUploadLog(msg, "0", null);
                        // Gson returns null for an empty body, so onResult can receive null.
                        T result = new Gson().fromJson(body, classOfT);
                        rh.onResult(result);
                    }
                } catch (IOException | JsonParseException e) {
                    // JsonParseException also covers JsonSyntaxException from malformed JSON;
                    // other runtime exceptions, including any thrown inside onResult, are not
                    // caught here.
                    e.printStackTrace();
                    String msg = "url = " + url + " params = " + params + "接口失败" + e;
                    SLSUtils.getInstance().asyncUploadLog(msg, "1", null);
                    rh.onFailure(e);
                    rh.onAfterFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                if (rh.dismissed) return;
                rh.onFailure(e);
                rh.onAfterFailure();
            }
        });
    }

    /**
     * The type parameter plays no part; the result is always a plain BaseResult.
     */
    public static <T> BaseResult parseResponse(String response) {
        return new Gson().fromJson(response,
                new TypeToken<BaseResult>() {
                }.getType());
    }

    /**
     * Holds the screen a request reports to. Handler methods are called in this order:
     * onBeforeResult, then onResult or onFailure/onServerError followed by onAfterFailure.
     */
    public static abstract class ResultHandler<T> {

        /**
         * Used both for the connectivity checks and to post toasts to the UI thread through
         * runOnUiThread.
         */
        public Activity context;
        // 界面已关闭，不再回调
        public boolean dismissed = false;

        public ResultHandler(Activity context) {
            this.context = context;
        }

        /**
         * Call when the screen closes; later callbacks check dismissed and return early. Requests
         * already sent are not cancelled.
         */
        public void onDismissCall() {
            dismissed = true;
        }

        // 是否断网
        public boolean isNetDisconnected() {
            // On disconnection a toast is posted; any exception from posting it, for example a
            // null context, is swallowed so the check still returns its result.
            boolean disconnected = NetworkUtil.isNetDisconnected(this.context);
            if (disconnected) {
                try {
                    this.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showMessageByKey(context, "net_not_connected");
                        }
                    });
                } catch (Exception e) {

                }
            }
            return disconnected;
        }

        public abstract void onResult(T result);

        /**
         * Called once the response arrives and before the body is parsed, so it runs even when
         * parsing later fails.
         */
        public abstract void onBeforeResult();

        // 请求失败
        public abstract void onAfterFailure();

        // 请求接口失败
        public void onFailure(Throwable e) {
            // Timeouts, refused connections and any other Exception all post the same toast key; a
            // Throwable that is not an Exception, such as an Error, gets no toast.
            try {
                if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                    boolean connected = NetworkUtil.isNetworkConnected(context);
                    if (connected) {
                        this.context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showMessageByKey(context, "net_not_connected");
                            }
                        });
                    } else {
                        this.context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showMessageByKey(context, "net_not_connected");
                            }
                        });
                    }
                } else if (e instanceof Exception) {
                    this.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showMessageByKey(context, "net_not_connected");
                        }
                    });
                }
            } catch (Exception e1) {
            }

        }

        // 服务器出错
        public void onServerError() {
            // Only fileUpload and sendGetAsynRequest call this for a null body; the POST helpers
            // skip straight to onAfterFailure.
            try {
                this.context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 服务器异常
                        ToastUtils.showMessageByKey(context, "net_server_error");
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    /**
     * onBody gets the raw body of a 2xx download; a network failure or a non-2xx status both call
     * onError.
     */
    public interface DownloadHandler {
        void onError();
        void onBody(ResponseBody payload);
    }

    // 发出get异步请求
    public static <T> void sendGetAsynRequest(final String url, final Class<T> classOfT,
                                              final ResultHandler<T> rh) {
        // Same offline short-circuit as fileUpload; the GET path never uploads logs.
        if (rh.isNetDisconnected()) {
            rh.onAfterFailure();
            return;
        }
        GetRequest getRequest = retrofit.create(GetRequest.class);
        Call<ResponseBody> call = getRequest.getUrl(url);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> r) {
                if (rh.dismissed) return;
                rh.onBeforeResult();
                try {
                    ResponseBody payload = r.body();
                    if (payload == null) {
                        rh.onServerError();
                        rh.onAfterFailure();
                        return;
                    }
                    // The body is read and parsed in one step, so a read failure and a JSON
                    // failure share the catch below.
                    T result = new Gson().fromJson(payload.string(), classOfT);
                    rh.onResult(result);
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    rh.onFailure(e);
                    rh.onAfterFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                if (rh.dismissed) return;
                rh.onFailure(e);
                rh.onAfterFailure();
            }
        });

    }

    /**
     * 发出post异步请求
     * @param url 请求的URL地址
     * @param params 请求实体数据包装
     * @param classOfT 返回数据所对应的类型
     * @param rh 接口回调
     * @param <T> 返回数据所对应的model
     */
    public static <T> void sendPostAsynRequest(final String url,
                                               final Map<String, Object> params, final Class<T> classOfT,
                                               final ResultHandler<T> rh) {
        // Offline requests are neither signed nor logged, since the return comes before
        // sortParamsMap runs.
        if (rh.isNetDisconnected()) {
            rh.onAfterFailure();
            return;
        }
        PostRequest postRequest = retrofit.create(PostRequest.class);
        // sortParamsMap adds timestamp and sign to the caller's own map, so the later log lines
        // show those added keys.
        Call<ResponseBody> call = postRequest.postMap(url, sortParamsMap(params));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> r) {
                if (rh.dismissed) return;
                rh.onBeforeResult();
                try {
                    ResponseBody payload = r.body();
                    // A null body, including any non-2xx response, ends in onAfterFailure alone,
                    // with no toast and no log.
                    if (payload == null) {
                        rh.onAfterFailure();
                    } else {
                        String body = payload.string();
                        String msg = "url = " + url + " params = " + params + " body:" +
                                        new Gson().toJson(body);
                        SLSUtils.getInstance().asyncUploadLog(msg, "0", null);
                        T result = new Gson().fromJson(body, classOfT);
                        rh.onResult(result);
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    String msg = "url = " + url + " params = " + params + "接口失败" + e;
                    SLSUtils.getInstance().asyncUploadLog(msg, "1", null);
                    rh.onFailure(e);
                    rh.onAfterFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                if (rh.dismissed) return;
                // Transport failures are logged with tag "1" before the handler shows its toast.
                String msg = "url = " + url + " params = " + params + "接口失败" + e;
                SLSUtils.getInstance().asyncUploadLog(msg, "1", null);
                rh.onFailure(e);
                rh.onAfterFailure();
            }
        });

    }

    /**
     * 接口使用回调方式返回
     * 发送同步请求
     * @param url 请求的URL地址
     * @param params 请求实体数据包装
     * @param classOfT 返回数据所对应的类型
     * @param rh 接口回调
     */
    public static <T> void sendPostRequest(String url, Map<String, Object> params,
                                           Class<T> classOfT , ResultHandler<T> rh) {
        // Blocks on call.execute(), so it must run off the Android main thread. It skips the
        // connectivity and dismissed checks and never calls onFailure, so no error toasts appear.
        PostRequest postRequest = retrofit.create(PostRequest.class);
        Call<ResponseBody> call = postRequest.postMap(url, sortParamsMap(params));
        try {
            // If execute throws, onBeforeResult is never called and only onAfterFailure runs, via
            // the outer catch.
            Response<ResponseBody> r = call.execute();
            rh.onBeforeResult();
            try {
                ResponseBody payload = r.body();
                if (payload == null) {
                    rh.onAfterFailure();
                } else {
                    String body = payload.string();
                    String msg = "url = " + url + " params = " + params + " body:" +
                            new Gson().toJson(body);
                    SLSUtils.getInstance().asyncUploadLog(msg, "0", null);
                    T result = new Gson().fromJson(body, classOfT);
                    rh.onResult(result);
                }
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                String msg = "url = " + url + " params = " + params + "接口失败" + e;
                SLSUtils.getInstance().asyncUploadLog(msg, "1", null);
                rh.onAfterFailure();
            }
        } catch (IOException e) {
            e.printStackTrace();
            rh.onAfterFailure();
        }

    }

    public static <T> void sendNoSignPostAsynRequest(final String url,
                                                final Map<String, Object> params, final Class<T> classOfT,
                                                final ResultHandler<T> rh) {
        if (rh.isNetDisconnected()) {
            rh.onAfterFailure();
            return;
        }
        PostRequest postRequest = retrofit.create(PostRequest.class);
        // The map goes out as given: no timestamp or sign is added.
        Call<ResponseBody> call = postRequest.postMap(url, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> r) {
                if (rh.dismissed) return;
                rh.onBeforeResult();
                try {
                    ResponseBody payload = r.body();
                    if (payload == null) {
                        rh.onAfterFailure();
                    } else {
                        String body = payload.string();
                        String msg = "url = " + url + " params = " + params + " body:" +
                                new Gson().toJson(body);
                        SLSUtils.getInstance().asyncUploadLog(msg, "0", null);
                        T result = new Gson().fromJson(body, classOfT);
                        rh.onResult(result);
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    String msg = "url = " + url + " params = " + params + "接口失败" + e;
                    SLSUtils.getInstance().asyncUploadLog(msg, "1", null);
                    rh.onFailure(e);
                    rh.onAfterFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                if (rh.dismissed) return;
                String msg = "url = " + url + " params = " + params + "接口失败" + e;
                SLSUtils.getInstance().asyncUploadLog(msg, "1", null);
                rh.onFailure(e);
                rh.onAfterFailure();
            }
        });

    }

    // 发出xcx的post异步请求（带签名）
    public static <T> void sendPostXcxAsynRequest(final String url,
                                                  final Map<String, Object> params, final Class<T> classOfT,
                                                  final ResultHandler<T> rh) {
        if (rh.isNetDisconnected()) {
            rh.onAfterFailure();
            return;
        }
        PostRequest postRequest = retrofit.create(PostRequest.class);
        // Same flow as sendPostAsynRequest, but through postXcxMap, with the params signed.
        Call<ResponseBody> call = postRequest.postXcxMap(url, sortParamsMap(params));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> r) {
                if (rh.dismissed) return;
                rh.onBeforeResult();
                try {
                    ResponseBody payload = r.body();
                    if (payload == null) {
                        rh.onAfterFailure();
                    } else {
                        String body = payload.string();
                        String msg = "url = " + url + " params = " + params + " body:" +
                                new Gson().toJson(body);
                        SLSUtils.getInstance().asyncUploadLog(msg, "0", null);
                        T result = new Gson().fromJson(body, classOfT);
                        rh.onResult(result);
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    String msg = "url = " + url + " params = " + params + "接口失败" + e;
                    SLSUtils.getInstance().asyncUploadLog(msg, "1", null);
                    rh.onFailure(e);
                    rh.onAfterFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                if (rh.dismissed) return;
                String msg = "url = " + url + " params = " + params + "接口失败" + e;
                SLSUtils.getInstance().asyncUploadLog(msg, "1", null);
                rh.onFailure(e);
                rh.onAfterFailure();
            }
        });

    }

    // 发出xcx的post异步请求（不带签名）
    public static <T> void sendPostXcxNoSignAsynRequest(final String url,
                                                        final Map<String, Object> params, final Class<T> classOfT,
                                                        final ResultHandler<T> rh) {
        if (rh.isNetDisconnected()) {
            rh.onAfterFailure();
            return;
        }
        PostRequest postRequest = retrofit.create(PostRequest.class);
        // Unsigned variant of the postXcxMap call; params are sent unchanged.
        Call<ResponseBody> call = postRequest.postXcxMap(url, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> r) {
                if (rh.dismissed) return;
                rh.onBeforeResult();
                try {
                    ResponseBody payload = r.body();
                    if (payload == null) {
                        rh.onAfterFailure();
                    } else {
                        String body = payload.string();
                        String msg = "url = " + url + " params = " + params + " body:" +
                                new Gson().toJson(body);
                        SLSUtils.getInstance().asyncUploadLog(msg, "0", null);
                        T result = new Gson().fromJson(body, classOfT);
                        rh.onResult(result);
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    String msg = "url = " + url + " params = " + params + "接口失败" + e;
                    SLSUtils.getInstance().asyncUploadLog(msg, "1", null);
                    rh.onFailure(e);
                    rh.onAfterFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                if (rh.dismissed) return;
                String msg = "url = " + url + " params = " + params + "接口失败" + e;
                SLSUtils.getInstance().asyncUploadLog(msg, "1", null);
                rh.onFailure(e);
                rh.onAfterFailure();
            }
        });

    }


    public static Map<String, Object> sortParamsMap(Map<String, Object> params) {
        // Seconds since the epoch; it replaces any timestamp already in the map.
        long timestamp = System.currentTimeMillis() / 1000L;
        params.put("timestamp", timestamp);
        List<String> paramList = new ArrayList<>(params.keySet());
        // Keys sort in String natural order, so uppercase letters come before lowercase, for
        // example "Z" before "a".
        Collections.sort(paramList);
        String newParams = "";
        // Every value must be non-null, since toString() is called on each. A map signed before
        // still holds "sign", which then becomes part of the new signed string.
        for (int i = 0; i < paramList.size(); i++) {
            String key = paramList.get(i);
            newParams = i == 0 ? newParams + key + "=" + params.get(key).toString() :
                    newParams + "&" + key + "=" + params.get(key).toString();
        }

        // Example: {uid=7} at timestamp 100 gives "timestamp=100&uid=7", and "&key=" plus
        // Configs.KEY is appended before the MD5 hash.
        String sign = Md5Util.md5(newParams + "&key=" + Configs.KEY);
        // Stored uppercased under "sign"; the map is returned as well as mutated.
        params.put("sign", sign.toUpperCase());
        return params;
    }

    /**
     * 拦截器：根据请求头url_name修改请求地址
     */
    public static class HttpHeaderInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // Requests without a url_name header pass through unchanged.
            Request original = chain.request();
            HttpUrl url = original.url();
            Request.Builder builder = original.newBuilder();

            // 获取请求头
            List<String> urlTypeStrs = original.headers("url_name");
            if (urlTypeStrs != null && urlTypeStrs.size() > 0) {
                // Removed so the marker header is not sent to the server.
                builder.removeHeader("url_name");

                HttpUrl newBaseUrl;

                // Only the first url_name value counts.
                String urlType = urlTypeStrs.get(0);
                // 匹配获得新的BaseUrl
                if ("base".equals(urlType)) {
                    newBaseUrl = HttpUrl.parse(Configs.URL_BASE);
                } else if ("xcx".equals(urlType)) {
                    newBaseUrl = HttpUrl.parse("https://app.example/");
                } else {
                    // An unknown url_name keeps the request's own URL, so only the localHost
                    // override below can change it.
                    newBaseUrl = url;
                }
                // When Configs.localHost() is set, it wins over every url_name value, but still
                // only for tagged requests.
                if (Configs.localHost() != null) {
                    newBaseUrl = HttpUrl.parse(Configs.localHost());
                }

                // 更改BaseUrl
                HttpUrl.Builder urlBuilder = url.newBuilder();
                // Only the scheme, host and port are replaced; the request's path and query are
                // kept. For example, /user/info?id=3 stays the same on the new host.
                urlBuilder.scheme(newBaseUrl.scheme());
                urlBuilder.host(newBaseUrl.host());
                // HttpUrl.port() gives the scheme's default port when none is written, so the port
                // is always set to the new URL's port.
                urlBuilder.port(newBaseUrl.port());

                // 发送请求
                builder.url(urlBuilder.build());
                return chain.proceed(builder.build());
            }

            return chain.proceed(original);
        }
    }

}
