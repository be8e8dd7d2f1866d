/*
 * Holds one audio entry as getAudio fills it from the server reply: its id and name, the sender,
 * the date string, length and like count, and the users who liked it.
 */
package cn.m1204k.android.hdxxt.activity.audio;

import java.io.Serializable;
import java.util.List;

/**
 * One audio item. It is cached under "audiolist" (videos under "videolist") plus the class id and
 * passed to AudioPlayActivity as a Serializable extra, so every field must stay serializable.
 */
public class AudioListModel implements Serializable
{
    /**
     * Matched against each prize record's recordid in getAudio to attach likes.
     */
    private String id;
    /**
     * 声音文件
     */
    private String audiofile;
    /**
     * 名称
     */
    private String medianame;
    /**
     * 声音封面
     */
    private String coverpath;
    /**
     * 发送人姓名
     */
    private String sendname;
    /**
     * 发表时间
     */
    private String cdate;
    /**
     * 发送人ID
     */
    private String sendid;
    /**
     * 时长
     */
    private int audiolength;
    /**
     * 点赞数量
     */
    private int prizenum;

    /**
     * Parallel to prizeusername: entry i of each list comes from the same prize record. It is null
     * until getAudio assigns a fresh list.
     */
    public List<String> prizeuserid;
    public List<String> prizeusername;

    /**
     * Returns the id from the server reply, which getAudio compares with prize records.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Holds the value after aes.decrypt, not the raw reply field. coverpath is set the same way.
     */
    public String getAudiofile() {
        return audiofile;
    }

    public void setAudiofile(String audiofile) {
        this.audiofile = audiofile;
    }

    public String getMedianame() {
        return medianame;
    }

    public void setMedianame(String medianame) {
        this.medianame = medianame;
    }

    public String getCoverpath() {
        return coverpath;
    }

    public void setCoverpath(String coverpath) {
        this.coverpath = coverpath;
    }

    public String getSendname() {
        return sendname;
    }

    public void setSendname(String sendname) {
        this.sendname = sendname;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getSendid() {
        return sendid;
    }

    public void setSendid(String sendid) {
        this.sendid = sendid;
    }

    /**
     * Set with optInt, so a missing field gives 0.
     */
    public int getAudiolength() {
        return audiolength;
    }

    public void setAudiolength(int audiolength) {
        this.audiolength = audiolength;
    }

    /**
     * Taken from the reply's prizenum, not counted from prizeuserid, so the two can differ.
     */
    public int getPrizenum() {
        return prizenum;
    }

    public void setPrizenum(int prizenum) {
        this.prizenum = prizenum;
    }
}
