/*
 * Wraps a video listing reply: totalVideo as the reply states it, which nothing here ties to
 * videoList.size(), and videoList, which starts as an empty ArrayList.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.List;

public final class VideoInfo extends ErrorResponse {

    public int totalVideo;
    public List<Video> videoList = new ArrayList<Video>();

    @Override
    public final String toString() {
        return "VideoInfo [totalVideo=" + totalVideo + ", videoList=" + videoList +
                ", resultStatus=" + resultStatus + "]";
    }
}
