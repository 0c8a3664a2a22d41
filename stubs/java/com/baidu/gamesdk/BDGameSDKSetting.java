package com.baidu.gamesdk;

/** Stand-in for the Baidu game SDK's settings (see BDGameSDK): keeps what it is given. */
public class BDGameSDKSetting {
    public enum Domain { RELEASE }

    public enum Orientation { LANDSCAPE, PORTRAIT }

    public int appId;
    public String appKey;
    public Domain domain;
    public Orientation orientation;

    public void setAppID(int id) {
        appId = id;
    }

    public void setAppKey(String key) {
        appKey = key;
    }

    public void setDomain(Domain d) {
        domain = d;
    }

    public void setOrientation(Orientation o) {
        orientation = o;
    }
}
