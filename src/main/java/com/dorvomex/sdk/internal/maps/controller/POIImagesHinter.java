/*
 * Shows a hint view once. show() fades it in two seconds later and fades it out five seconds after
 * that, timed by handler messages on the main looper.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.dorvomex.sdk.internal.maps.view.Fader;

final class POIImagesHinter extends Fader implements Handler.Callback {

    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;
    private static final long SHOW_DELAY_MILLIS = 2000L;
    private static final long HIDE_DELAY_MILLIS = 5000L;
    /**
     * Static, so all instances share it; nothing here sets it back to true, so once show or hide
     * has run, no later show schedules a hint.
     */
    private static boolean sShowHint = true;

    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    POIImagesHinter(View targetView) {
        super(targetView, Style.HideOnTouch);
    }

    @Override
    public void show() {
        if (sShowHint) {
            sShowHint = false;
            handler.sendEmptyMessageDelayed(MSG_SHOW, SHOW_DELAY_MILLIS);
        }
    }

    @Override
    public void hide() {
        if (handler != null) {
            sShowHint = false;
            // Dropping pending messages stops a scheduled fade-in or fade-out from undoing this
            // hide.
            handler.removeMessages(MSG_SHOW);
            handler.removeMessages(MSG_HIDE);
        }
        super.hide();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_SHOW:
                super.show();
                handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MILLIS);
                return true;
            case MSG_HIDE:
                super.hide();
                return true;
            default:
                return false;
        }
    }
}
