package com.oplus.log;

/** Stand-in for the vendor log SDK's plain logger. */
public interface ISimpleLog {
    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
