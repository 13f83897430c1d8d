/*
 * Holds the connect and read timeouts, in seconds, that RetrofitCreate gives its OkHttp client.
 */
package service.library.connection.helper;

public class ConnectConfig {

    public static final int CONNECT_TIME_OUT = 90; // 90 sec
    public static final int READ_TIME_OUT = 90; // 90 sec

}
