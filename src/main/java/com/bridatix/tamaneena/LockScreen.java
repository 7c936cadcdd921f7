/*
 * Builds the screen that gates the app and unlocks it through either the device credential or an
 * app PIN. build() picks a layout from the stored PIN hash and the device lock state. With neither
 * present, it shows a single button that switches app lock off and opens the app. Otherwise it
 * offers a device-unlock button when the device is secure, plus a PIN card. The PIN path first
 * honours the store's wait time, then checks the PIN and records the success or failure. The
 * device path launches the system credential prompt with request code 1001, and its result is
 * delivered back to the activity.
 */
package com.bridatix.tamaneena;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Simple PIN / device-credential lock for opening the app. */
public class LockScreen extends Screen {
    private final MainActivity act;
    /**
     * The PIN field and the message view are created once and reused by every build() call, so
     * typed text and the last message are not lost when the view is rebuilt.
     */
    private final EditText pin;
    private final TextView msg;

    public LockScreen(MainActivity act) {
        this.act = act;
        pin = Ui.edit(act, "رقم سري", InputType.TYPE_CLASS_NUMBER);
        msg = Ui.small(act, "");
    }

    @Override
    public View build() {
        LinearLayout box = Ui.vbox(act);
        box.setPadding(0, Ui.dp(act, 40), 0, 0);
        box.addView(Ui.title(act, "طمأنينة مقفولة"));
        TextView note = Ui.small(act,
                "اللي جوه التطبيق ليك انت بس.");
        note.setPadding(0, Ui.dp(act, 6), 0, Ui.dp(act, 18));
        box.addView(note);

        // With no PIN hash stored and no secure device lock, there is nothing to verify against,
        // so this branch skips both unlock paths.
        if (act.store.appPinHash().length() == 0 && !deviceLockAvailable()) {
            LinearLayout card = Ui.card(act);
            card.addView(Ui.section(act, "مفيش قفل متحدد"));
            card.addView(Ui.body(act,
                    "مفيش رقم سري ولا قفل على الموبايل، فمفيش حاجة أتأكد منها. "
                            + "ادخل، وحدد رقم سري من «الإعدادات» لو عايز تقفله."));
            TextView openBtn = Ui.primary(act, "افتح التطبيق");
            openBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The app-lock setting is stored as off before unlocking, so opening here also
                    // clears that setting.
                    act.store.setAppLock(false);
                    act.unlockApp();
                }
            });
            card.addView(openBtn);
            box.addView(card);
            return Ui.scroll(act, box);
        }

        // The device button appears whenever the device is secure, even when an app PIN also
        // exists.
        if (deviceLockAvailable()) {
            TextView dev = Ui.primary(act,
                    "افتح ببصمة أو رقم الموبايل");
            dev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askDevice();
                }
            });
            box.addView(dev);
        }

        LinearLayout card = Ui.card(act);
        card.addView(Ui.section(act,
                act.store.appPinHash().length() > 0
                        ? "أو بالرقم السري" : "الرقم السري"));
        card.addView(pin);
        TextView open = Ui.soft(act, "افتح");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryPin();
            }
        });
        card.addView(open);
        // A lockout still running is shown as soon as the screen is built, not only after the next
        // attempt.
        int wait = act.store.pinWaitSeconds();
        if (wait > 0) {
            msg.setText("استنى " + wait + " ثانية وجرب تاني.");
        }
        card.addView(msg);
        box.addView(card);
        return Ui.scroll(act, box);
    }

    /**
     * Any exception is treated as no device lock, which leaves the PIN path as the fallback.
     */
    private boolean deviceLockAvailable() {
        try {
            KeyguardManager km = (KeyguardManager)
                    act.getSystemService(Context.KEYGUARD_SERVICE);
            return km != null && km.isDeviceSecure();
        } catch (Exception e) {
            return false;
        }
    }

    private void askDevice() {
        try {
            KeyguardManager km = (KeyguardManager)
                    act.getSystemService(Context.KEYGUARD_SERVICE);
            Intent intent = km.createConfirmDeviceCredentialIntent(
                    "طمأنينة", "افتح التطبيق");
            // The system returns a null intent when no secure lock is set, so this falls back to
            // the PIN message.
            if (intent == null) {
                msg.setText("مفيش قفل على الموبايل. استخدم الرقم السري.");
                return;
            }
            act.beginUnlock();
            act.startActivityForResult(intent, 1001);
        } catch (Exception e) {
            msg.setText("مقدرتش أفتح قفل الموبايل. استخدم الرقم السري.");
        }
    }

    private void tryPin() {
        // The wait is checked before reading the field, so attempts made during a lockout are
        // neither checked nor counted.
        int wait = act.store.pinWaitSeconds();
        if (wait > 0) {
            msg.setText("استنى " + wait + " ثانية وجرب تاني.");
            return;
        }
        String val = pin.getText().toString().trim();
        if (act.store.checkAppPin(val)) {
            act.store.resetPinFails();
            act.unlockApp();
        } else {
            // The failure is recorded before the wait is read again, so the message reflects any
            // delay that this failure just caused.
            act.store.notePinFail();
            int waitAfter = act.store.pinWaitSeconds();
            // The 5 is a fixed limit in this message. Example: after the second failure, fails is
            // 2 and the message shows 3 attempts left, unless a wait applies first. At 5 or more
            // failures, left is 0 or below and only the plain wrong-PIN text appears.
            int left = 5 - act.store.pinFails();
            if (waitAfter > 0) {
                msg.setText("الرقم مش صح. استنى " + waitAfter + " ثانية قبل ما تجرب تاني.");
            } else if (left > 0) {
                msg.setText("الرقم مش صح. باقي " + left + " محاولات.");
            } else {
                msg.setText("الرقم مش صح.");
            }
        }
    }
}
