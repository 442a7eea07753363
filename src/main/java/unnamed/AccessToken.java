package unnamed;

/**
 * The remote-control (RDC) access token of a session, carried in InitToken's JSON.
 */
public class AccessToken {
}
