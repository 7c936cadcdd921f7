/*
 * Gates a private area behind either device biometrics or the app PIN held by act.store, and also
 * lets the user set or change that PIN. A successful unlock calls enter, which raises the static
 * open flag and reopens this screen. The next build sees the flag, clears it and hands off to
 * VentScreen, so each unlock grants one entry. bioReady and bioAsk are public statics that other
 * screens can call for the same device check and prompt. askBiometric is this screen's own prompt,
 * and its success path is enter. On API 28 and above the platform BiometricPrompt is used; below
 * that, the older FingerprintManager is used.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The private room: unlocked with fingerprint/face or the app PIN. Unlocking
 * opens the vent screen once and resets the lock. It also links to the saved
 * sessions.
 */
public final class PrivateRoom extends Screen {

    /** Set on unlock; cleared on the next build or by lock(). */
    private static boolean open = false;

    /** Forces the room shut. */
    public static void lock() { open = false; }

    /** Whether the private room is currently open (inside it). */
    public static boolean isOpen() { return open; }

    private final MainActivity act;
    /**
     * Message from a biometric tap on a device without biometrics. It lives on this instance, so
     * it appears under the button on the next rebuild and is toasted again on later taps until the
     * instance is replaced.
     */
    private String status = "";

    public PrivateRoom(MainActivity a) { this.act = a; }

    @Override public View build() {
        // The flag is cleared before forwarding, so coming back to this screen later shows the
        // lock again instead of reopening the vent screen.
        if (open) {
            // Already unlocked: reset the flag and go straight to the vent screen
            open = false;
            act.open(new VentScreen(act, true));
            // build must still return a View, so an empty box is returned after VentScreen has
            // been opened.
            return Ui.vbox(act);
        }

        LinearLayout c = Ui.vbox(act);
        c.addView(Ui.backBar(act, "حسابي", new View.OnClickListener() {
            @Override public void onClick(View v) { act.goBack(); }
        }));

        c.addView(Ui.title(act, "الغرفة السرية"));
        c.addView(Ui.small(act,
                "الغرفة دي لوحدك. محدش يفتحها غيرك، ولا تبان في أي مكان تاني."));

        LinearLayout lock = Ui.card(act);
        lock.addView(Ui.section(act, "افتح الغرفة"));
        lock.addView(Ui.body(act,
                "بصمة الإصبع أو الوش، ولو الموبايل مش فيه، الرقم السري بتاع التطبيق."));
        // The label is fixed once per build, but the click re-checks readiness, so enrolling or
        // removing a fingerprint while the screen is shown still takes the right path.
        boolean canBio = biometricReady();
        TextView go = Ui.primary(act, canBio ? "افتح بالبصمة" : "افتح بالرقم السري");
        go.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (biometricReady()) askBiometric();
                else status = "الموبايل مش فيه بصمة. استخدم الرقم السري تحت.";
                if (status.length() > 0) act.toast(status);
            }
        });
        lock.addView(go);
        if (status.length() > 0) lock.addView(Ui.small(act, status));
        Ui.add(c, lock);

        LinearLayout guard = Ui.card(act);
        guard.addView(Ui.section(act, "الرقم السري"));
        final EditText pin = Ui.edit(act, "الرقم السري", 1);
        guard.addView(pin);
        final EditText oldPin = Ui.edit(act, "الرقم الحالي (لو هتغيره)", 1);
        guard.addView(oldPin);
        LinearLayout guardBtns = Ui.hbox(act);
        guardBtns.addView(Ui.soft(act, "افتح"));
        guardBtns.addView(Ui.soft(act, "اعمل رقم جديد"));
        guard.addView(guardBtns);
        Ui.add(c, guard);
        // The buttons are fetched by position, so the two addView calls above must keep their
        // order: index 0 unlocks and index 1 sets the PIN.
        TextView inside = (TextView) guardBtns.getChildAt(0);
        inside.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String p = pin == null ? "" : pin.getText().toString().trim();
                // Only the trimmed text is checked, so leading or trailing spaces never count
                // toward the PIN.
                if (act.store.checkAppPin(p)) { enter(); }
                else act.toast("الرقم مش صح.");
            }
        });
        TextView setp = (TextView) guardBtns.getChildAt(1);
        setp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String p = pin == null ? "" : pin.getText().toString().trim();
                // The length check runs after trimming, so "123" is refused and "1234" passes.
                if (p.length() < 4) { act.toast("خليه ٤ أرقام على الأقل."); return; }
                Runnable save = new Runnable() { @Override public void run() {
                    act.store.setAppPin(p);
                    act.toast("اتحفظ. افتح بيه من دلوقتي.");
                } };
                String o = oldPin == null ? "" : oldPin.getText().toString().trim();
                // An empty stored hash means no PIN exists yet, so the first PIN is saved without
                // proof. Changing an existing PIN needs the current one in oldPin, or else a
                // biometric confirmation that runs save on success.
                if (act.store.appPinHash().length() == 0 || act.store.checkAppPin(o)) save.run();
                else if (biometricReady()) bioAsk(act, "الرقم السري الجديد", save);
                else act.toast("الرقم الحالي مش صح.");
            }
        });

        LinearLayout sess = Ui.card(act);
        sess.addView(Ui.section(act, "جلساتي"));
        sess.addView(Ui.small(act,
                "كل جلسة سجلتها، النص والصوت. تقدر تمسح أي حاجة في أي وقت."));
        // From here to the end of build, the name open means this TextView and shadows the static
        // flag, so code added below must write PrivateRoom.open to reach the flag.
        TextView open = Ui.soft(act, "افتح جلساتي");
        open.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            act.open(new Sessions.List(act));
        } });
        sess.addView(open);
        Ui.add(c, sess);

        LinearLayout note = Ui.card(act);
        note.addView(Ui.small(act,
                "الغرفة بتتقفل لوحدها أول ما تخرج منها. وكل اللي فيها بيتحفظ على موبايلك بس."));
        Ui.add(c, note);
        return Ui.scroll(act, c);
    }

    private void enter() {
        // The flag has to be set before reopening, because the rebuild that follows is what reads
        // it and forwards to VentScreen.
        open = true;
        act.open(this);
    }

    /** Whether the device has a secure lock (API 28+) or an enrolled fingerprint. */
    public static boolean bioReady(MainActivity a) {
        // Any exception during the lookups makes the method return false, and callers then offer
        // only the PIN path.
        try {
            // On API 28 and above, any secure lock screen counts, so a device with only a PIN or
            // pattern lock reports ready. Older devices need fingerprint hardware with at least
            // one enrolled finger.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                android.app.KeyguardManager km =
                        (android.app.KeyguardManager) a.getSystemService("keyguard");
                return km != null && km.isDeviceSecure();
            }
            android.hardware.fingerprint.FingerprintManager fm =
                    (android.hardware.fingerprint.FingerprintManager) a.getSystemService("fingerprint");
            return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
        } catch (Exception e) { return false; }
    }

    /** Shared biometric prompt. ok runs on success. */
    public static void bioAsk(final MainActivity a, String reason, final Runnable ok) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                android.hardware.biometrics.BiometricPrompt bp =
                        new android.hardware.biometrics.BiometricPrompt.Builder(a)
                                .setTitle(reason).setSubtitle("بصمة أو وش")
                                .setNegativeButton("إلغاء", a.getMainExecutor(),
                                        new android.content.DialogInterface.OnClickListener() {
                                            // The cancel button closes the prompt without a
                                            // callback of its own, so ok never runs.
                                            @Override public void onClick(android.content.DialogInterface d, int w) { }
                                        }).build();
                bp.authenticate(new android.os.CancellationSignal(), a.getMainExecutor(),
                        new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
                            @Override public void onAuthenticationSucceeded(
                                    android.hardware.biometrics.BiometricPrompt.AuthenticationResult r) {
                                // A null ok is allowed, and success then does nothing.
                                if (ok != null) ok.run();
                            }
                            @Override public void onAuthenticationError(int code, CharSequence s) {
                                // Errors such as a lockout end with a hint to use the PIN, and ok
                                // is not run.
                                a.toast("مفتحتش. جرب الرقم السري.");
                            }
                        });
                return;
            }
            android.hardware.fingerprint.FingerprintManager fm =
                    (android.hardware.fingerprint.FingerprintManager) a.getSystemService("fingerprint");
            // A missing fingerprint service ends here with a toast, and ok is never run.
            if (fm == null) { a.toast("مفيش بصمة. استخدم الرقم السري."); return; }
            // A null crypto object and flags of 0 ask only for a match, without tying the result
            // to any key.
            fm.authenticate(null, new android.os.CancellationSignal(), 0,
                    new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
                        @Override public void onAuthenticationSucceeded(
                                android.hardware.fingerprint.FingerprintManager.AuthenticationResult r) {
                            if (ok != null) ok.run();
                        }
                        // A failed match is not final for FingerprintManager, because the sensor
                        // keeps listening. The user can simply try again, and only a success runs
                        // ok.
                        @Override public void onAuthenticationFailed() {
                            a.toast("مش مطابقة. جرب تاني.");
                        }
                    }, null);
        } catch (Exception e) {
            // Any exception from building or starting the prompt becomes a toast instead of a
            // crash.
            a.toast("البصمة مش شغالة هنا. استخدم الرقم السري.");
        }
    }

    private boolean biometricReady() { return bioReady(act); }

    /**
     * Mirrors bioAsk, except that success calls enter and the negative button is labelled for the
     * PIN and points the user to the field on this screen.
     */
    private void askBiometric() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                android.hardware.biometrics.BiometricPrompt bp =
                        new android.hardware.biometrics.BiometricPrompt.Builder(act)
                                .setTitle("الغرفة السرية").setSubtitle("بصمة أو وش")
                                .setNegativeButton("الرقم السري", act.getMainExecutor(),
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override public void onClick(android.content.DialogInterface d, int w) {
                                                act.toast("اكتب الرقم السري تحت.");
                                            }
                                        }).build();
                bp.authenticate(new android.os.CancellationSignal(), act.getMainExecutor(),
                        new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
                            @Override public void onAuthenticationSucceeded(
                                    android.hardware.biometrics.BiometricPrompt.AuthenticationResult r) {
                                // Success goes through enter, so the static flag is set and this
                                // screen is rebuilt into the vent screen.
                                enter();
                            }
                            @Override public void onAuthenticationError(int code, CharSequence s) {
                                act.toast("مفتحتش. جرب الرقم السري.");
                            }
                        });
                return;
            }
            android.hardware.fingerprint.FingerprintManager fm =
                    (android.hardware.fingerprint.FingerprintManager) act.getSystemService("fingerprint");
            // A null service means fingerprint is unavailable here, so the user is sent to the PIN
            // field.
            if (fm == null) { act.toast("مفيش بصمة. استخدم الرقم السري."); return; }
            fm.authenticate(null, new android.os.CancellationSignal(), 0,
                    new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
                        @Override public void onAuthenticationSucceeded(
                                android.hardware.fingerprint.FingerprintManager.AuthenticationResult r) {
                            enter();
                        }
                        @Override public void onAuthenticationFailed() {
                            act.toast("مش مطابقة. جرب تاني.");
                        }
                    }, null);
        } catch (Exception e) {
            // Any exception while prompting becomes a toast, and the room stays locked because
            // enter is never called.
            act.toast("البصمة مش شغالة هنا. استخدم الرقم السري.");
        }
    }
}
