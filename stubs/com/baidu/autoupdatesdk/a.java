package com.baidu.autoupdatesdk;

// Plain stand-in for the update client's manual-bind flag, handed on unread.
public class a {
}
