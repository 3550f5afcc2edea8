/*
 * Builds a Retrofit RestAdapter that sends requests to one fixed base URL through an OkHttp client
 * and logs them in full, and strips single and double quotes from strings.
 */
package sk.alvinex.dvideo2;

import com.squareup.okhttp.OkHttpClient;

import retrofit.Endpoints;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class Utils {
    public static RestAdapter getAdapter(String apiEndpoint) {
        return new RestAdapter.Builder()
                .setClient(new OkClient(new OkHttpClient()))
                .setEndpoint(Endpoints.newFixedEndpoint(apiEndpoint))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
    }

    public static String normalize(String string) {
        String normalized = string.replace("'", "");
        normalized = normalized.replace("\"", "");
        return normalized;
    }
}
