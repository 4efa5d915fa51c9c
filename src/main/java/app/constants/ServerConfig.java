package app.constants;

/**
 * Network endpoints and supported locale tags.
 */
public abstract class ServerConfig {

    /**
     * Each list puts the main host before the development host. Callers that select by index
     * depend on this order.
     */
    public static final String[] doorUrls = {
        "https://door.lighting.example",
        "https://door.dev.lighting.example"
    };

    public static final String[] siteUrls = {
        "https://lighting.example",
        "https://dev.lighting.example",
        "http://203.0.113.65:8080"
    };

    /**
     * The Hue bridge discovery lookup and the Rigado gateway API. The domain's settings
     * hueDiscoveryUrl and rigadoUrl (app.plist) replace them when set.
     */
    public static final String hueDiscoveryUrl = "https://discovery.meethue.com/";
    public static final String rigadoUrl = "https://api.rigado.com/v1/";

    /**
     * Language tags. Regional variants such as zh-TW are separate entries from their base
     * language.
     */
    public static final String[] localeTags = { 
        "en-GB"
       ,"en-US"
       ,"de"
       ,"it"
       ,"zh"
       ,"zh-TW"
       ,"es"
       ,"fr"
       ,"ko"
    };
}
