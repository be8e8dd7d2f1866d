/*
 * Holds one exam entry for the score list: the exam name, the joined subject-score text and a time
 * string, all set by MsgScoreActivity's parser. It is Serializable so the list can be stored in
 * the cache.
 */
package cn.m1204k.android.hdxxt.activity.msgs;

public class MsgScoreModel implements java.io.Serializable {

    private String ksname;
    private String ksresult;
    private String kstime;

    public String getKsname() {
        return ksname;
    }

    public void setKsname(String ksname) {
        this.ksname = ksname;
    }

    public String getKsresult() {
        return ksresult;
    }

    public void setKsresult(String ksresult) {
        this.ksresult = ksresult;
    }

    public String getKstime() {
        return kstime;
    }

    public void setKstime(String kstime) {
        this.kstime = kstime;
    }
}
