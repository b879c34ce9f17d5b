package unnamed;

/**
 * Incoming message data structure.
 */
public final class IncomingMessage {
    /**
     * Starts as empty text and sender 0 until the fields are assigned.
     */
    public char[] text = new char[0];

    public int senderId = 0;

}
