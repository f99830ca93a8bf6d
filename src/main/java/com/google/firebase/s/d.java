package com.google.firebase.s;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.UserAgentPublisher;

/**
 * Joins the registered library versions, plus those of the global registrar, into one string.
 * firebase-common keeps the version entries package-private, so the joining is left to its
 * public DefaultUserAgentPublisher, which this one wraps.
 */
public class d implements UserAgentPublisher {

    private final UserAgentPublisher a;

    /* package */ d(UserAgentPublisher source) {
        this.a = source;
    }

    public static Component<UserAgentPublisher> b() {
        final Component<UserAgentPublisher> base = DefaultUserAgentPublisher.component();
        Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
        for (Dependency dependency : base.getDependencies()) {
            builder.add(dependency);
        }
        builder.factory(c -> new d(base.getFactory().create(c)));
        return builder.build();
    }

    @Override
    public String getUserAgent() {
        // The global registrar is re-read on every call by the wrapped publisher.
        return this.a.getUserAgent();
    }
}
