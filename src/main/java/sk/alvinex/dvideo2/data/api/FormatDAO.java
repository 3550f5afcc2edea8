/*
 * Persisted copy of one video format (file URL, frame size, extension, format id, preference and
 * audio codec), built from a FormatDto and registered with Cupboard as a database table.
 */
package sk.alvinex.dvideo2.data.api;

import android.text.TextUtils;

public class FormatDAO {
    /**
     * Row key for Cupboard, which uses a field named _id as the primary key.
     */
    Long _id;

    String format;

    /**
     * URL of file.
     */
    String url;

    /**
     * Height of video.
     */
    int height;

    /**
     * Width of video.
     */
    int width;

    /**
     * Extension of file.
     */
    String ext;

    String format_id;

    int preference;

    /**
     * Audio codec.
     */
    String acodec;

    public FormatDAO() {
    }

    public FormatDAO(FormatDto formatDto) {
        this.format = formatDto.getFormat();
        this.url = formatDto.getUrl();
        this.height = formatDto.getHeight();
        this.width = formatDto.getWidth();
        this.ext = formatDto.getExt();
        this.format_id = formatDto.getFormat_id();

        if (formatDto.getPreference() != 0) {
            this.preference = formatDto.getPreference();
        }

        // acodec is left null when the source codec is null or empty.
        if (!TextUtils.isEmpty(formatDto.getAcodec())) {
            this.acodec = formatDto.getAcodec();
        }
    }
}
