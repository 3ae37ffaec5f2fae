package com.baidu.autoupdatesdk;

// Plain stand-in for the update server's answer: the published version name.

import java.io.Serializable;

public class AppUpdateInfo implements Serializable {
    private final String versionName;

    public AppUpdateInfo(String versionName) {
        this.versionName = versionName;
    }

    public String b() {
        return versionName;
    }
}
