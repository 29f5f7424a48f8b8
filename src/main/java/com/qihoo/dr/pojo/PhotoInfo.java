/*
 * Wraps a photo listing reply: totalCount as the reply states it, and the photos in photoList,
 * which starts as an empty ArrayList so a new instance can be filled without a null check.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.List;

public final class PhotoInfo extends ErrorResponse {
    public int totalCount;
    public List<Photo> photoList = new ArrayList<Photo>();

    @Override
    public final String toString() {
        return "PhotoInfo [totalCount=" + totalCount + ", photoList=" + photoList + ", resultStatus="
                + resultStatus + "]";
    }
}
