/*
 * Declares a reader that returns video and image file metadata as plain mutable holder objects.
 * VideoInfo adds a duration to the width and height that ImageInfo also carries, and both print
 * their fields for logging through toString.
 */
package com.qihoo.dr;

/**
 * 读取视频和图片文件的信息
 */
public interface MediaInfoReader {

    /**
     * 获取视频文件信息
     */
    VideoInfo getVideoInfo(String videoFilePath);

    /**
     * 获取图片文件信息
     */
    ImageInfo getImageInfo(String path);

    /**
     * Member classes of an interface are implicitly public and static, so callers can create them
     * without a reader instance.
     */
    final class VideoInfo {
        public long duration;
        public int width;
        public int height;

        @Override
        public String toString() {
            return "VideoInfo{" +
                    "duration=" + duration +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    final class ImageInfo {
        public int width;
        public int height;

        @Override
        public String toString() {
            return "ImageInfo{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}
