package app.model;

/**
 * A conversation, as presenter views hand it on.
 */
public class Conversation {
}
