/*
 * Describes one photo by string id, name, size, path, URI and thumbnail, plus a Date from which
 * display text is derived. getTime, getDate and getTimeOfDay all read that one date and return 0
 * or null when it is unset. setPhoto copies every field from another Photo.
 */
package com.qihoo.dr.pojo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Photo  {

    private String ID;

    private String name;



    private String size;



    private String path;

    private String uri;

    private String thumbnail;

    private Date   date;



    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }



    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returns 0 when there is no date, whereas Video.getTime can return -1 in that case.
     */
    public long getTime(){
        if (date!=null) {
            return date.getTime();
        }else {
            return 0;
        }
    }

    public String getDate() {
        if (date == null) {
            return null;
        }
        // Builds a new formatter on each call, because SimpleDateFormat is not thread-safe; the
        // default locale and time zone decide the year/month/day text.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTimeOfDay(){
        if (date == null) {
            return null;
        }else {
            return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
        }

    }

    /**
     * Copies references, so both Photos share one Date object; a null argument throws
     * NullPointerException.
     */
    public void setPhoto(Photo photo){
        ID=photo.ID;
        name=photo.name;
        size=photo.size;
        path=photo.path;
        uri=photo.uri;
        thumbnail=photo.thumbnail;
        date=photo.date;
    }

    @Override
    public String toString() {
        return "Photo [uid=" + ID + "，name=" + name + ", size=" + size
                +"]";
    }
}
