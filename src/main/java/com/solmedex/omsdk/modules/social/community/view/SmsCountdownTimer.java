/*
 * Swaps a get-code button for a countdown button while a CountDownTimer runs, and swaps back when
 * it ends.
 */
package com.solmedex.omsdk.modules.social.community.view;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

public class SmsCountdownTimer extends CountDownTimer {

    private Button getCodeButton;
    private Button countdownButton;

    public SmsCountdownTimer(long millisInFuture, long countDownInterval, Button getCodeButton, Button countdownButton) {
        super(millisInFuture, countDownInterval);
        this.getCodeButton = getCodeButton;
        this.countdownButton = countdownButton;
    }

    /**
     * A tick that finds the get-code button visible performs the swap. The label shows whole
     * seconds left through integer division, so 59400 ms shows 59.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if(getCodeButton.getVisibility() == View.VISIBLE){
            getCodeButton.setVisibility(View.GONE);
            countdownButton.setVisibility(View.VISIBLE);
        }
        countdownButton.setText("重发("+millisUntilFinished/1000+")");
    }

    @Override
    public void onFinish() {
        getCodeButton.setVisibility(View.VISIBLE);
        countdownButton.setVisibility(View.GONE);
    }
}
