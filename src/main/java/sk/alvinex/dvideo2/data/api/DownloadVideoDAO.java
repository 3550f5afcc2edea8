package sk.alvinex.dvideo2.data.api;

/**
 * A downloaded video, stored through Cupboard, which uses the Long _id field as the row key.
 */
public class DownloadVideoDAO {
    Long _id;

    String title;

    /**
     * Path of the downloaded file.
     */
    String uri;

    /**
     * Path of the stored thumbnail image.
     */
    String thumbnail;

    /**
     * True for videos of the locked section.
     */
    boolean nsfw;

    /**
     * When the video was downloaded, in milliseconds.
     */
    long downloaded;

    /**
     * Cupboard builds the rows it reads back through this no-argument constructor.
     */
    public DownloadVideoDAO() {
    }

    /**
     * Leaves _id null so the row is inserted as new; uri, thumbnail and nsfw are set afterwards
     * with the setters.
     */
    public DownloadVideoDAO(DownloadVideoDto videoDto) {
        this.title = videoDto.getTitle();
        // The home list groups videos into monthly sections by this time.
        this.downloaded = System.currentTimeMillis();
    }

    public Long get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setNsfw(boolean nsfw) {
        this.nsfw = nsfw;
    }

    public long getDownloaded() {
        return downloaded;
    }
}
