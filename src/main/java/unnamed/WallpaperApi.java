/*
 * Fetches the wallpaper list as JSON from the server named in the app's resources and passes the
 * parsed WallpapersModel to the callback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartwidgets.model.WallpapersModel;
import com.tellalia.analogclockwidget.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/** The wallpaper server's list; its address is the string resource wallpaper_server_url. */
public class WallpaperApi {
    interface Service {
        /**
         * Resolved against the base URL, which Retrofit requires to end with "/".
         */
        @GET("wallpapers.json")
        Call<WallpapersModel> getWallpapers();
    }

    public static void getWallpapers(Context context, Callback<WallpapersModel> callback) {
        // Callbacks are posted to the main looper, so they may update views.
        Handler main = new Handler(Looper.getMainLooper());
        // Each call builds a fresh Retrofit; enqueue makes the request asynchronous.
        new Retrofit.Builder().baseUrl(context.getString(R.string.wallpaper_server_url))
                .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(main::post).build()
                .create(Service.class).getWallpapers().enqueue(callback);
    }
}
