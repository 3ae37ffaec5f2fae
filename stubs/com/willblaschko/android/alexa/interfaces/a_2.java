package com.willblaschko.android.alexa.interfaces;

// Plain stand-in for the voice service's directive, handed on unread.
public class a_2 {
}
