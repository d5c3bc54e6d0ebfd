/*
 * Dagger module that supplies Gson, the two SharedPreferences helpers and a RegistrationModel
 * rebuilt from stored preferences, all tied to the application context. None of the provider
 * methods is scoped, so each injection gets new instances.
 */
package com.bradelix.revtwolibcore;

import android.content.Context;

import com.bradelix.revtwolibdataaccess.PreferencesHelper;
import com.bradelix.revtwolibdataaccess.TicketViewHelper;
import com.bradelix.revtwolibmodels.models.RegistrationModel;
import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

@Module
public class CoreModule {

    private final Context context;

    public CoreModule(Context context) {
        // Keeps only the application context, so the module never holds on to an Activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    @Provides
    Gson provideGson() {
        return new Gson();
    }

    @Provides
    PreferencesHelper providePreferencesHelper() {
        return new PreferencesHelper(context);
    }

    @Provides
    TicketViewHelper provideTicketViewHelper() {
        return new TicketViewHelper(context);
    }

    /**
     * Read anew at each injection, since the chat token changes after every ticket list or create.
     */
    @Provides
    RegistrationModel provideRegistrationModel(PreferencesHelper preferencesHelper) {
        // A missing productId becomes 0 instead of reaching Long.parseLong(null), which would
        // throw NumberFormatException. Other missing keys are passed on as null.
        String productId = preferencesHelper.getString("productId");
        return new RegistrationModel(preferencesHelper.getString("deviceId"),
                preferencesHelper.getString("token"),
                preferencesHelper.getString("secretKey"),
                productId != null ? Long.parseLong(productId) : 0,
                preferencesHelper.getString("chatToken"));
    }
}
