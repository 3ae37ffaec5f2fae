package com.willblaschko.android.alexa;

// Plain stand-in for a cloud voice service's client and its sign-in, which can't be had here: it keeps
// what the app hands it and is signed out unless a test's own call sets signedIn.

import android.content.Context;

import com.willblaschko.android.alexa.interfaces.AvsResponse;

public class a_2 {
    private static a_2 client;
    public boolean signedIn;
    public boolean recording;
    public boolean longOperation;
    public boolean exited;
    public boolean released;
    public Object received;

    public static synchronized a_2 a(Context context) {
        if (client == null) client = new a_2();
        return client;
    }

    public boolean l() {
        return signedIn;
    }

    public void c(boolean start) {
        recording = start;
    }

    public void h() {
        recording = false;
    }

    public void a(boolean longOperation) {
        this.longOperation = longOperation;
    }

    public void e() {
        exited = true;
    }

    public void b() {
        released = true;
    }

    public void a(com.willblaschko.android.alexa.interfaces.a_2 directive) {
        received = directive;
    }

    public void a(AvsResponse response) {
        received = response;
    }
}
