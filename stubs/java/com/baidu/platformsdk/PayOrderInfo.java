package com.baidu.platformsdk;

/** Stand-in for the Baidu SDK's payment order (see com.baidu.gamesdk.BDGameSDK): keeps what it is given. */
public class PayOrderInfo {
    public String cooperatorOrderSerial;
    public String cpUid;
    public String productName;
    public String extInfo;
    public long totalPriceCent;
    public int ratio;

    public void setCooperatorOrderSerial(String serial) {
        cooperatorOrderSerial = serial;
    }

    public void setCpUid(String uid) {
        cpUid = uid;
    }

    public void setProductName(String name) {
        productName = name;
    }

    public void setExtInfo(String info) {
        extInfo = info;
    }

    public void setTotalPriceCent(long cents) {
        totalPriceCent = cents;
    }

    public void setRatio(int r) {
        ratio = r;
    }
}
