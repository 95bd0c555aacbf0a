/*
 * Builds Retrofit instances on an OkHttp client with 30-second connect and read timeouts and one
 * shared Gson for JSON conversion, and posts their callbacks to the main looper so callbacks may
 * touch views. getClient caches the backend instance, while getGoogleClient builds a new one on
 * every call. The static helpers wrap JSON, text and file data as OkHttp request bodies for the
 * ApiService methods.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import utils.Constants;

/**
 * Retrofit clients for the company's backend (Constants.BASE_URL) and Google's web services,
 * and the request bodies the app sends them.
 */
public class ApiClient {
    private static final Gson gson = new Gson();
    private static Retrofit retrofit;

    private static Retrofit build(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Executor() {
                    // on the main thread, as Retrofit does on a device (a JVM host would use OkHttp's thread)
                    private final Handler mainHandler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }

    public static Retrofit getClient() {
        // The cached client is rebuilt whenever Constants.BASE_URL no longer equals the text of
        // its base URL, so a changed server address takes effect on the next call. Retrofit
        // rejects a base URL whose path does not end in a slash.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(Constants.BASE_URL)) {
            retrofit = build(Constants.BASE_URL);
        }
        return retrofit;
    }

    /**
     * Nothing is cached: each call builds a new OkHttp client and Retrofit, so keeping the result
     * avoids rebuilding for repeated requests.
     */
    public Retrofit getGoogleClient(String baseUrl) {
        return build(baseUrl);
    }

    public static Gson getGson() {
        return gson;
    }

    public static RequestBody makeJSONRequestBody(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    public static RequestBody makeTextBody(String text) {
        // A null text is sent as an empty part instead of failing.
        return RequestBody.create(MediaType.parse("text/plain"), text == null ? "" : text);
    }

    public static MultipartBody.Part makeMultipartBody(Context context, String filePath, String partName) {
        File file = new File(filePath);
        // OkHttp reads the file when the request is written, not here, so the file must still
        // exist when the call runs. The part's file name is the path's last segment.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), body);
    }
}
