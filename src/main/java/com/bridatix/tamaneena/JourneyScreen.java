/*
 * Builds the scrollable progress screen from the data in act.store: mood-entry count, days since
 * the first entry, longest streak, session and finished-lesson counts, a seven-day mood chart,
 * earned badges, and an optional link to the safety plan. The chart's points come from dayMood,
 * which rescans the whole moods array once for each of the seven days. build only reads the store
 * and never writes to it.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyScreen extends Screen {
  private final MainActivity act;

  public JourneyScreen(MainActivity act) { this.act = act; }

  @Override public View build() {
    LinearLayout v = Ui.vbox(act);
    v.addView(Ui.backBar(act, "أنا فين", new View.OnClickListener() {
      public void onClick(View x) { act.goBack(); }
    }));
    v.addView(Ui.title(act, "أنا فين"));
    v.addView(Ui.small(act, "مش عشان تحاسب نفسك. عشان تشوف إنك مش واقف في نفس المكان."));

    JSONArray moods = act.store.moods();
    long first = 0;
    if (moods.length() > 0) {
      JSONObject f = moods.optJSONObject(0);
      if (f != null) first = f.optLong("t", 0);
    }
    // Entry 0 is taken as the first mood. Any entry gives at least 1 day: 36 hours ago is
    // 129600000 / 86400000 = 1. No entries, or no "t" on the first, gives 0.
    int days = first > 0 ? (int) Math.max(1, (System.currentTimeMillis() - first) / 86400000L) : 0;

    LinearLayout num = Ui.card(act);
    num.addView(Ui.text(act, Ui.num(moods.length()) + " تسجيل مزاج", 24, Ui.PRIMARY_D, true));
    num.addView(Ui.body(act, "على مدى " + Ui.num(days) + " يوم من أول مرة فتحت المفكرة."));
    num.addView(Ui.body(act, "أطول سلسلة أيام ورا بعض: " + Ui.num(act.store.streak()) + "."));
    num.addView(Ui.body(act, "جلسات فضفضة: " + Ui.num(act.store.sessions()) + " · دروس خلصتها: " + Ui.num(act.store.doneCount())));
    v.addView(num);

    LinearLayout chartCard = Ui.card(act);
    chartCard.addView(Ui.section(act, "آخر ٧ أيام"));
    ChartView chart = new ChartView(act);
    // Index 0 holds the oldest of the seven days and index 6 holds today. The loop runs i from 6
    // down to 0, so idx = 6 - i puts six days ago at 0.
    float[] ys = new float[7];
    String[] xl = new String[7];
    // These labels are indexed by DAY_OF_WEEK - 1, where Calendar.SUNDAY is 1. A Sunday therefore
    // takes index 0, and a Saturday (7) takes index 6.
    String[] names = new String[] { "ح", "ن", "ث", "ر", "خ", "ج", "س" };
    Calendar cal = Calendar.getInstance();
    for (int i = 6; i >= 0; i--) {
      // Each day is a fresh clone of the same moment, offset by -i on its own. Adding to one
      // shared Calendar would stack the offsets, for example -6 and then -5 giving -11.
      Calendar d = (Calendar) cal.clone();
      d.add(Calendar.DAY_OF_YEAR, -i);
      int idx = 6 - i;
      ys[idx] = dayMood(moods, d);
      xl[idx] = names[d.get(Calendar.DAY_OF_WEEK) - 1];
    }
    chart.setData(ys, xl);
    chartCard.addView(chart);
    v.addView(chartCard);

    String[] badges = act.store.badges();
    LinearLayout bc = Ui.card(act);
    bc.addView(Ui.section(act, "الشارات اللي خدتها"));
    if (badges.length == 0) bc.addView(Ui.small(act, "لسه مفيش. أول تسجيل مزاج بيفتح أول شارة."));
    for (String b : badges) bc.addView(Ui.body(act, "🏅 " + b));
    String nb = act.store.nextBadge();
    // An empty string from nextBadge means there is no next badge, so the hint is left out.
    if (nb.length() > 0) bc.addView(Ui.small(act, "الجاية: " + nb));
    v.addView(bc);

    // The safety-plan link is added only when a plan is saved. Tapping it opens SafetyPlanScreen
    // on top of this screen.
    if (act.store.hasPlan()) {
        TextView sp = Ui.soft(act, "خطة الأمان بتاعتك");
        sp.setOnClickListener(new View.OnClickListener() {
          public void onClick(View x) { act.open(new SafetyPlanScreen(act)); }
        });
        v.addView(sp);
    }
    return Ui.scroll(act, v);
  }

  /* متوسط مزاج يوم معيّن من مصفوفة تسجيلات المزاج. 0 لو مفيش تسجيل في اليوم ده. */
  private float dayMood(JSONArray moods, Calendar day) {
    // Entries are matched by year and day-of-year in the device's default time zone, not by a
    // 24-hour window from now.
    int y = day.get(Calendar.YEAR), dn = day.get(Calendar.DAY_OF_YEAR);
    float sum = 0; int n = 0;
    for (int i = 0; i < moods.length(); i++) {
      JSONObject m = moods.optJSONObject(i);
      if (m == null) continue;
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(m.optLong("t", 0));
      // An entry without "v" adds 0 but still counts toward n. For example, values 60 and 80 on
      // one day average to 70, but 60 and a missing "v" give 30.
      if (c.get(Calendar.YEAR) == y && c.get(Calendar.DAY_OF_YEAR) == dn) { sum += m.optInt("v", 0); n++; }
    }
    // A day with no entries returns 0, the same value as a day whose average really is 0.
    return n == 0 ? 0 : sum / n;
  }
}
