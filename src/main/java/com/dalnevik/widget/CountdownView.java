/*
 * Countdown display of hours, minutes and seconds up to the end of the day named by targetDate.
 * startCountdown works out the remaining seconds and starts a Timer. The Timer posts a message
 * each second to tickHandler, which updates the three TextViews and stops the timer once the count
 * runs out. setTargetDate only takes effect if it is called before startCountdown.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnevik.util.DebugLog;
import com.dalnevik.util.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class CountdownView extends LinearLayout {

    TextView hoursText;
    TextView minutesText;
    TextView secondsText;

    /**
     * Parsed with the pattern yyyyMMdd.
     */
    String targetDate = "20190808";
    boolean running = false;
    Timer timer;
    long remainingSeconds;
    Typeface digitFont;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The Handler is bound to the thread that builds the view. The Timer thread only posts
     * messages, so the TextViews are changed on that thread.
     */
    Handler tickHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Shows the current value, then decrements it. The first tick shows the full remaining
            // time; at zero, or for a target already passed, it shows zero and the timer stops.
            updateDisplay(Math.max(remainingSeconds--, 0));
            if (remainingSeconds < 0) {
                stopCountdown();
            }
            return false;
        }
    });

    private void updateDisplay(long seconds) {

        // For example, 3725 seconds gives hours 1, balance 125 and minutes 2, and secondsOfMinute
        // is 5, shown as 01:02:05. Hours are not capped at 24.
        long hours = seconds / 3600;
        long balance = seconds - hours * 3600;
        long minutes = balance / 60;
        long secondsOfMinute = seconds%60;

        DebugLog.d(seconds + " " + hours + "  " + minutes + " " + secondsOfMinute);

        hoursText.setText(formatTwoDigits(hours));
        minutesText.setText(formatTwoDigits(minutes));
        secondsText.setText(formatTwoDigits(secondsOfMinute));


    }

    private String formatTwoDigits(long num) {
        // Pads only values under 10. Larger hour counts, such as 120, are shown in full.
        return (num < 10) ? "0" + num : num + "";
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dq, this);
        digitFont = Typeface.createFromAsset(getContext().getAssets(), "DS-DIGIT.TTF");
        hoursText = findViewById(R.id.pw);
        minutesText = findViewById(R.id.q1);
        secondsText = findViewById(R.id.qd);

        hoursText.setTypeface(digitFont);
        secondsText.setTypeface(digitFont);
        minutesText.setTypeface(digitFont);
    }

    public void startCountdown() {

        running = true;
        long nowInMillis = System.currentTimeMillis();
        long targetDateInMillis = DeviceUtils.parseDate(targetDate, "yyyyMMdd");
        // Adding one day makes the count reach zero at the end of the target day rather than at
        // its start.
        targetDateInMillis += TimeUnit.DAYS.toMillis(1);
        // A target already passed gives a negative count, shown as zero.
        remainingSeconds = (targetDateInMillis - nowInMillis) / 1000;

        timer = new Timer();

        // A delay of 0 makes the first tick immediate, then one tick follows every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tickHandler.obtainMessage().sendToTarget();
            }
        }, 0, 1000);
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public void stopCountdown() {
        DebugLog.d("stopTiming");
        // Cancel stops future ticks. Messages already posted to tickHandler may still be handled.
        if (timer != null)
            timer.cancel();
    }
}
