package com.bridatix.tamaneena;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: starts the app as the launcher does and reads or taps its screen by text. */
final class Run {
    private Run() {}

    /** Starts the app for a returning user (the first-run wizard already seen). */
    static MainActivity start() { return start(new Intent()); }

    static MainActivity start(Intent i) {
        new Store(RuntimeEnvironment.getApplication()).setWelcomed();
        return first(i);
    }

    /** Starts the app as it is: on a first run the wizard comes over Home. */
    static MainActivity first(Intent i) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        idle();
        return a;
    }

    static void idle() { ShadowLooper.idleMainLooper(); }

    /** All visible text of the activity's window, one view a line. */
    static String text(MainActivity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** The first visible TextView whose text contains s, or null. */
    static TextView find(MainActivity a, String s) { return find(a.getWindow().getDecorView(), s); }

    private static TextView find(View v, String s) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(s)) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The first view of class c under v that matches, or null. */
    static <T extends View> T first(View v, Class<T> c, java.util.function.Predicate<T> match) {
        if (c.isInstance(v) && match.test(c.cast(v))) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = first(((ViewGroup) v).getChildAt(i), c, match);
            if (t != null) return t;
        }
        return null;
    }

    /** The text field with this hint on the activity's screen, or null. */
    static EditText field(MainActivity a, String hint) {
        return first(a.getWindow().getDecorView(), EditText.class, e -> hint.equals(String.valueOf(e.getHint())));
    }

    /** Taps the view that shows s, or its nearest clickable parent; fails if nothing shows s. */
    static void tap(MainActivity a, String s) {
        View v = find(a, s);
        if (v == null) throw new AssertionError("no view shows: " + s + "\n--- screen ---\n" + text(a));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }
}
