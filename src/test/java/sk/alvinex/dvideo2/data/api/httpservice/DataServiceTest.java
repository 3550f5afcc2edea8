/*
 * Checks getVideos on the HTTP interface against the video service. The same file is requested
 * twice with a cutoff time taken between the two requests, and the one video returned must carry
 * id 1.
 */
package sk.alvinex.dvideo2.data.api.httpservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import sk.alvinex.dvideo2.AppTestBase;
import sk.alvinex.dvideo2.Utils;
import sk.alvinex.dvideo2.data.api.VideoDto;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest extends AppTestBase {

    @Test
    public void getVideosReturnsTheVideosOlderThanBefore() throws Exception {
        Files.write(new File(sites.getRoot(), "v.mp4").toPath(), new byte[10]);
        DataService api = Utils.getAdapter(service.url()).create(DataService.class);
        api.getDownloadVideoObject("key", service.url() + "/v.mp4").toBlocking().first();
        // Sleeps of 10 ms on each side of the cutoff keep either request from sharing its
        // millisecond.
        Thread.sleep(10);
        long before = System.currentTimeMillis();
        Thread.sleep(10);
        api.getDownloadVideoObject("key", service.url() + "/v.mp4").toBlocking().first();

        List<VideoDto> videos = api.getVideos("secret", String.valueOf(before)).toBlocking().first();

        assertEquals(1, videos.size());
        assertEquals(1, videos.get(0).getId());
    }
}
