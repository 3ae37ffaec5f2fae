package com.baidu.autoupdatesdk;

// Plain stand-in for the update client's listener.
public interface c {
    void a(AppUpdateInfo info, a manualBindFlag);
}
