package sk.alvinex.dvideo2.data.api;

import java.util.List;

/**
 * The video service's answer for one link, as Gson reads it.
 */
public class DownloadVideoDto {
    private String title;
    private List<FormatDto> formats;
    /**
     * Set only on an error answer, together with error_msg.
     */
    private int code;
    private String error_msg;

    public String getTitle() {
        return title;
    }

    public List<FormatDto> getFormats() {
        return formats;
    }

    /**
     * 0 on a normal answer, since Gson leaves an int that the answer omits at its default.
     */
    public int getCode() {
        return code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
