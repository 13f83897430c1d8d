package service.library.connection;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import service.library.connection.helper.ConnectConfig;

public class RetrofitCreate {


    public static <T> T builderScalarsConverter(Context context, String url, Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(getOkHttpClient(context))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        return retrofit.create(service);
    }


    public static <T> T builderGsonConverter(Context context, String url, Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(getOkHttpClient(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(service);
    }


    /**
     * System property that points every request at another server (for example the stand-in of
     * stubs/ on this machine): scheme, host and port are replaced, the path is kept. Unset, the
     * code's own URLs stand.
     */
    public static final String SERVER_PROPERTY = "epod.server";

    /**
     * Request and response bodies go to the device log only in a debuggable (debug) build of the
     * app; a release build logs nothing of them.
     */
    private static OkHttpClient getOkHttpClient(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY, ""));
                        if (server == null)
                            return chain.proceed(request);
                        HttpUrl url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                })
                .addInterceptor(new HttpLoggingInterceptor().setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .connectTimeout(ConnectConfig.CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(ConnectConfig.READ_TIME_OUT, TimeUnit.SECONDS)
                .build();
    }
}
