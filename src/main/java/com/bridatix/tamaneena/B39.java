/*
 * Builds several screens and background helpers: exam-season advice, a shareable wordless card
 * image, a Ramadan page, a home-screen mood widget with its help page, an audio-only story path, a
 * disguised-launcher mode, and a three-day reminder to replay a recorded message. Screens build
 * their views in build() and change state by writing to the activity's store or to a field, then
 * calling act.refresh(). The mood widget saves a mood through Store and redraws itself and Widget.
 * HiddenCtl switches which of three launcher aliases is enabled and records that choice in the
 * store, where Hidden reads it. SelfCompare records a clip, ThreeDay stores its path and sets an
 * alarm, and Rcv turns that alarm into a notification or re-plans it after a reboot.
 */
package com.bridatix.tamaneena;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class B39 {

  /** وضع المذاكرة — كلام لطيف للطالب ولأهله، مش تشخيص. */
  public static class Exam extends Screen {
    private final MainActivity act;
    public Exam(MainActivity a){act=a;}
    /**
     * Index of the selected audience tab: 0 shows the student rows and 1 shows the parent rows. It
     * lives in this screen instance and is read on each build; chip taps set it and then call
     * act.refresh().
     */
    private int tab = 0;

    /**
     * Stacks a card that opens the 21-day program under the key "exam", a two-chip tab row, one
     * card per row of the chosen table, and a closing pointer to the emergency numbers, all inside
     * a scroll view.
     */
    public View build(){
      LinearLayout p = ArabicPages.page(act, "وضع الامتحانات",
          "برنامج ٣ أسابيع لقلق الامتحان، وكلام للطالب ولأهله. كله أوفلاين ومن غير تشخيص.");

      LinearLayout prog = Ui.card(act);
      prog.addView(Ui.section(act, "برنامج ٢١ يوم"));
      prog.addView(Ui.small(act,
          "خطوة صغيرة كل يوم، من غير ما تحس إنك بتذاكر زيادة."));
      TextView open = Ui.primary(act, "افتح البرنامج");
      open.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        act.open(new ProgramScreen(act, "exam"));} });
      prog.addView(open);
      p.addView(prog);

      LinearLayout tabs = Ui.hbox(act);
      String[] labels = {"للطالب", "لأهله"};
      for(int i=0;i<2;i++){
        final int idx = i;
        // The selected chip gets the primary fill and dark text, the other gets the soft fill, and
        // both take equal weight so the row splits in half.
        TextView t = Ui.chip(act, labels[i],
            tab==i ? Ui.PRIMARY : Ui.SOFT,
            tab==i ? 0xFF0B2623 : Ui.PRIMARY_D, tab==i);
        t.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
          tab = idx; act.refresh();} });
        tabs.addView(t, Ui.weight(1));
      }
      p.addView(tabs);

      // Each row is {title, body, suggestion}. The suggestion line is added only when the third
      // entry is non-empty, so parent rows, whose third entries are all empty, show just a title
      // and a body.
      String[][] items = tab==0 ? STUDENT : PARENT;
      for(String[] it : items){
        LinearLayout c = Ui.card(act);
        c.addView(Ui.text(act, it[0], 16.5f, Ui.TEXT, true));
        c.addView(Ui.body(act, it[1]));
        if(it[2].length() > 0) c.addView(Ui.small(act, "جرّب: " + it[2]));
        p.addView(c);
      }

      p.addView(Ui.small(act,
          "لو الامتحان بقى أكبر من قدرتك، أو فيه أفكار تأذيك، الأرقام في «حقيبة طوارئ» موجودة ٢٤ ساعة."));
      return Ui.scroll(act, p);
    }

    /**
     * Seven student rows; the third column is the short action shown after the "try" prefix.
     */
    private static final String[][] STUDENT = {
      {"قبل المذاكرة", "حدد ٢٥ دقيقة بس، وبعدها ٥ دقايق راحة. الدماغ بتحتاج وقفة.",
       "ابدأ ٢٥ دقيقة"},
      {"لما الدماغ تقفل", "لو قريت سطر ٣ مرات ومش فاهمه، قوم اتحرك دقيقة، وارجع.",
       "قوم اتمشى دقيقة"},
      {"الامتحان نفسه", "قبل ما تدخل: نفس ٤-٧-٨ تلات مرات. وافتكر إن ده يوم، مش حياتك.",
       "تمرين ٤-٧-٨"},
      {"لو نسيت حاجة", "سيبها وكمّل. الدماغ بترجعها لما تهدى، مش لما تعصرها.",
       "كمّل من اللي بعده"},
      {"الورقة صعبة", "اقرا الورقة كلها الأول، وابدأ بأسهل سؤال. النجاح في الترتيب.",
       "رتّب أسئلتك"},
      {"النتيجة", "النتيجة بتقول حاجة عن يوم واحد، مش عن قيمتك ولا عن مستقبلك.",
       "اكتب اللي اتعلمته"},
      {"كلام الناس", "أي حد بيقارنك بأخوك أو بابن خالتك، ده كلامه هو، مش حقيقتك.",
       "جملة لنفسك"},
    };
    private static final String[][] PARENT = {
      {"قبل الامتحان", "ابنك مش محتاج محاضرة، محتاج حد يقف جنبه. اسأله: أنا أقدر أساعدك إزاي؟",
       ""},
      {"الضغط", "الجملة اللي بتوجع أكتر من أي حاجة: «انت لازم تنجح». بدّلها بـ«أنا معاك على طول».",
       ""},
      {"المقارنة", "مقارنة الولد بأخوه أو بابن الجيران بتزرع خوف، مش مذاكرة.",
       ""},
      {"المراجعة", "بدل «ذاكرت؟» جرّب «محتاج حاجة؟ ماية، أكل، أو سكوت في البيت؟»",
       ""},
      {"لما يفشل", "أول حاجة: احتويه. الكلام عن الغلط بعدين، لما يهدى.",
       ""},
      {"الأكل والنوم", "نوم كفاية وأكل حقيقي بيعملوا أكتر من ساعة مذاكرة زيادة.",
       ""},
      {"لو شفت علامات", "لو بقى ساكت خالص، أو مش بينام، أو بيعيّط من غير سبب، اتكلم معاه، "
         + "ولو محتاج، خدوه لدكتور.", ""},
    };
  }

  /** الكارت بدون اسم: صورة فيها كلمة بس، مفيش اسم ولا تاريخ ولا بيانات. */
  public static class NamelessCard extends Screen {
    private final MainActivity act;
    public NamelessCard(MainActivity a){act=a;}
    public View build(){
      LinearLayout p = ArabicPages.page(act, "كارت بدون اسم",
          "صورة فيها كلمة بس. مفيش اسم، مفيش تاريخ، مفيش أي بيانات. تبعتها لأي حد.");

      // The bitmap is rendered once per build, and that same instance goes to the share button, so
      // the preview and the shared image match.
      final Bitmap bmp = make(act);
      ImageView iv = new ImageView(act);
      iv.setImageBitmap(bmp);
      iv.setAdjustViewBounds(true);
      LinearLayout.LayoutParams lp =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.topMargin = Ui.dp(act, 10); lp.bottomMargin = Ui.dp(act, 10);
      p.addView(iv, lp);

      TextView share = Ui.primary(act, "شارك الصورة");
      share.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        B38b.CardShare.share(act, bmp);} });
      p.addView(share);
      p.addView(Ui.small(act,
          "الصورة بتتبني على موبايلك. مفيش أي بيانات شخصية فيها، ولا حتى تاريخ."));
      return Ui.scroll(act, p);
    }

    /**
     * Six messages. make() picks one per calendar day, so the text stays the same all day and
     * cycles through the list every six days.
     */
    private static final String[] LINES = {
      "يوم صعب مش معناه إنك وحش.", "مش لازم تشرح نفسك لحد.",
      "خطوة صغيرة النهارده كفاية.", "انت مش لوحدك.",
      "الراحة جزء من الشغل، مش عكسه.", "لسه بتحاول، وده الفرق.",
    };
    static Bitmap make(Context ctx){
      int s = 1080;
      Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(b);
      c.drawColor(0xFF18181C);
      Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
      pt.setStyle(Paint.Style.STROKE); pt.setStrokeWidth(3f); pt.setColor(0xFF63C6B8);
      c.drawRoundRect(new RectF(50,50,s-50,s-50), 46, 46, pt);
      pt.setStyle(Paint.Style.FILL);
      pt.setTypeface(Typeface.DEFAULT_BOLD); pt.setTextAlign(Paint.Align.CENTER);
      pt.setColor(0xFFE8DCC8); pt.setTextSize(64);
      // Whole days since the epoch, counted in UTC milliseconds, modulo the list length. For
      // example, day 20000 gives 20000 % 6 = 2, the third message. The day changes at UTC
      // midnight, not at local midnight.
      String line = LINES[(int)((System.currentTimeMillis()/(24*3600_000L))%LINES.length)];
      List<String> lines = wrap(pt, line, s - 300);
      // Centers the block on the middle with an 88 px line step: the first baseline sits (n-1)*44
      // above 540, so two lines land at 496 and 584 and a single line lands at 540.
      float y = s/2f - (lines.size()-1)*44;
      for(String ln : lines){ c.drawText(ln, s/2f, y, pt); y += 88; }
      pt.setTextSize(30); pt.setColor(0xFF63C6B8);
      c.drawText("طمأنينة", s/2f, s-100, pt);
      return b;
    }
    /**
     * Greedy word wrap on single spaces: words are appended while the measured width stays within
     * max, and a word that would overflow starts a new line. A line is flushed only when it
     * already holds text, so a single word wider than max is placed alone on its own line rather
     * than split.
     */
    private static List<String> wrap(Paint pt, String text, float max){
      List<String> out = new ArrayList<>();
      StringBuilder line = new StringBuilder();
      for(String w : text.split(" ")){
        String t = line.length()==0 ? w : line + " " + w;
        if(pt.measureText(t) > max && line.length()>0){ out.add(line.toString());
          line = new StringBuilder(w);
        } else line = new StringBuilder(t);
      }
      // Flushes the last partial line. For an empty text, the only token is empty, nothing is
      // added, and make() draws no message line.
      if(line.length()>0) out.add(line.toString());
      return out;
    }
  }

  /**
   * Static guidance page whose one piece of state is the "ramadan" store flag, where 1 means on
   * and 0 means off.
   */
  public static class Ramadan extends Screen {
    private final MainActivity act;
    public Ramadan(MainActivity a){act=a;}

    public View build(){
      LinearLayout p = ArabicPages.page(act, "وضع رمضان",
          "صيام ونوم وصلاة ومواعيد، وكلام يخص الشهر. من غير أي فتوى، ومفيش كلام عن دوا.");

      // The flag is read once per build and captured by the toggle. A tap writes the opposite
      // value and refreshes, so each build reads the stored value afresh.
      boolean on = act.store.getInt("ramadan", 0) == 1;
      TextView toggle = Ui.primary(act,
          on ? "وضع رمضان شغال — دوس تقفله" : "شغّل وضع رمضان");
      toggle.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        act.store.setInt("ramadan", on ? 0 : 1); act.refresh(); } });
      p.addView(toggle);

      LinearLayout day = Ui.card(act);
      day.addView(Ui.section(act, "اليوم في رمضان"));
      String[] steps = {
        "قبل الفجر: سحور، وماية كفاية، وبلاش كافيين كتير.",
        "الفجر: صلاة، وبعدها نوم لو تقدر. النوم المقسم أحسن من المتصل.",
        "الضهر: راحة قصيرة، ومفيش مجهود كبير.",
        "قبل المغرب: ١٠ دقايق هدوء من غير شاشة.",
        "المغرب: إفطار على مراحل، وماية الأول.",
        "بعد التراويح: ٥ دقايق مشي خفيف.",
        "قبل النوم: نفس بطيء، ونوم بدري.",
      };
      for(String s : steps) day.addView(Ui.body(act, "• " + s));
      p.addView(day);

      LinearLayout sleep = Ui.card(act);
      sleep.addView(Ui.section(act, "النوم في رمضان"));
      sleep.addView(Ui.body(act,
          "• السهر بعد التراويح بياخد من نومك، وده اللي بيخلي النهار تقيل.\n"
        + "• لو نمت متأخر، حاول تصحى في نفس الوقت كل يوم.\n"
        + "• قيلولة ٢٠ دقيقة قبل العصر بتفرق.\n"
        + "• الغرفة تكون هادية وباردة شوية."));
      // Each link card opens its target (sleep log, prayer times, exercises) through act.open with
      // a new screen instance.
      TextView slog = Ui.soft(act, "افتح مذكرة النوم");
      slog.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        act.open(new Extra4.SleepLog(act)); } });
      sleep.addView(slog);
      p.addView(sleep);

      LinearLayout pray = Ui.card(act);
      pray.addView(Ui.section(act, "الصلاة والمواقيت"));
      pray.addView(Ui.small(act,
          "المواقيت محسوبة على موبايلك من غير نت، والساعة اللي تختارها للتنبيه انت اللي تحددها."));
      TextView ot = Ui.soft(act, "افتح مواقيت الصلاة");
      ot.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        act.open(new PrayScreen(act)); } });
      pray.addView(ot);
      p.addView(pray);

      LinearLayout ex = Ui.card(act);
      ex.addView(Ui.section(act, "تمارين تناسب الصيام"));
      ex.addView(Ui.small(act,
          "تنفس هادي، مسح جسم، ودقيقة سكوت. من غير مجهود كبير."));
      TextView eb = Ui.soft(act, "افتح التمارين");
      eb.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        act.open(new ExercisesScreen(act)); } });
      ex.addView(eb);
      p.addView(ex);

      LinearLayout quietwords = Ui.card(act);
      quietwords.addView(Ui.section(act, "كلام يخص الشهر"));
      quietwords.addView(Ui.body(act,
          "• رمضان بيحرّك حاجات كتير: أهل، وذكرى، وصيام، وتعب.\n"
        + "• لو يومك تقيل، ده مش ضعف في العبادة ولا في إيمانك.\n"
        + "• لو زعلت حد، الاعتذار في الشهر ده أخف على القلب.\n"
        + "• خد وقت لنفسك، ولو ١٠ دقايق، من غير تليفون."));
      p.addView(quietwords);

      p.addView(Ui.small(act,
          "التطبيق مش بيقولك تفطر ولا تصوم، ومفيش أي فتوى. لو عندك مرض أو دوا، اسأل دكتورك."));
      return Ui.scroll(act, p);
    }
  }

  public static class WidgetHelp extends Screen {
    private final MainActivity act;
    public WidgetHelp(MainActivity a){act=a;}

    public View build(){
      LinearLayout p = ArabicPages.page(act, "ودجت المزاج",
          "ودجت صغير على الشاشة الرئيسية. تدوس وش، والمزاج بيتسجل، من غير ما تفتح التطبيق.");

      LinearLayout add = Ui.card(act);
      add.addView(Ui.section(act, "إزاي تضيفه"));
      add.addView(Ui.body(act,
          "١. اضغط مطول على مكان فاضي في الشاشة الرئيسية.\n"
        + "٢. اختار «ودجت» أو «Widgets».\n"
        + "٣. دوّر على طمأنينة.\n"
        + "٤. اختار «ودجت المزاج» واسحبه."));
      p.addView(add);

      LinearLayout what = Ui.card(act);
      what.addView(Ui.section(act, "إيه اللي بيعمله"));
      what.addView(Ui.body(act,
          "خمس وشوش. تدوس الوش اللي شبهك، ويتسجل في مفكرة المزاج على طول. "
        + "الودجت بيعرض كمان اللي سجلته النهاردة."));

      TextView test = Ui.primary(act, "حدّث الودجت دلوقتي");
      test.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        // Pushes fresh views to both this app's mood widget and the Widget provider. Each refresh
        // returns quietly when none of its widgets are placed, so the toast appears either way.
        WidgetMood.refresh(act); Widget.refresh(act);
        act.toast("اتحدث. لو مش لاقيه، ضيفه من شاشة الودجت."); } });
      what.addView(test);
      p.addView(what);

      p.addView(Ui.small(act,
          "الودجت بيقرا ويكتب على موبايلك بس. مفيش أي بيانات بتطلع منه."));
      return Ui.scroll(act, p);
    }
  }

  /** هيكل ودجت المزاج: خمس وشوش، وأي حد يدوسلها بتسجل على طول. */
  public static class WidgetMood extends AppWidgetProvider {
    /**
     * View ids of the five face slots in widget_mood, in mood order: index i holds mood value i+1.
     */
    private static final int[] FACES = {R.id.wm_f1, R.id.wm_f2, R.id.wm_f3, R.id.wm_f4, R.id.wm_f5};

    /**
     * Gives each widget id a freshly built RemoteViews whenever the system asks for an update.
     */
    public void onUpdate(Context c, AppWidgetManager mgr, int[] ids){
      for(int id : ids) mgr.updateAppWidget(id, build(c));
    }

    public void onReceive(Context c, Intent i){
      // super.onReceive runs first so standard widget broadcasts still reach onUpdate. After that,
      // only intents carrying a "mood" extra, like the face taps built below, are handled.
      super.onReceive(c, i);
      if(i==null) return;
      try{
        if(!i.hasExtra("mood")) return;
        int v = i.getIntExtra("mood", 0);
        // Only values 1 to 5 are recorded. The value is saved for today through Store, then both
        // widgets are redrawn so the highlighted face and the subtitle show it. Any exception is
        // swallowed so a malformed broadcast does not crash the receiver.
        if(v>=1 && v<=5){ new Store(c).setMoodToday(v); refresh(c); Widget.refresh(c); }
      }catch(Exception ig){}
    }

    /**
     * Builds one RemoteViews and applies it to every placed instance of this provider. It does
     * nothing when the manager is missing or no instance exists.
     */
    public static void refresh(Context c){
      try{
        AppWidgetManager mgr = AppWidgetManager.getInstance(c);
        if(mgr==null) return;
        int[] ids = mgr.getAppWidgetIds(new ComponentName(c, WidgetMood.class));
        if(ids==null || ids.length==0) return;
        RemoteViews rv = build(c);
        for(int id : ids) mgr.updateAppWidget(id, rv);
      }catch(Exception ig){}
    }

    /**
     * Draws the five faces with today's mood highlighted, wires each face to a broadcast back to
     * this provider carrying its mood value, sets the subtitle to today's label or a
     * not-yet-recorded message, and makes the title open the main activity.
     */
    private static RemoteViews build(Context c){
      RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_mood);
      int today = todayMood(new Store(c));
      for(int i=0;i<5;i++){
        rv.setImageViewBitmap(FACES[i], face(c, i, (i+1)==today));
        Intent in = new Intent(c, WidgetMood.class);
        in.putExtra("mood", i+1);
        // Request codes 120 to 124 keep the five broadcasts distinct. Android ignores extras when
        // matching PendingIntents, so a shared request code would collapse them into one intent
        // whose extra the last putExtra overwrites under FLAG_UPDATE_CURRENT.
        rv.setOnClickPendingIntent(FACES[i],
            PendingIntent.getBroadcast(c, 120+i, in,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      }
      // today is 1 to 5 when a mood exists, so today-1 indexes the label table; 0 means nothing
      // has been recorded today.
      rv.setTextViewText(R.id.wm_sub, today>0
          ? "النهاردة: " + Content.MOOD_LABELS[today-1] : "لسه ما سجلتش النهاردة");
      rv.setOnClickPendingIntent(R.id.wm_title,
          PendingIntent.getActivity(c, 130, new Intent(c, MainActivity.class),
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      return rv;
    }

    /**
     * Walks the stored mood entries from the end backwards and returns the "v" of the first entry
     * whose "t" falls on today's start of day. For example, entries at 22:00 yesterday and 09:00
     * today return the 09:00 value. An entry missing "t" counts as time 0 and cannot match today.
     * Returns 0 when nothing matches.
     */
    private static int todayMood(Store s){
      JSONArray a = s.moods();
      long d0 = Store.startOfDay(System.currentTimeMillis());
      for(int i=a.length()-1;i>=0;i--){
        JSONObject o = a.optJSONObject(i);
        if(o!=null && Store.startOfDay(o.optLong("t",0))==d0) return o.optInt("v",0);
      }
      return 0;
    }

    /**
     * Produces a square bitmap 52 dp on a side, for example 156 px at density 3. A selected face
     * gets a filled circle of radius 0.42 of the side in its mood color, with the icon drawn on
     * top in dark ink and a thicker stroke. An unselected face draws only the icon, in its mood
     * color.
     */
    private static Bitmap face(Context c, int level, boolean selected){
      int size = (int)(52 * c.getResources().getDisplayMetrics().density);
      Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      Canvas cv = new Canvas(b);
      if(selected){
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(Content.MOOD_COLORS[level]);
        cv.drawCircle(size/2f, size/2f, size*0.42f, bg);
      }
      try {
        Icons ic = new Icons(c, "face" + (level + 1));
        ic.color(selected ? 0xFF0B2623 : Content.MOOD_COLORS[level]).width(selected ? 2.1f : 1.6f);
        // The icon view is measured and laid out at exactly the bitmap size before drawing, so it
        // fills the square. If anything throws, the bitmap is returned with only the background
        // circle, or empty.
        int m = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        ic.measure(m, m); ic.layout(0, 0, size, size); ic.draw(cv);
      } catch(Exception ignore) {}
      return b;
    }
  }

  /** اسمع بس — مسار بالصوت، وأي مقطع مسجل يتلعب لوحده. */
  public static class AudioPath extends Screen {
    private final MainActivity act;
    public AudioPath(MainActivity a){act=a;}

    /**
     * Offers one button that queues every available recording in ITEMS order, a stop button, and a
     * card for each recording present on the device. Rows whose file is absent are skipped, so the
     * page may show only the main card.
     */
    public View build(){
      LinearLayout p = ArabicPages.page(act, "اسمع بس",
          "مسار بالصوت للي مش بيقرأ: حكاية ورا حكاية. بيشتغل لما تدوس بس، ومش بيبدأ لوحده.");

      LinearLayout card = Ui.card(act);
      card.addView(Ui.section(act, "المسار الكامل"));
      card.addView(Ui.small(act, "٧ مقاطع ورا بعض، حوالي ٤ دقايق."));
      TextView play = Ui.primary(act, "ابدأ المسار");
      play.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        Voice.playQueue(act, files()); } });
      card.addView(play);
      TextView stop = Ui.soft(act, "وقّف");
      stop.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        Voice.stop(); } });
      card.addView(stop);
      p.addView(card);

      // مقاطع فردية لو التسجيل بتاعها موجود
      for(int i=0;i<ITEMS.length;i++){
        if(!Voice.exists(act, ITEMS[i][1])) continue;
        final String file = ITEMS[i][1];
        LinearLayout c = Ui.card(act);
        c.addView(Ui.body(act, ITEMS[i][0]));
        TextView b = Ui.soft(act, "اسمع لوحده");
        b.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
          Voice.playRaw(act, file); } });
        c.addView(b);
        p.addView(c);
      }
      p.addView(Ui.small(act,
          "وزرار «اشرح الصفحة» في الشريط اللي فوق بيقرا لك أي صفحة، لو التسجيل بتاعها موجود."));
      return Ui.scroll(act, p);
    }

    /** ترتيب المسار. */
    private static final String[][] ITEMS = {
      {"المسار كله", "v107"},
      {"حكاية قيم: الأمانة", "v93"},
      {"حكاية قيم: الصبر", "v94"},
      {"حكاية قيم: الكلام الحلو", "v95"},
      {"قصة نوم: البيت الهادي", "v96"},
      {"قصة نوم: القمر اللي سهر", "v97"},
      {"آخر المسار", "v108"},
    };
    /**
     * Filters ITEMS down to the recordings that exist, keeping their order. The result may be
     * empty, and it is what the full-path button queues.
     */
    private String[] files(){
      java.util.List<String> f = new java.util.ArrayList<>();
      for(String[] it : ITEMS) if(Voice.exists(act, it[1])) f.add(it[1]);
      return f.toArray(new String[0]);
    }
    /**
     * Stops playback when the screen is hidden, so queued audio does not keep running after
     * leaving it.
     */
    @Override public void onHide(){ Voice.stop(); }
  }

  public static class Hidden extends Screen {
    private final MainActivity act;
    /**
     * Disguise choice: 0 for calculator, 1 for notes, seeded from the stored style. A chip tap
     * changes only this field until apply writes it to the store.
     */
    private int style;
    public Hidden(MainActivity a){act=a; style=HiddenCtl.style(a);}

    public View build(){
      LinearLayout p = ArabicPages.page(act, "وضع مستخبي",
          "التطبيق بيفضل هو هو، بس اسمه وأيقونته على الشاشة الرئيسية بيبقوا حاجة تانية. "
        + "اللي معاه موبايلك مش هيعرف إنه طمأنينة.");

      // Whether the disguise is active, read from the store at build time to pick the main
      // button's label.
      boolean on = HiddenCtl.on(act);

      LinearLayout shape = Ui.card(act);
      shape.addView(Ui.section(act, "الشكل اللي يبان بيه"));
      LinearLayout st = Ui.hbox(act);
      String[] names = {"آلة حاسبة", "مفكرة"};
      final Hidden self = this;
      for(int i=0;i<2;i++){
        final int idx = i;
        TextView ch = Ui.chip(act, names[i],
            style==i ? Ui.PRIMARY : Ui.SOFT,
            style==i ? 0xFF0B2623 : Ui.PRIMARY_D, style==i);
        ch.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
          self.style = idx;
          // When hiding is already on, the new look is applied at once by switching launcher
          // aliases. When it is off, the choice waits in the field until the main button enables
          // hiding.
          if(HiddenCtl.on(act)) HiddenCtl.apply(act, true, self.style);
          act.refresh();} });
        st.addView(ch, Ui.weight(1));
      }
      shape.addView(st);
      shape.addView(Ui.small(act,
          "الأيقونة والشكل بيتغيروا على الشاشة الرئيسية بس. جوه التطبيق كله زي ما هو."));
      p.addView(shape);

      // The PIN field is created on every build but shown only while no app PIN hash is stored.
      // When a PIN exists, the field stays detached and reads as empty.
      EditText pin = Ui.edit(act,
          "رقم سري للفتح (لو موبايلك مفيهوش قفل)", 1);
      if(act.store.appPinHash().length() == 0){
        LinearLayout pc = Ui.card(act);
        pc.addView(Ui.section(act, "قبل ما تشغّله"));
        pc.addView(Ui.small(act,
            "الوضع المستخبي بيقفل التطبيق، عشان اللي معاه موبايلك ميعديش. "
          + "حدد رقم سري هنا لو موبايلك مفيهوش قفل، وإلا هتتقفل برة."));
        pc.addView(pin);
        p.addView(pc);
      }

      TextView b = Ui.primary(act,
          on ? "رجّع طمأنينة لشكلها" : "شغّل الوضع المستخبي");
      b.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        if(HiddenCtl.on(act)){
          HiddenCtl.apply(act, false, style); act.refresh();
          act.toast("رجعت طمأنينة لشكلها.");
        } else {
          // A typed PIN is saved only when it has at least four characters after trimming, so "12"
          // is ignored. Enabling is refused only when no PIN is stored afterwards and the device
          // has no secure lock, so there is some way to unlock the app once it locks.
          String pv = pin.getText().toString().trim();
          if(pv.length() >= 4) act.store.setAppPin(pv);
          if(act.store.appPinHash().length() == 0 && !deviceSecure()){
            act.toast("اكتب رقم سري ٤ أرقام الأول، عشان متتقفلش برة.");
            return;
          }
          // App lock is switched on before the aliases change, so the disguised launcher opens
          // into the lock.
          act.store.setAppLock(true);
          HiddenCtl.apply(act, true, style); act.refresh();
          act.toast("بقى اسمه " + HiddenCtl.label(act)
              + " على الشاشة. وهيتقفل لما تفتحه.");
        }
      }});
      p.addView(b);

      LinearLayout how = Ui.card(act);
      how.addView(Ui.section(act, "إزاي ترجّعه"));
      // The label comes from the stored style, not the field, so it names the look last applied.
      how.addView(Ui.body(act,
          "افتح التطبيق من الأيقونة اللي انت اخترتها (" + HiddenCtl.label(act) + ")، "
        + "وفك القفل، وارجع هنا ودوس «رجّع طمأنينة لشكلها»."));
      how.addView(Ui.small(act,
          "القفل بالبصمة أو برقم الموبايل، ولو موبايلك مفيهوش قفل بتحدد رقم سري من «الإعدادات». "
        + "الوضع المستخبي بيقفل التطبيق لوحده أول ما تشغله."));
      p.addView(how);

      LinearLayout warn = Ui.card(act);
      warn.addView(Ui.section(act, "ملاحظة"));
      warn.addView(Ui.small(act,
          "ده مش بيمنع حد خبير من إنه يلاقي التطبيق في إعدادات الموبايل. "
        + "هو بس بيمنع إن حد يبص على الشاشة ويعرف. لو في خطر حقيقي من حد، "
        + "الأرقام في «حقيبة طوارئ» هي الأهم."));
      p.addView(warn);

      return Ui.scroll(act, p);
    }

    /** عنده قفل على الموبايل؟ */
    private boolean deviceSecure(){
      // True when KeyguardManager reports a PIN, pattern or password lock. A missing service or
      // any exception counts as not secure, which makes a PIN required before hiding.
      try { android.app.KeyguardManager km =
          (android.app.KeyguardManager) act.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isDeviceSecure();
      } catch (Exception e){ return false; }
    }
  }

  /** تبديل الأليـاس من غير قتل العملية. */
  public static final class HiddenCtl {
    /**
     * Fully qualified names of the three launcher aliases; apply leaves exactly one of them
     * enabled.
     */
    static final String NORMAL = "com.bridatix.tamaneena.NormalAlias";
    static final String CALC   = "com.bridatix.tamaneena.CalcAlias";
    static final String NOTES  = "com.bridatix.tamaneena.NotesAlias";

    /** لو الأليـاس المطلوب مش متفعّل، بنطبّق الحالة المحفوظة تاني. */
    public static void ensure(Context c){
      // Recomputes which alias the stored state calls for and reapplies everything when that alias
      // is not explicitly enabled. getComponentEnabledSetting reports DEFAULT for a component
      // never set at runtime, so on a first call even the normal alias triggers one apply.
      try {
        boolean on = on(c);
        int style = style(c);
        android.content.pm.PackageManager pm = c.getPackageManager();
        ComponentName active = new ComponentName(c,
            on ? (style == 1 ? NOTES : CALC) : NORMAL);
        if(pm.getComponentEnabledSetting(active)
            != android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
          apply(c, on, style);
        }
      } catch (Exception ig) {}
    }

    /**
     * Maps state to aliases. Off enables NORMAL and disables CALC and NOTES. On with style 1
     * enables NOTES and disables NORMAL and CALC. On with any other style enables CALC and
     * disables NORMAL and NOTES.
     */
    public static void apply(Context c, boolean on, int style){
      try {
        android.content.pm.PackageManager pm = c.getPackageManager();
        ComponentName active = new ComponentName(c,
            on ? (style == 1 ? NOTES : CALC) : NORMAL);
        ComponentName other1 = new ComponentName(c, on ? NORMAL : CALC);
        ComponentName other2 = new ComponentName(c,
            on && style == 1 ? CALC : NOTES);
        // The wanted alias is enabled before the other two are disabled, so there is no moment
        // when every launcher entry is off. DONT_KILL_APP keeps the running process alive through
        // each change.
        pm.setComponentEnabledSetting(active,
            android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            android.content.pm.PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(other1,
            android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            android.content.pm.PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(other2,
            android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            android.content.pm.PackageManager.DONT_KILL_APP);
        // The state is written only after all three PackageManager calls return. An exception
        // skips these writes and leaves the stored state as it was.
        Store s = new Store(c);
        s.setInt("hidden", on ? 1 : 0);
        s.setInt("hidden_style", style);
      } catch (Exception e){}
    }
    /**
     * Reads the "hidden" flag written by apply; 1 means disguised.
     */
    public static boolean on(Context c){
      return new Store(c).getInt("hidden", 0) == 1;
    }
    public static int style(Context c){
      return new Store(c).getInt("hidden_style", 0);
    }
    /**
     * Any style other than 1 reads as calculator, matching how apply picks CALC.
     */
    public static String label(Context c){
      return style(c) == 1 ? "مفكرة" : "آلة حاسبة";
    }
  }

  /** تنبيه بعد ٣ أيام يفكّرك تسمع الرسالة اللي سجلتها. */
  public static final class ThreeDay {
    public static final String CHANNEL = "tamaneena_listen3";

    /**
     * Remembers the clip path, clears the listened flag, and sets one alarm 72 hours ahead
     * (259,200,000 ms) that fires Rcv. Returns at once for a null file.
     */
    public static void plan(Context c, File f){
      if(f == null) return;
      try {
        Store s = new Store(c);
        s.set("clip3", f.getAbsolutePath());
        s.setInt("clip3_done", 0);
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if(am == null) return;
        long due = System.currentTimeMillis() + 72L * 3600_000;
        PendingIntent pi = pending(c);
        // Cancelling the matching PendingIntent first means a new plan replaces an earlier alarm
        // instead of adding a second one.
        am.cancel(pi);
        // From API 31, exact alarms need permission, so the exact, idle-allowed alarm is used only
        // when canScheduleExactAlarms is true. Otherwise, or if the exact call throws, an inexact
        // RTC_WAKEUP alarm is set for the same time.
        boolean exact = Build.VERSION.SDK_INT >= 31 ? am.canScheduleExactAlarms() : true;
        try {
          if(exact) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, due, pi);
          else am.set(AlarmManager.RTC_WAKEUP, due, pi);
        } catch (Exception e) { am.set(AlarmManager.RTC_WAKEUP, due, pi); }
      } catch (Exception e){}
    }

    /**
     * Request code 31 with a fixed action and target yields the same PendingIntent on every call,
     * which is what lets plan cancel and replace the earlier alarm.
     */
    private static PendingIntent pending(Context c){
      Intent in = new Intent(c, Rcv.class);
      in.setAction("com.example.tamaneena.LISTEN3");
      return PendingIntent.getBroadcast(c, 31, in,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns the stored clip file, or null when no path was saved or the file no longer exists.
     */
    public static File clip(Context c){
      String p = new Store(c).get("clip3", "");
      if(p.length() == 0) return null;
      File f = new File(p);
      return f.exists() ? f : null;
    }

    /**
     * Creates the channel on API 26 and later before posting; creating an existing channel again
     * does no harm. The notification opens MainActivity with the "listen3" extra, clears itself
     * when tapped, and uses the fixed id 4300, so a repeat replaces the old notification instead
     * of stacking.
     */
    public static void show(Context c){
      try {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm == null) return;
        if(Build.VERSION.SDK_INT >= 26){
          NotificationChannel ch = new NotificationChannel(CHANNEL,
              "اسمع نفسك", NotificationManager.IMPORTANCE_DEFAULT);
          ch.setDescription("تنبيه واحد بعد ٣ أيام تسمع فيه رسالتك");
          nm.createNotificationChannel(ch);
        }
        Intent in = new Intent(c, MainActivity.class);
        in.putExtra("listen3", true);
        PendingIntent pi = PendingIntent.getActivity(c, 32, in,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
            ? new Notification.Builder(c, CHANNEL) : new Notification.Builder(c);
        b.setContentTitle("عندك رسالة من ٣ أيام")
         .setContentText("سجلتها بنفسك. اسمعها، وشوف إنت حاسس بإيه دلوقتي.")
         .setSmallIcon(android.R.drawable.ic_btn_speak_now)
         .setAutoCancel(true).setContentIntent(pi);
        nm.notify(4300, b.build());
      } catch (Exception e){}
    }
  }

  public static class Rcv extends BroadcastReceiver {
    /**
     * On boot, plan starts a fresh 72-hour delay from that moment rather than restoring the
     * original due time. Any other broadcast, including a null intent, shows the notification
     * without checking its action.
     */
    public void onReceive(Context c, Intent i){
      String act = i == null ? "" : i.getAction();
      if(Intent.ACTION_BOOT_COMPLETED.equals(act)){
        // بعد إعادة التشغيل بنرجّع الموعد لو الرسالة لسه ما اتسمعتش
        File f = ThreeDay.clip(c);
        if(f == null || new Store(c).getInt("clip3_done", 0) != 0) return;
        ThreeDay.plan(c, f);
        return;
      }
      ThreeDay.show(c);
    }
  }

  public static class SelfCompare extends Screen {
    private final MainActivity act;
    /**
     * Main-thread handler that drives the one-second countdown; stop and onHide clear everything
     * posted to it.
     */
    private final Handler h = new Handler(Looper.getMainLooper());
    private boolean rec=false, started=false;
    /**
     * secondsLeft counts down from 60, fresh holds the file from the latest recording start, and
     * clock is the countdown label from the current build.
     */
    private int secondsLeft=60; private File fresh; private TextView clock;
    public SelfCompare(MainActivity a){act=a;}
    /**
     * Runs once a second while recording. It decrements and clamps at zero, shows zero minutes and
     * two-digit seconds through Ui.num (for example, 9 gets a leading zero digit), and ends the
     * recording through stop() at zero; otherwise it reposts itself.
     */
    private final Runnable tick = new Runnable(){ public void run(){
      if(!rec) return; secondsLeft--;
      if(secondsLeft < 0) secondsLeft = 0;
      if(clock != null) clock.setText("٠:" + (secondsLeft < 10 ? "٠" + Ui.num(secondsLeft) : Ui.num(secondsLeft)));
      if(secondsLeft <= 0){ stop(); return; }
      h.postDelayed(this, 1000);
    } };

    public View build(){
      LinearLayout p = ArabicPages.page(act, "اسمع نفسك بعد ٣ أيام",
          "سجلت دقيقتين، وبعد ٣ أيام التطبيق فكّرك. اسمع نفسك تاني، وشوف إيه اللي اتغير.");

      File old = ThreeDay.clip(act);
      LinearLayout old_ = Ui.card(act);
      old_.addView(Ui.section(act, "الرسالة القديمة"));
      if(old == null){
        old_.addView(Ui.small(act, "مفيش رسالة محفوظة. سجل واحدة من «دقيقتين» في الرئيسية."));
      } else {
        old_.addView(Ui.small(act, ArabicPages.when(old.lastModified())));
        TextView b = Ui.primary(act, "اسمعها");
        b.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
          Clips.play(old, null); } });
        old_.addView(b);
      }
      p.addView(old_);

      LinearLayout now = Ui.card(act);
      now.addView(Ui.section(act, "سجل النهاردة وقارن"));
      clock = Ui.text(act, "١:٠٠", 32, Ui.PRIMARY_D, true);
      clock.setGravity(Gravity.CENTER); now.addView(clock);
      TextView go = Ui.primary(act, rec ? "بيسجل…" : "ابدأ دقيقة");
      // Taps are ignored while recording, so a second start cannot begin on top of the first.
      go.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        if(rec) return; start(); } });
      now.addView(go);
      TextView stop = Ui.soft(act, "وقّف");
      stop.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){ stop(); } });
      now.addView(stop);
      p.addView(now);

      LinearLayout q = Ui.card(act);
      q.addView(Ui.section(act, "٣ أسئلة بعد ما تسمع"));
      q.addView(Ui.body(act,
          "• إيه اللي كان شاغلك ساعتها؟\n"
        + "• إيه اللي اتغير، ولو حاجة صغيرة؟\n"
        + "• إيه اللي لسه زي ما هو، وعايز تعمله إيه؟"));
      TextView ok = Ui.soft(act, "خلاص، سمعت وقارنت");
      ok.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
        // Sets "clip3_done" to 1, which Rcv checks after a reboot before re-planning the reminder.
        act.store.setInt("clip3_done", 1); act.toast("تمام. التنبيه مش هيرجع تاني.");} });
      q.addView(ok);
      p.addView(q);

      if(!started){ started=true; }
      return Ui.scroll(act, p);
    }
    /**
     * Asks Clips to begin a recording tagged "talk2". A null file means the microphone could not
     * be opened, and nothing else changes. On success, the countdown resets to 60 and the first
     * tick is posted one second out.
     */
    private void start(){
      fresh = Clips.start(act, "talk2");
      if(fresh == null){ act.toast("مش قادر أفتح المايك."); return; }
      rec = true; secondsLeft = 60; h.postDelayed(tick,1000);
    }
    /**
     * Called from the stop button and from tick at zero. It cancels the countdown, stops the
     * recorder only if one is running, marks the clock as finished, and plans the three-day
     * reminder when the latest recording file exists.
     */
    private void stop(){
      h.removeCallbacksAndMessages(null);
      if(rec){ Clips.stop(); rec=false; }
      if(clock != null) clock.setText("خلص");
      if(fresh != null && fresh.exists()){
        act.toast("اتحفظ في «اللي قلته».");
        ThreeDay.plan(act, fresh);
      }
    }
    /**
     * Leaving the screen stops the countdown and the recording but, unlike stop(), does not plan
     * the reminder.
     */
    @Override public void onHide(){ h.removeCallbacksAndMessages(null); if(rec){ Clips.stop(); rec=false; } }
  }

}
