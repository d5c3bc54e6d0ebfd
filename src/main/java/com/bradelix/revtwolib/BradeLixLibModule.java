/*
 * Supplies the chat screen's dependencies to Dagger. Each request gets a new ChatAdapter on the
 * module's context, a new ChatManager and a new CallerManager, while the ticket manager is always
 * the single instance held by BradeLix.
 */
package com.bradelix.revtwolib;

import android.content.Context;

import com.bradelix.revtwolib.adapters.ChatAdapter;
import com.bradelix.revtwolibcore.CallerManager;
import com.bradelix.revtwolibcore.ChatManager;
import com.bradelix.revtwolibcore.ICallerManager;
import com.bradelix.revtwolibcore.IChatManager;
import com.bradelix.revtwolibcore.ITicketManager;

import dagger.Module;
import dagger.Provides;

@Module
public class BradeLixLibModule {

    /**
     * Passed to each ChatAdapter this module creates.
     */
    private final Context context;

    public BradeLixLibModule(Context context) {
        this.context = context;
    }

    @Provides
    ChatAdapter provideChatAdapter() {
        return new ChatAdapter(context);
    }

    @Provides
    IChatManager provideChatManager() {
        return new ChatManager();
    }

    @Provides
    ITicketManager provideTicketManager() {
        return BradeLix.getTicketManager();
    }

    @Provides
    ICallerManager provideCallerManager() {
        return new CallerManager();
    }
}
