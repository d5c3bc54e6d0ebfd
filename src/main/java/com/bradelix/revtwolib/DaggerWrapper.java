/*
 * A single shared wrapper that builds the Dagger component on request, with a module bound to the
 * given context.
 */
package com.bradelix.revtwolib;

import android.content.Context;

/**
 * Gives the Dagger component that fills the screens' fields.
 */
public class DaggerWrapper {

    private static final DaggerWrapper INSTANCE = new DaggerWrapper();

    public static DaggerWrapper getInstance() {
        return INSTANCE;
    }

    public BradeLixLibComponent getBradeLixLibComponent(Context context) {
        // Builds a new component on every call.
        return DaggerBradeLixLibComponent.builder().bradeLixLibModule(new BradeLixLibModule(context)).build();
    }
}
