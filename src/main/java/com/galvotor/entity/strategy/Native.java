/*
 * Wraps one backend JSON object as a native ad. The getters read the JSON on each call, and
 * optString gives "" for a missing field. The video part is parsed once in the constructor into a
 * VideoController, whose text form joins the log id with the absolute video url. A view registered
 * for interaction forwards its clicks to whatever callback is set at click time.
 */
package com.galvotor.entity.strategy;

import android.view.View;

import com.galvotor.PkxDataCallBack;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * One native ad as the backend lists it. Its "video" object, when present, gives the video
 * controller; a relative video url is resolved against the document the ad came from.
 */
public class Native {
    private final JSONObject json;
    private final VideoController videoController;
    /** The ad's only callback; a click on the registered view calls its onClick. */
    public PkxDataCallBack callback;

    public Native(JSONObject json, URL base) throws MalformedURLException {
        this.json = json;
        JSONObject video = json.optJSONObject("video");
        // A relative url "clip.mp4" in a document at "b/native_5.json" becomes "b/clip.mp4". An
        // empty url resolves to the document's own url, and a malformed one makes the constructor
        // throw. A missing logid or keyMillis becomes "" or 0.
        this.videoController = video == null ? null : new VideoController(video.optString("logid"),
                new URL(base, video.optString("url")).toString(), video.optInt("keyMillis"));
    }

    public String getId() {
        return json.optString("id");
    }

    public String getAdTitle() {
        return json.optString("title");
    }

    public String getAdSocialContext() {
        return json.optString("socialContext");
    }

    public String getAdBody() {
        return json.optString("body");
    }

    public String getAdIconUrl() {
        return json.optString("iconUrl");
    }

    public String getAdSource() {
        return json.optString("source");
    }

    public String getAdCoverImageUrl() {
        return json.optString("coverImageUrl");
    }

    public String getAdCallToAction() {
        return json.optString("callToAction");
    }

    public float getAdStarRating() {
        // A missing or non-numeric rating is 0.
        return (float) json.optDouble("starRating", 0);
    }

    public VideoController getVideoController() {
        // Null when the ad has no "video" object.
        return videoController;
    }

    public void registerViewForInteraction(View view) {
        // Replaces any click listener the view already had.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, so one set later still hears the click; when
                // it is null the click is dropped.
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
    }

    public static class VideoController {
        private final String logId;
        private final String videoUrl;
        private final int keyMillis;

        VideoController(String logId, String videoUrl, int keyMillis) {
            this.logId = logId;
            this.videoUrl = videoUrl;
            this.keyMillis = keyMillis;
        }

        public int getKeyMillis() {
            return keyMillis;
        }

        @Override
        public String toString() {
            // Joined with "$$%": logid "a1" and url "b/clip.mp4" give "a1$$%b/clip.mp4".
            return logId + "$$%" + videoUrl;
        }
    }
}
