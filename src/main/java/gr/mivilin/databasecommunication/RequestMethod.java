package gr.mivilin.databasecommunication;

/**
 * HTTP methods RestClient can send.
 */
public enum RequestMethod {
    GET,
    POST
}
