/*
 * Carries one image url, fixed at construction and read through getUrl.
 */
package event;

/**
 * The user's head image changed.
 */
public class HeadImageEvent {
    private final String url;

    public HeadImageEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
