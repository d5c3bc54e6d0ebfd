/*
 * Dagger component that injects the fields of ChatManager and TicketManager from CoreModule.
 */
package com.bradelix.revtwolibcore;

import dagger.Component;

@Component(modules = CoreModule.class)
public interface CoreComponent {

    void inject(ChatManager chatManager);

    void inject(TicketManager ticketManager);
}
