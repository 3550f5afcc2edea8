/*
 * Holds a video id and its creation time, exposed only through getters.
 */
package sk.alvinex.dvideo2.data.api;

public class VideoDto {
    private long id;
    private long created;

    public long getId() {
        return id;
    }

    public long getCreated() {
        return created;
    }
}
