package com.bradelix.revtwolibcore;

import android.content.Context;

/**
 * Gives the Dagger component that fills ChatManager's and TicketManager's fields.
 */
public class DaggerWrapperCore {

    private static final DaggerWrapperCore INSTANCE = new DaggerWrapperCore();

    public static DaggerWrapperCore getInstance() {
        return INSTANCE;
    }

    public CoreComponent getCoreComponent(Context context) {
        return DaggerCoreComponent.builder().coreModule(new CoreModule(context)).build();
    }
}
