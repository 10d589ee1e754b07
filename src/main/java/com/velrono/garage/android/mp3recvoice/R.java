package com.velrono.garage.android.mp3recvoice;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020005;
    }
    public static final class id {
        public static final int StartButton=0x7f0a002c;
        public static final int StatusTextView=0x7f0a002e;
        public static final int StopButton=0x7f0a002d;
    }
    public static final class layout {
        public static final int main=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
