/*
 * Callback with separate success methods for a photo list and a video list, each with a total
 * count, and one shared error method that takes a message.
 */
package com.qihoo.dr.task.listener;

import com.qihoo.dr.pojo.Photo;
import com.qihoo.dr.pojo.Video;

import java.util.List;

public interface GetCarMediaListListener {
    //返回结果
     public void onPhotoSuccess(int total,List<Photo> photos);
     public void onVideoSuccess(int total,List<Video> videos);
     public void onError(String msg);
}
