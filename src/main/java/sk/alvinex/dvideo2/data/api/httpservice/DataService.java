/*
 * Retrofit interface whose calls return Rx observables instead of running at once.
 */
package sk.alvinex.dvideo2.data.api.httpservice;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

import sk.alvinex.dvideo2.data.api.DownloadVideoDto;
import sk.alvinex.dvideo2.data.api.VideoDto;

/**
 * Interface for Retrofit manager for HTTP requests.
 */
public interface DataService {

    /**
     * Sends the video URL as a form field with a key header and returns the download description.
     */
    @FormUrlEncoded
    @POST("/download")
    Observable<DownloadVideoDto> getDownloadVideoObject(@Header("X-Mashape-Key") String mashapeKey, @Field("url") String url);

    /**
     * Lists videos, passing a secret header and a "before" timestamp as the query parameter.
     */
    @GET("/shooty")
    Observable<List<VideoDto>> getVideos(@Header("X-Api-Secret") String apiSecret, @Query("before") String timestamp);
}
