/*
 * Maps each PublishEnvironment to a service host and to an OAuth authorize URL. Development shares
 * Test's host and URL, and any value not listed falls back to the Production ones.
 */
package com.htc.lucy.publisher;

/**
 * Provides the service URLs for each environment.
 */
public class PublishUrls {

    /**
     * Gets current environment's host.
     * 
     * @param e Publisher environment
     * @return host name of the service
     */
    public static String getHost(PublishEnvironment e) {
        String host;
        // A null environment throws NullPointerException at the switch, so callers must pass a
        // value.
        switch (e) {
            case Production:
                host = "publish.example";
                break;
                
            case Staging:
                host = "publish-stage.example";
                break;

            case Test:
                host = "publish-test.example";
                break;
                
            case Development:
                host = "publish-test.example";
                break;
                
            default:
                host = "publish.example";
        }
        return host;
    }

    /**
     * Gets current environment's authorize URL.
     * 
     * @param e Publisher environment
     * @return authorize URL
     */
    public static String getAuthorizeUrl(PublishEnvironment e) {
        String url;
        switch (e) {
        case Production:
            // Each URL requests response_type=token with the client ID and a percent-encoded
            // redirection_url under /oauth/cb on the matching environment's publish host.
            url = "https://accounts.example/$WS$/Services/OAuth/Authorize?response_type=token"
                    + "&client_id=YOUR_CLIENT_ID"
                    + "&redirection_url=https%3A%2F%2Fpublish.example%2Foauth%2Fcb";
            break;
        case Staging:
            // Staging, Test and Development share the accounts-test host and differ only in the
            // redirect target.
            url = "https://accounts-test.example/$WS$/Services/OAuth/Authorize?response_type=token"
                    + "&client_id=YOUR_CLIENT_ID"
                    + "&redirection_url=https%3A%2F%2Fpublish-stage.example%2Foauth%2Fcb";
            break;
        case Test:
            url = "https://accounts-test.example/$WS$/Services/OAuth/Authorize?response_type=token"
                    + "&client_id=YOUR_CLIENT_ID"
                    + "&redirection_url=https%3A%2F%2Fpublish-test.example%2Foauth%2Fcb";
            break;
        case Development:
            url = "https://accounts-test.example/$WS$/Services/OAuth/Authorize?response_type=token"
                    + "&client_id=YOUR_CLIENT_ID"
                    + "&redirection_url=https%3A%2F%2Fpublish-test.example%2Foauth%2Fcb";
            break;
        default:
            url = "https://accounts.example/$WS$/Services/OAuth/Authorize?response_type=token"
                    + "&client_id=YOUR_CLIENT_ID"
                    + "&redirection_url=https%3A%2F%2Fpublish.example%2Foauth%2Fcb";
            break;
        }
        return url;
    }
    
}
