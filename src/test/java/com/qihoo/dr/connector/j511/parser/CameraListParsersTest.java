/*
 * Checks that VideoListParser, PhotoListParser and SettingsParser turn the camera's JSON replies
 * into VideoInfo, PhotoInfo and CameraFileInfo, and derive their fields and URLs. The tests run
 * under Robolectric so that DrSdk can be initialised with an Application. setUp initialises DrSdk
 * before each test and reads its m2 value, which every expected media URL carries. Each test
 * parses one good reply and checks what was derived, then parses refused or empty replies and
 * checks the error code string the parser sets.
 */
package com.qihoo.dr.connector.j511.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.pojo.VideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraListParsersTest {

    /**
     * Holds "?m2=" plus DrSdk's value, so expected URLs can append it whole or, after a query
     * already present, without its leading "?".
     */
    private String m2;

    @Before
    public void setUp() {
        DrSdk.init(false, RuntimeEnvironment.getApplication());
        m2 = "?m2=" + DrSdk.getM2Dvr();
    }

    @Test
    public void videoListRepliesBecomeVideosWithTheirUrls() {
        // The list-level prefix "/DCIM/Movie" serves the first item. The second item brings its
        // own prefix and thumbnail path, and these win for that item.
        VideoInfo info = VideoListParser.parseVideoList("127.0.0.1", "{\"rval\":0,\"msg_id\":1282,\"total_size\":2,"
                + "\"prefix\":\"/DCIM/Movie\",\"list\":["
                + "{\"uid\":7,\"name\":\"2026_0101_120000_0001AA.MP4\",\"size\":1024,\"time\":125,\"reso\":\"2560x1440\",\"ts\":\"01-01-2026 12:00:00\"},"
                + "{\"uid\":8,\"name\":\"b.MP4\",\"size\":10,\"time\":5,\"reso\":\"1280x720\",\"ts\":\"01-01-2026 12:01:00\",\"prefix\":\"/DCIM/Event\",\"thumbnail\":\"/t/b.JPG\"}]}");
        assertEquals(Result.Result_OK, info.getResultStatus());
        assertEquals(2, info.totalVideo);
        Video first = info.videoList.get(0);
        assertEquals("7", first.getID());
        // The resolution is derived from "reso": 2560x1440 gives "SHD1440", and 1280x720 gives
        // "HD" for the second item.
        assertEquals("SHD1440", first.getResolution());
        // The "time" of 125 seconds is shown as minutes and seconds: 125 = 2×60 + 5, which gives
        // "02:05".
        assertEquals("02:05", first.getLength());
        assertEquals("http://127.0.0.1:9090/DCIM/Movie/2026_0101_120000_0001AA.MP4" + m2, first.getUri());
        // With no thumbnail field, the thumbnail is the video name with its closing "AA.MP4"
        // replaced by "AT.JPG", in the same folder.
        assertEquals("http://127.0.0.1:9090/DCIM/Movie/2026_0101_120000_0001AT.JPG" + m2, first.getThumbnail());
        // This URL already has a "?fmt=gyrogps" query, so m2 is joined with "&" instead of a
        // second "?".
        assertEquals("http://127.0.0.1:9090/DCIM/Movie/2026_0101_120000_0001AA.MP4?fmt=gyrogps&" + m2.substring(1), first.videoMaskDataUrl);
        Video second = info.videoList.get(1);
        assertEquals("HD", second.getResolution());
        assertEquals("http://127.0.0.1:9090/DCIM/Event/b.MP4" + m2, second.getUri());
        assertEquals("http://127.0.0.1:9090/t/b.JPG" + m2, second.getThumbnail());

        // A non-zero rval fails the result. The test pins the mapping of rval -17 to the code
        // "-10007".
        VideoInfo refused = VideoListParser.parseVideoList("127.0.0.1", "{\"rval\":-17,\"msg_id\":1282}");
        assertEquals(Result.Result_Fail, refused.getResultStatus());
        assertEquals("-10007", refused.errorCode);
        // An empty reply gives the error code "-4".
        assertEquals("-4", VideoListParser.parseVideoList("127.0.0.1", "").errorCode);
    }

    @Test
    public void photoListRepliesBecomePhotosWithThumbnails() {
        PhotoInfo info = PhotoListParser.parsePhotoList("127.0.0.1", "{\"rval\":0,\"msg_id\":1282,\"total_size\":1,"
                + "\"prefix\":\"/DCIM/Photo\",\"list\":[{\"uid\":3,\"name\":\"a.JPG\",\"size\":99,\"ts\":\"01-02-2026 08:00:00\"}]}");
        assertEquals(1, info.totalCount);
        assertEquals("http://127.0.0.1:9090/DCIM/Photo/a.JPG" + m2, info.photoList.get(0).getUri());
        // A photo's thumbnail is the photo URL with "fmt=thumb" added to its query.
        assertEquals("http://127.0.0.1:9090/DCIM/Photo/a.JPG?fmt=thumb&" + m2.substring(1), info.photoList.get(0).getThumbnail());
        assertEquals("-8", PhotoListParser.parsePhotoList("127.0.0.1", "{\"rval\":-31}").errorCode);
    }

    @Test
    public void fileCountRepliesGiveVideoAndPhotoTotals() {
        // The video count comes from the string "param", so "12" gives a totalVideo of 12.
        CameraFileInfo counts = SettingsParser.parseMediaCounts("{\"rval\":0,\"msg_id\":6,\"param\":\"12\",\"photo_total\":3}");
        assertEquals(Result.Result_OK, counts.getResultStatus());
        assertEquals(12, counts.totalVideo);
        assertEquals("-10003", SettingsParser.parseMediaCounts("{\"rval\":-2,\"msg_id\":6}").errorCode);
    }
}
