package com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.model;

import com.qihoo.dr.sdk.huawei.bean.VideoDataListItem;

import java.util.List;

/**
 * The camera's videos of one day, under that day's title; the footer is not shown. The list is kept as given.
 */
public class DateGroup {
    public String title;
    public List<VideoDataListItem> videos;

    public DateGroup(String title, String footer, List<VideoDataListItem> videos) {
        this.title = title;
        this.videos = videos;
    }
}
