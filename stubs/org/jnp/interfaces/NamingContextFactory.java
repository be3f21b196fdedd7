package org.jnp.interfaces;

import org.apache.openejb.client.RemoteInitialContextFactory;

/**
 * Stand-in for the JBoss naming client that IndexGenerator and PassingMailet name: it hands on to
 * OpenEJB's remote client, which reaches the server's ejbd port.
 */
public class NamingContextFactory extends RemoteInitialContextFactory {
}
