package com.baidu.autoupdatesdk;

// Plain stand-in for the update server's client: it answers with the version published on it, and none
// is published unless a test's own call sets one.

import android.content.Context;

public class b {
    public static AppUpdateInfo published;

    public static void a(Context context, c listener) {
        if (published != null) listener.a(published, null);
    }
}
