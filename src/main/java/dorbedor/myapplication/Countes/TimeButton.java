/*
 * Drives a verification-code countdown on a Button through CountDownTimer. On each tick the button
 * is made unclickable, given the main_qian background and grey text, and shows the seconds left.
 * On finish it gets back the 获取验证码 label, the textquan_border background, clickability and its
 * original text colours. Callers pass the total and interval in milliseconds and call start().
 */
package dorbedor.myapplication.Countes;

import dorbedor.myapplication.R;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

public class TimeButton extends CountDownTimer{

    private Button mButton;
    private ColorStateList mTextColors;
    public TimeButton(long millisInFuture, long countDownInterval, Button mbutton) {
        super(millisInFuture, countDownInterval);
        mButton=mbutton;
        // Captured before any tick so that onFinish can restore the colours that onTick overwrites
        // with grey.
        mTextColors=mbutton.getTextColors();
    }

    @Override
    public void onFinish() {
        mButton.setText("获取验证码");
        mButton.setBackgroundResource(R.drawable.textquan_border);
        mButton.setClickable(true);
        mButton.setTextColor(mTextColors);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setClickable(false);
        mButton.setBackgroundResource(R.drawable.main_qian);
        // Integer division floors the value, so 59999 ms left shows as 59秒.
        mButton.setText(millisUntilFinished/1000+"秒");
        mButton.setTextColor(Color.parseColor("#cccccc"));
    }

}
