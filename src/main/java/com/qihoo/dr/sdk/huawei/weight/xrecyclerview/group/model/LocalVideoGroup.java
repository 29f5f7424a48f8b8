package com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.model;

import com.qihoo.dr.sdk.huawei.bean.LocalVideo;

import java.util.List;

/**
 * The local videos of one day, under that day's header; the footer is not shown. The list is kept as given.
 */
public class LocalVideoGroup {
    public String header;
    public List<LocalVideo> children;

    public LocalVideoGroup(String header, String footer, List<LocalVideo> children) {
        this.header = header;
        this.children = children;
    }
}
