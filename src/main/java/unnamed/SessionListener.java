package unnamed;

import java.util.Vector;

/**
 * Receives the events of a PacketConnection session.
 */
public interface SessionListener {
    void onConnected();

    void onLoggedIn();

    void onLoginFailed();

    void onMessage(IncomingMessage msg);

    void updateContact(Contact user);

    void applyUpdates(Vector updates);

    void loadContacts(Contact[] contacts);
}
