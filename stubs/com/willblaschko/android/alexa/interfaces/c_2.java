package com.willblaschko.android.alexa.interfaces;

// Plain stand-in for the voice service's EventBus event: a type (0 directive, 1 response) and its payload.
public class c_2 {
    private final int type;
    private final Object payload;

    public c_2(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public int a() {
        return type;
    }

    public Object b() {
        return payload;
    }
}
