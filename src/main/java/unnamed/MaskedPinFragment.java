/*
 * Shows a four-digit PIN in four boxes, each new digit visible briefly and then replaced by a
 * bullet. onDigitEntered fills the first empty box, masks the previous box at once, and appends
 * the digit to accountId. It also posts a delayed Handler message whose code (100, 200, 300 or
 * 400) names the box to mask; the fourth digit also calls submit. createView must run before any
 * digit arrives because it creates the handler.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class MaskedPinFragment extends AuthPinPad {

    private Handler handler = null;

    public MaskedPinFragment(Context context, AuthPanelListener listener) {
        super(context, listener);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createView(inflater, container, savedInstanceState);
        showPinBoxes();      
        showDeleteButton();
        handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                EditText entry = null;
                // The codes follow box order; an unknown code leaves entry null, and showBullet
                // then does nothing.
                switch (message.what) {
                case 100:
                    entry = pinBox1;
                    break;
                case 200:
                    entry = pinBox2;
                    break;
                case 300:
                    entry = pinBox3;
                    break;
                case 400:
                    entry = pinBox4;
                    break;
                default:
                    break;
                }
                showBullet(entry);
            }
        };      
        return rootView;
    }
    
    @Override
    public void onAuthTextEntered(String enteredText) {
        // Replaces accountId with the given text and masks the first one to three boxes to match
        // its length, so "12" puts bullets in boxes 1 and 2; empty or longer text changes no box.
        accountId = enteredText;
        if (accountId.length() == 1) {
            showBullet(pinBox1);
        } else if (accountId.length() == 2) {
            showBullet(pinBox1);
            showBullet(pinBox2);
        } else if (accountId.length() == 3) {
            showBullet(pinBox1);
            showBullet(pinBox2);
            showBullet(pinBox3);
        }
    }
    
    private void showBullet(EditText entry) {
        if (entry != null) {
            entry.setText("\u2022");            
        }
    }

    @Override
    public void onClearRequested() {
        // Pending messages are cancelled after the boxes are emptied, so no delayed bullet
        // reappears in a cleared box.
        super.onClearRequested();
        pinBox1.setText("");
        pinBox2.setText("");
        pinBox3.setText("");
        pinBox4.setText("");
        accountId = null;
        cancelPendingClears();
    }

    @Override
    public void release() {
        // Messages are removed before the handler is dropped; otherwise a queued one could still
        // run after release.
        cancelPendingClears();
        handler = null;
        super.release();
    }

    private void cancelPendingClears() {
        if (handler != null) {
            handler.removeMessages(100);
            handler.removeMessages(200);
            handler.removeMessages(300);
            handler.removeMessages(400);
        }
    }

    @Override
    void onDigitEntered(String digit) {

        // Example: typing 5 shows "5" in box 1 and posts message 100, due in 1000 ms. Typing 7
        // then cancels 100, puts a bullet in box 1, shows "7" in box 2 and posts 200. Once all
        // four boxes are full, further digits are ignored.
        if (TextUtils.isEmpty(pinBox1.getText())) {
            pinBox1.setText(digit);
            scheduleDigit(100, digit);
        } else if (TextUtils.isEmpty(pinBox2.getText())) {
            handler.removeMessages(100);
            pinBox1.setText("\u2022");
            pinBox2.setText(digit);
            scheduleDigit(200, digit);
        } else if (TextUtils.isEmpty(pinBox3.getText())) {
            handler.removeMessages(200);
            pinBox2.setText("\u2022");
            pinBox3.setText(digit);
            scheduleDigit(300, digit);
        } else if (TextUtils.isEmpty(pinBox4.getText())) {
            handler.removeMessages(300);
            pinBox3.setText("\u2022");
            pinBox4.setText(digit);
            scheduleDigit(400, digit);
            // submit follows straight after the fourth digit, whose bullet arrives 250 ms later.
            submit();
        }
    }
    
    @Override
    void onDeleteRequested() {
        // Deletes from the last filled box backwards, trimming one character from accountId and
        // cancelling that box's pending bullet.
        if (!TextUtils.isEmpty(pinBox4.getText())) {
            pinBox4.setText("");
            removeLastDigit(400);
        } else if (!TextUtils.isEmpty(pinBox3.getText())) {
            pinBox3.setText("");
            removeLastDigit(300);
        } else if (!TextUtils.isEmpty(pinBox2.getText())) {
            pinBox2.setText("");
            removeLastDigit(200);
        } else if (!TextUtils.isEmpty(pinBox1.getText())) {
            pinBox1.setText("");
            removeLastDigit(100);
        }
    }


    private void scheduleDigit(int eventCode, String digit) {
        if (TextUtils.isEmpty(accountId)) {
            accountId = digit;
        } else {
            accountId += digit;            
        }
        // The digit is replaced by a bullet after the delay.
        Message message = new Message();
        message.what = eventCode;
        // The last box is masked sooner (250 ms) than the others (1000 ms).
        int delay = (eventCode == 400) ? 250 : 1000;
        handler.sendMessageDelayed(message, delay);
    }
    
    private void removeLastDigit(int what) {
        if (!TextUtils.isEmpty(accountId)) {
            // A null or empty accountId is left unchanged, and no message is removed.
            accountId = accountId.substring(0, accountId.length() - 1);
            handler.removeMessages(what);
        }
    }

    @Override
    public String getAccountId() {
        return accountId;
    }
    @Override
    public void setPassword(String password) {
        // Reuses onAuthTextEntered, so it only sets accountId and shows bullets; it schedules no
        // messages and does not submit.
        onAuthTextEntered(password);
    }
    
}
