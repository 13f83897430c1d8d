/*
 * Runs Retrofit calls asynchronously after checking for an active network with
 * InternetChecking.isConnected, and passes each outcome to a ResponseCallBack. On success the body
 * goes to onSuccess. An HTTP error, a transport failure and having no network each call their own
 * method first and then onError, so onError is the one hook shared by all failures. The
 * synchronized keyword covers only the network check and the enqueue; the callbacks run later,
 * after the method has returned.
 */
package service.library.connection;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectService {
    public interface ResponseCallBack<T> {

        void onSuccess(T res);

        /**
         * isErrorConnection is true for a transport failure, where the Throwable is set and
         * response is null. It is false for an HTTP error status, where the Response is set and t
         * is null.
         */
        void onConnectFail(boolean isErrorConnection, Throwable t, Response<T> response);

        /**
         * The shown code always passes false here, from the no-network branch.
         */
        void onInternetError(boolean hasInternet);

        void onError();
    }

    /**
     * ไม่ต้องการ ใช้ response call back
     */
    public static synchronized <T> void callService(final Context context, final Call<T> call) {
        // Without a network the call is never enqueued and nothing is reported.
        if (InternetChecking.isConnected(context)) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {

                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {

                }
            });
        }
    }


    /**
     * ต้องการ response call back
     */
    public static synchronized <T> void callService(final Context context, final Call<T> call, final ResponseCallBack<T> callBack) {
        if (InternetChecking.isConnected(context)) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    // isSuccessful covers status codes 200 to 299; the body can still be null, for
                    // example on a 204.
                    if (response.isSuccessful()) {
                        callBack.onSuccess(response.body());
                    } else {
                        callBack.onConnectFail(false, null, response);
                        callBack.onError();
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    // An exception thrown by the caller's onConnectFail is swallowed here so that
                    // onError still runs.
                    try {
                        callBack.onConnectFail(true, t, null);
                    } catch (Exception e) {

                    }
                    callBack.onError();
                }
            });
        } else {
            callBack.onInternetError(false);
            callBack.onError();
        }
    }


    /**
     * Applies the same success and failure routing as the enqueued callback to a Response the
     * caller already holds, with no network check.
     */
    public static <T> void checkResponse(Response<T> response, ResponseCallBack<T> callBack) {
        if (response.isSuccessful()) {
            callBack.onSuccess(response.body());
        } else {
            callBack.onConnectFail(false, null, response);
            callBack.onError();
        }
    }
}
