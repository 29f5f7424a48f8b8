package com.qihoo.dr.sdk.huawei.weight.xrecyclerview.group.model;

import com.qihoo.dr.sdk.huawei.bean.LocalFileItem;

import java.util.List;

/**
 * The local photos of one day, under that day's header; the footer is not shown. The list is kept as given.
 */
public class LocalFileGroup {
    public String header;
    public List<LocalFileItem> children;

    public LocalFileGroup(String header, String footer, List<LocalFileItem> children) {
        this.header = header;
        this.children = children;
    }
}
