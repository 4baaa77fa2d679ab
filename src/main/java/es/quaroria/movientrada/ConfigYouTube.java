package es.quaroria.movientrada;

public final class ConfigYouTube {
    /**
     * Holds constants only, so it cannot be instantiated.
     */
    private ConfigYouTube()
    {
    }

    /**
     * Developer key for YouTube player.
     */
    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

}
