/*
 * Each construction starts one background thread that tries a plain TCP connection to the host and
 * port of Retrofit's base URL. The thread then posts true or false to the main looper, so the
 * consumer runs on the main thread. Each construction makes a new attempt.
 */
package in.lorvoto;

import android.os.Handler;
import android.os.Looper;

import in.lorvoto.Retrofit.RetrofitInstance;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import okhttp3.HttpUrl;

/**
 * Checks, off the main thread, whether the Data API host accepts a connection, and hands the
 * answer to the consumer on the main thread.
 */
public class InternetCheck {
    private static final int TIMEOUT_MS = 1500;

    public interface Consumer {
        Boolean accept(Boolean internet);
    }

    public InternetCheck(final Consumer consumer) {
        final HttpUrl baseUrl = RetrofitInstance.getRetrofit().baseUrl();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean internet;
                try (Socket socket = new Socket()) {
                    // HttpUrl gives the scheme's default port when the URL names none, 443 for
                    // https; any IOException, including a timeout after 1.5 seconds, counts as no
                    // connection.
                    socket.connect(new InetSocketAddress(baseUrl.host(), baseUrl.port()), TIMEOUT_MS);
                    internet = true;
                } catch (IOException e) {
                    internet = false;
                }
                final boolean result = internet;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The Boolean the consumer returns is ignored here.
                        consumer.accept(result);
                    }
                });
            }
        }).start();
    }
}
