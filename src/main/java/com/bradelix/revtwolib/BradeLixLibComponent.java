/*
 * Dagger component that fills ChatActivity's injected fields from BradeLixLibModule's bindings.
 */
package com.bradelix.revtwolib;

import dagger.Component;

@Component(modules = BradeLixLibModule.class)
public interface BradeLixLibComponent {

    void inject(ChatActivity chatActivity);
}
