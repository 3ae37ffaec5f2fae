package com.willblaschko.android.alexa.interfaces;

// Plain stand-in for the voice service's response, handed on unread.
public class AvsResponse {
}
