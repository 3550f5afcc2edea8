/*
 * Read-only holder of one entry in the service's format list. It has no setters, so its values
 * come only from the JSON parser. Numeric fields read 0 when the answer leaves them out, and text
 * fields read null.
 */
package sk.alvinex.dvideo2.data.api;

/**
 * One downloadable format of a video, as the video service lists it.
 */
public class FormatDto {
    private String format;
    private String url;
    private int height;
    private int width;
    private String ext;
    private String format_id;
    private int preference;
    private String acodec;

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getExt() {
        return ext;
    }

    public String getFormat_id() {
        return format_id;
    }

    public int getPreference() {
        return preference;
    }

    public String getAcodec() {
        return acodec;
    }
}
