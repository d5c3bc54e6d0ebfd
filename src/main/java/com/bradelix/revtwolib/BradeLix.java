/*
 * Sets the library up and holds what the rest of it shares: a single ticket manager and a weak
 * hold on the activity offered for screen share. initialize creates or reuses a device id, points
 * BradeLixNetwork at the server and registers. On success it stores the returned credentials and
 * settings and starts a named Firebase app before calling the callback. On failure it only passes
 * the error on. initialize has to run before the network instance or the stored settings are used.
 */
package com.bradelix.revtwolib;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradelix.revtwolibcore.BradeLixNetwork;
import com.bradelix.revtwolibcore.ITicketManager;
import com.bradelix.revtwolibcore.TicketManager;
import com.bradelix.revtwolibdataaccess.PreferencesHelper;
import com.bradelix.revtwolibmodels.callback.Callback;
import com.bradelix.revtwolibmodels.responses.InitializeResponse;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * The library's start and its entry points for the host app.
 */
public class BradeLix {

    /**
     * Created once per process, and BradeLixLibModule hands out this same instance, so every
     * injected screen shares it.
     */
    private static final ITicketManager ticketManager = new TicketManager();

    /**
     * A weak reference lets the activity be collected, so the getter returns null before any
     * registration or once the activity is gone.
     */
    private static WeakReference<Activity> screenshareActivity = new WeakReference<>(null);

    /**
     * Registers this device with the support server at serverUrl, stores the registration and the
     * chat settings, and starts the chat database. The callback hears when the library is ready.
     */
    public static void initialize(Context context, String serverUrl, final Callback<InitializeResponse> callback) {
        // The listener below holds only the application context, so no activity is kept alive
        // while the request runs.
        final Context appContext = context.getApplicationContext();
        final PreferencesHelper preferencesHelper = new PreferencesHelper(appContext);
        String deviceId = preferencesHelper.getString("deviceId");
        // The id is made once and reused on every later start, so the server sees the same device
        // across launches.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferencesHelper.putExtra("deviceId", deviceId);
        }
        // Each call replaces the network instance and stops the previous queue.
        BradeLixNetwork.initialize(serverUrl);
        BradeLixNetwork.getDefaultInstance().register(deviceId,
                new Response.Listener<InitializeResponse>() {
                    @Override
                    public void onResponse(InitializeResponse response) {
                        preferencesHelper.putExtra("token", response.getToken());
                        preferencesHelper.putExtra("secretKey", response.getSecretKey());
                        // Concatenating with an empty string stores the product id as text.
                        preferencesHelper.putExtra("productId", response.getProductId() + "");
                        preferencesHelper.putExtra("chatToken", response.getChatToken());
                        preferencesHelper.putExtra("firebase_url", response.getFirebaseUrl());
                        preferencesHelper.putExtra("avatarBase", response.getAvatarBase());
                        preferencesHelper.putExtra("enableCalls", response.isEnableCalls());
                        // A named app keeps the library's database URL apart from the host's
                        // default Firebase app.
                        FirebaseApp.initializeApp(appContext, new FirebaseOptions.Builder()
                                .setApplicationId(appContext.getPackageName())
                                .setDatabaseUrl(response.getFirebaseUrl())
                                .build(), "BRADELIX_INSTANCE");
                        // Called last, after all settings are stored, so code reacting to success
                        // can read them.
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is stored on failure, and the device id saved earlier is kept.
                        callback.onError(error);
                    }
                });
    }

    public static ITicketManager getTicketManager() {
        return ticketManager;
    }

    /**
     * Keeps the activity whose screen a support call shares.
     */
    public static void registerActivityForScreenshare(Activity activity) {
        // Replaces any activity registered before; only one is kept.
        screenshareActivity = new WeakReference<>(activity);
    }

    public static Activity getScreenshareActivity() {
        return screenshareActivity.get();
    }
}
