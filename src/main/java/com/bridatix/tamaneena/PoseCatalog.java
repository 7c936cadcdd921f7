/*
 * Supplies the yoga section: static tables of poses, breathing and relaxation blocks, and lessons,
 * plus string-keyed lookup helpers. It draws stick-figure bitmaps on a Canvas and defines the
 * Screen subclasses that show all of this. Yoga is the hub that opens Poses, Lessons, Breath,
 * Relax or a Daily reminder screen. Poses opens a PoseScreen per row, and Lessons opens a Lesson
 * per index. PoseScreen, Breath and Lesson each keep a main-looper Handler and a running flag,
 * post a one-second Runnable that counts a field down and reposts itself, and clear that Handler
 * in onHide so nothing ticks after the screen is left. Lesson step durations come from lessonSecs,
 * which pads the last step so the steps add up to the lesson's stated total.
 */
package com.bridatix.tamaneena;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** كتالوج وحدة اليوغا: وضعيات (بصور مرسومة بالكود)، وكتل تنفس/استرخاء، ودروس جاهزة. */
public final class PoseCatalog {

    /* [key, الاسم, ثواني افتراضية, وصف, نصيحة أمان, صوت القاعدة] */
    public static final String[][] POSES = {
        {"mountain", "وضعية الجبل", "40", "قف وقدماك بعرض الحوض، ووزّع وزنك على الرجلين. سيب كتفك ينزل، وخد نفس هادي.",
            "لو حسيت بدوخة وانت واقف، استند على حيطة أو اقعد.", "v110"},
        {"tree", "وضعية الشجرة", "60", "قف على رجل واحدة، وحط التانية على السمانة أو تحت الركبة، مش على الركبة نفسها.",
            "لو عندك مشكلة في الركبة أو التوازن، استند على حيطة، أو سيبه.", "v111"},
        {"catcow", "القطة والبقرة", "40", "على إيديك وركبك، وضهرك مستقيم. مع الشهيق ارفع راسك، ومع الزفير دوّر ضهرك لبصتك.",
            "لو ركبك أو رسغ إيدك بيتعب، حط تحته حاجة طرية.", "v112"},
        {"dog", "وضعية الكلب", "30", "من وضع الإيدين والركب، ارفع الحوض لفوق وخلي جسمك على شكل حرف V مقلوب.",
            "لو ضهرك أو ضغط الدم عندك مشكلة، أو رسغ إيدك بيتعب، خليها قصيرة أو سيبها.", "v113"},
        {"child", "وضعية الطفل", "60", "اقعد على ركبك، ومد إيديك لقدام، وحط جبهتك على الأرض.",
            "لو ركبك بتوجعك، حط مخدة تحت الركب.", "v114"},
        {"cobra", "الكوبرا الخفيفة", "20", "نام على بطنك، وحط إيديك جنب صدرك، وارفع راسك وصدرك شوية بس.",
            "لو عندك مشكلة في الضهر السفلي، ارفع أقل أو سيبها.", "v115"},
        {"twist", "التويست", "60", "اقعد وضهرك مستقيم، ودوّر جسمك لبصتك ببطء وانت بتزفر.",
            "لو ضهرك بيتعب مع اللف، لف أقل، ومترجعش بالعافية.", "v116"},
        {"butterfly", "وضعية الفراشة", "45", "اقعد وافرد رجليك، وضم باطن القدمين لبعض. سيب ركبك تنزل بالراحة.",
            "لو ركبك أو الحوض بيتعب، حط مخدة تحت ركبك.", "v117"},
        {"legs", "الرجلين على الحيطة", "120", "نام على ضهرك، وحط رجليك مرفوعين على الحيطة. سيب إيديك جنبك.",
            "لو حاسس بضغط في راسك أو حرقة في معدتك، نزّل رجليك.", "v118"},
        {"rest", "الاسترخاء", "180", "نام على ضهرك، سيب رجليك مفتوحين شوية، وسيب إيديك بعيد عن جسمك.",
            "لو ضهرك بيتعب على الأرض، حط مخدة تحت ركبك.", "v119"},
        {"wall", "الاستناد على الحيطة", "60", "قف وضهرك على حيطة، وسيب إيديك جنبك. خد نفس من بطنك، وسيب كتفك ينزل.",
            "لو الدنيا بتلف بيك، اقعد على كرسي.", ""},
        {"chair", "وضعية الكرسي", "40", "قف، وبطّط ركبك كأنك هتقعد على كرسي، وخلي ضهرك مستقيم.",
            "لو ركبك بتوجعك، اقعد على كرسي فعلًا وكرر التنفس.", ""},
        {"warrior1", "المحارب الأول", "45", "خطوة لقدام، ورجل ورا مفرودة. ارفع إيديك لفوق، وبص قدامك.",
            "لو توازنك مش حلو، خلي الخطوة قصيرة واستند على حيطة.", ""},
        {"warrior2", "المحارب التاني", "45", "رجلين مفتوحين، لف رجلك اليمين، ومد إيديك على الجنبين.",
            "لو ركبك بتوجعك، ارفع الحوض أعلى شوية.", ""},
        {"triangle", "المثلث", "40", "رجلين مفتوحين، مد إيدك على رجلك، وارفع التانية لفوق، وبص للسقف.",
            "لو ضهرك بيتعب، حط إيدك على كرسي بدل الأرض.", ""},
        {"bridge", "الكوبري", "30", "نام على ضهرك، وارفع حوضك لفوق وانته ساند على رجليك.",
            "لو رقبتك بتوجعك، حط مخدة صغيرة تحتها.", ""},
        {"supine_twist", "الالتفاف على الضهر", "60", "نام على ضهرك، ولف رجليك على جنب واحدة، ومد إيديك على الجنبين.",
            "لو ضهرك بيتعب، حط مخدة تحت الرجلين.", ""},
        {"pigeon", "الحمامة الخفيفة", "40", "من وضع الإيدين والركب، قدّم رجل قدامك، وسيب التانية ورا.",
            "لو ركبك بتوجعك، سيبها فورًا وحط مخدة.", ""},
        {"boat", "المركب", "30", "اقعد على ضهرك، وارفع رجليك وإيديك شوية، وخلّي ضهرك مستقيم.",
            "لو ضهرك بيتعب، ارفع أقل، أو سند رجلك على الحيطة.", ""},
        {"locust", "الجندب", "25", "نام على بطنك، وارفع رجليك وإيديك شوية بس عن الأرض.",
            "لو ضهرك بيتعب، ارفع رجل واحدة بس.", ""},
        {"wide_dog", "الكلب العريض", "40", "من الإيدين والركب، ارفع الحوض، ووسّع رجليك.",
            "لو رسغ إيدك بيتعب، استند على الساعدين.", ""},
        {"side_bend", "الميل الجانبي", "40", "قف، وارفع إيدك لفوق، وميل على جنب واحدة بهدوء.",
            "لو عندك مشكلة في الضهر، ميل أقل.", ""},
        {"neck", "رقبتك", "60", "اقعد، وسيب راسك تنزل على كتف واحدة، واستنى نفسين، وبعدين الناحية التانية.",
            "لو في دوخة، وقف على طول.", ""},
        {"shoulder", "الكتف", "45", "اقعد، وارفع كتفك لفوق، وسيبه ينزل، ولف الكتف لدواير هادية.",
            "لو في ألم حاد، وقف.", ""},
        {"forward", "الانحناء من الوقوف", "40", "قف، وبطّط ركبك شوية، وسيب جسمك ينزل بهدوء، وسيب راسك.",
            "لو ضهرك بيتعب، اقعد وانحنى من القعدة.", ""},
        {"squat", "القرفصاء", "40", "قف، وانزل كأنك بتقعد، وخلي صدرك مفتوح.",
            "لو ركبك بتوجعك، اقعد على كرسي.", ""},
        {"happy_baby", "الطفل السعيد", "45", "نام على ضهرك، وارفع رجليك، وامسك رجلك بإيديك.",
            "لو ضهرك بيتعب، ارفع رجل واحدة بس.", ""},
        {"eagle", "النسر بالإيدين", "30", "اقعد، ولف إيديك على بعض لفوق، وارفعهم بهدوء.",
            "لو كتفك بيتعب، خليهم أقل.", ""},
        {"gate", "البوابة", "40", "اقعد على ركبك، ومد إيد واحدة لفوق وميل على الجنب.",
            "لو ركبك بتوجعك، اقعد على كرسي.", ""},
        {"palm", "شجرة النخل", "50", "قف، وارفع إيديك لفوق، واربط كفوفك، وخد نفس طويل.",
            "لو التوازن صعب، استند على حيطة.", ""}
    };

    /* [key, الاسم, ثواني, صوت القاعدة] */
    public static final String[][] BLOCKS = {
        {"breath478", "تنفس ٤-٧-٨", "60", "v121"},
        {"breath2", "تنفس هادي", "60", "v122"},
        {"place", "تخيل مكان هادي", "90", "v123"},
        {"pmr", "شد وارتخاء", "90", "v125"},
    };

    /**
     * Searches POSES first and BLOCKS second, so a key present in both would resolve to the pose
     * name. An unknown key, such as a typo in a lesson spec, returns an empty string, which
     * stepsText and Lesson.next then show as a blank name.
     */
    public static String poseName(final String key) {
        for (String[] p : POSES) if (p[0].equals(key)) return p[1];
        for (String[] b : BLOCKS) if (b[0].equals(key)) return b[1];
        return "";
    }

    /**
     * Returns the voice-clip key column, which is index 5 for poses and index 3 for blocks. Every
     * pose listed after "rest" carries an empty key, so callers check Voice.exists before playing,
     * as PoseScreen and Lesson.next do.
     */
    public static String poseVoice(final String key) {
        for (String[] p : POSES) if (p[0].equals(key)) return p[5];
        for (String[] b : BLOCKS) if (b[0].equals(key)) return b[3];
        return "";
    }

    /**
     * Reads the default duration in seconds from column 2. It falls back to 30 for an unknown key,
     * matching parseInt's fallback. Examples: "legs" gives 120, "breath478" gives 60, and any key
     * in neither table gives 30.
     */
    public static int poseSecs(final String key) {
        for (String[] p : POSES) if (p[0].equals(key)) return parseInt(p[2]);
        for (String[] b : BLOCKS) if (b[0].equals(key)) return parseInt(b[2]);
        return 30;
    }

    /**
     * Trims before parsing, so " 45" still yields 45. Any failure, including null or non-numeric
     * text, returns 30 instead of throwing, so a bad table entry becomes a 30-second step.
     */
    private static int parseInt(final String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 30; }
    }

    /* ---------- صور مرسومة (أعواد + دائرة للرأس) ---------- */

    static Bitmap pic(final Context c, final String key, final int wDp, final int color) {
        // The size argument is used directly as a pixel count for a square bitmap. picture() and
        // Lesson.next multiply by display density before calling.
        final Bitmap bmp = Bitmap.createBitmap(wDp, wDp, Bitmap.Config.ARGB_8888);
        final Canvas cv = new Canvas(bmp);
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        // Stroke width is 4.2% of the side, so line thickness stays proportional at any size; a
        // 1140 px bitmap gets strokes of about 47.9 px.
        p.setStrokeWidth(wDp * 0.042f);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setColor(color);
        // s maps a 0–100 design grid onto the bitmap, and every coordinate below is a percentage
        // of the side that head() and line() multiply by s. Example: with a side of 1140, s is
        // 11.4, so the mountain head centre (50, 18) lands at (570, 205.2).
        final float s = wDp / 100f;
        // Heads are drawn with a copy of the line paint. The copy keeps the STROKE style, width
        // and colour, so heads render as outlined circles matching the limbs.
        final Paint fill = new Paint(p);

        // Only nine keys have a figure of their own. Every other key falls into the final else and
        // gets the resting figure: "rest", the twenty poses listed after it, all BLOCKS keys and
        // unknown keys.
        if ("mountain".equals(key)) {
            head(cv, fill, 50, 18, 7, s);
            line(cv, p, 50, 25, 50, 62, s);
            line(cv, p, 50, 32, 38, 52, s);
            line(cv, p, 50, 32, 62, 52, s);
            line(cv, p, 50, 62, 42, 90, s);
            line(cv, p, 50, 62, 58, 90, s);
        } else if ("tree".equals(key)) {
            head(cv, fill, 50, 16, 7, s);
            line(cv, p, 50, 23, 50, 60, s);
            // Both arms rise from the shoulder point (50, 30) to the top corners, drawing the
            // raised arms as a V.
            line(cv, p, 50, 30, 34, 10, s);
            line(cv, p, 50, 30, 66, 10, s);
            line(cv, p, 50, 60, 50, 90, s);
            // These two segments bend the raised leg out to (64, 46) and back down, so the foot
            // rests against the standing leg below the knee line.
            line(cv, p, 50, 60, 64, 46, s);
            line(cv, p, 64, 46, 64, 60, s);
        } else if ("catcow".equals(key)) {
            head(cv, fill, 24, 34, 6, s);
            line(cv, p, 32, 40, 72, 40, s);
            line(cv, p, 36, 40, 36, 66, s);
            line(cv, p, 46, 40, 46, 66, s);
            line(cv, p, 60, 40, 60, 66, s);
            line(cv, p, 70, 40, 70, 66, s);
        } else if ("dog".equals(key)) {
            head(cv, fill, 30, 72, 6, s);
            // Two straight segments meet at the hip point (50, 22) to form the inverted V, with
            // the head placed near the lower-left hand end.
            line(cv, p, 50, 22, 30, 70, s);
            line(cv, p, 50, 22, 72, 78, s);
            line(cv, p, 40, 46, 46, 50, s);
        } else if ("child".equals(key)) {
            head(cv, fill, 26, 62, 6, s);
            line(cv, p, 32, 62, 56, 58, s);
            line(cv, p, 56, 58, 66, 68, s);
            line(cv, p, 34, 64, 14, 74, s);
            line(cv, p, 66, 68, 78, 74, s);
            line(cv, p, 66, 68, 54, 76, s);
        } else if ("cobra".equals(key)) {
            head(cv, fill, 22, 54, 6, s);
            line(cv, p, 26, 60, 26, 74, s);
            line(cv, p, 26, 74, 74, 74, s);
            line(cv, p, 30, 62, 36, 74, s);
            line(cv, p, 74, 74, 88, 78, s);
        } else if ("twist".equals(key)) {
            head(cv, fill, 50, 32, 7, s);
            line(cv, p, 50, 39, 50, 70, s);
            line(cv, p, 50, 48, 28, 56, s);
            line(cv, p, 50, 48, 72, 44, s);
            line(cv, p, 50, 70, 30, 76, s);
            line(cv, p, 50, 70, 70, 78, s);
        } else if ("butterfly".equals(key)) {
            head(cv, fill, 50, 30, 7, s);
            line(cv, p, 50, 37, 50, 72, s);
            line(cv, p, 50, 72, 26, 64, s);
            line(cv, p, 50, 72, 74, 64, s);
            line(cv, p, 26, 64, 74, 64, s);
            line(cv, p, 50, 46, 40, 56, s);
            line(cv, p, 50, 46, 60, 56, s);
        } else if ("legs".equals(key)) {
            head(cv, fill, 16, 72, 7, s);
            // The body lies flat along y = 72, and the next two lines raise the legs up from the
            // hip end at x = 60.
            line(cv, p, 24, 72, 60, 72, s);
            line(cv, p, 60, 72, 60, 26, s);
            line(cv, p, 60, 72, 72, 34, s);
            line(cv, p, 30, 72, 26, 82, s);
        } else {
            /* رجوع الافتراضي: شخص مستريح */
            head(cv, fill, 18, 58, 7, s);
            line(cv, p, 26, 60, 74, 66, s);
            line(cv, p, 36, 61, 32, 74, s);
            line(cv, p, 40, 62, 44, 76, s);
            line(cv, p, 74, 66, 92, 72, s);
            line(cv, p, 74, 66, 90, 78, s);
        }
        // A new bitmap is allocated on every call; nothing is cached between calls.
        return bmp;
    }

    /**
     * The radius is scaled by the same factor as the centre, so heads shrink and grow with the
     * rest of the figure.
     */
    private static void head(final Canvas cv, final Paint p, final float x, final float y,
                             final float r, final float s) {
        cv.drawCircle(x * s, y * s, r * s, p);
    }

    private static void line(final Canvas cv, final Paint p, final float x1, final float y1,
                             final float x2, final float y2, final float s) {
        cv.drawLine(x1 * s, y1 * s, x2 * s, y2 * s, p);
    }

    /**
     * Requests a bitmap three times the view's dp size at the device density, so FIT_CENTER scales
     * it down and the lines stay sharp. Example: 190 dp at density 2.0 gives a 190 × 3 × 2 = 1140
     * px bitmap, shown in a 380 px view.
     */
    static ImageView picture(final Context c, final String key, final int dp, final int color) {
        final ImageView iv = new ImageView(c);
        iv.setImageBitmap(pic(c, key, (int) (dp * 3 * c.getResources().getDisplayMetrics().density), color));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return iv;
    }

    /**
     * Searches only POSES and returns the whole row, or null. PoseScreen uses null to skip the
     * description, warning and listen cards, so a block key shows only its name, picture and
     * timer.
     */
    static String[] row(final String key) {
        for (String[] p : POSES) if (p[0].equals(key)) return p;
        return null;
    }

    /* ================= مؤقت الوضعية ================= */

    public static class PoseScreen extends Screen {
        private final MainActivity act;
        private final String key;
        /**
         * Created in build() and null before then, which is why tick checks it before writing.
         */
        private TextView clock;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Seconds remaining. It is set to the pose default at construction, so the first build
         * shows the full duration.
         */
        private int left = 0;
        /**
         * Stops a second tap on the start button from launching a second tick chain, and lets a
         * tick that was already queued exit after stop or onHide.
         */
        private boolean running = false;

        /**
         * Runs on the main looper once a second: decrements left, clamps it at zero, shows it,
         * then either finishes or reposts itself. Example: a 20-second cobra shows 19 after the
         * first second and finishes on the twentieth tick.
         */
        private final Runnable tick = new Runnable() {
            @Override public void run() {
                if (!running) return;
                left--;
                if (left < 0) left = 0;
                if (clock != null) clock.setText(time(left));
                if (left <= 0) {
                    running = false;
                    // Clears running before handing the finish line and a clip key to
                    // Voice.playOr, and returns without reposting, so the tick chain ends here.
                    Voice.playOr(act, "خلصت. ارجع لشغلك، وابقى قوم تاني بعد ساعة.", "v83");
                    return;
                }
                handler.postDelayed(this, 1000);
            }
        };

        /**
         * Duration comes from poseSecs, so even an unknown key gets a 30-second timer.
         */
        public PoseScreen(final MainActivity act, final String key) {
            this.act = act;
            this.key = key;
            this.left = poseSecs(key);
        }

        @Override
        public View build() {
            final String[] p = row(key);
            // The title is the row's name column, or poseName when the key is not in POSES;
            // poseName returns an empty string for a key in neither table.
            final LinearLayout root = ArabicPages.page(act, p == null ? poseName(key) : p[1], null);
            root.addView(picture(act, key, 190, Ui.PRIMARY_D),
                new LinearLayout.LayoutParams(Ui.dp(act, 190), Ui.dp(act, 190)));

            if (p != null) {
                final LinearLayout card = Ui.card(act);
                card.addView(Ui.body(act, p[3]));
                // Shows the table's default duration, which stays fixed while the clock below
                // counts down.
                card.addView(Ui.text(act, "المدة: " + Ui.num(parseInt(p[2])) + " ثانية", 14, Ui.PRIMARY_D, true));
                root.addView(card);

                final LinearLayout warn = Ui.card(act);
                warn.addView(Ui.text(act, "لو عندك مشكلة", 15, 0xFFA63A32, true));
                warn.addView(Ui.small(act, p[4]));
                root.addView(warn);

                // The listen button is added only when Voice.exists reports the row's clip, so
                // poses without a recording get no button.
                if (Voice.exists(act, p[5])) {
                    final TextView v = Ui.soft(act, "اسمع الشرح");
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View b) { Voice.playRaw(act, p[5]); }
                    });
                    root.addView(v);
                }
            }

            // The clock starts from left, so a rebuild after a stop shows whatever time remained.
            clock = Ui.text(act, time(left), 34, Ui.PRIMARY_D, true);
            clock.setGravity(Gravity.CENTER);
            root.addView(clock);

            // The label is chosen once, from running at build time; tapping start does not change
            // it.
            final TextView go = Ui.primary(act, running ? "شغال…" : "ابدأ الوقت");
            go.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View b) {
                    if (running) return;
                    running = true;
                    // Every start resets to the full default duration, so starting again after a
                    // stop begins from the top rather than resuming.
                    left = poseSecs(key);
                    // The first decrement comes one second after the tap, so the full time stays
                    // visible for that first second.
                    handler.postDelayed(tick, 1000);
                }
            });
            root.addView(go);

            final TextView stop = Ui.soft(act, "وقّف");
            stop.setOnClickListener(new View.OnClickListener() {
                // removeCallbacksAndMessages(null) on this screen's own handler cancels a pending
                // tick. Clearing running also makes any tick already dequeued return immediately.
                @Override public void onClick(View b) { handler.removeCallbacksAndMessages(null); running = false; Voice.stop(); }
            });
            root.addView(stop);

            return Ui.scroll(act, root);
        }

        /**
         * Leaving the screen stops the countdown and any playing clip, so no tick or audio
         * outlives the view.
         */
        @Override
        public void onHide() { handler.removeCallbacksAndMessages(null); running = false; Voice.stop(); }
    }

    /* ================= صفحة الوضعيات ================= */

    public static class Poses extends Screen {
        private final MainActivity act;

        public Poses(final MainActivity act) { this.act = act; }

        @Override
        public View build() {
            final LinearLayout root = ArabicPages.page(act, "الوضعيات",
                "دوس على أي وضعية تشوف شرحها ووقتها، وتسمع الشرح لو التسجيل موجود.");
            // Adds one tappable card per POSES row, in table order, each with a 54 dp thumbnail,
            // the pose name and its default seconds. Tapping a card opens a PoseScreen for that
            // row's key.
            for (final String[] p : POSES) {
                final LinearLayout card = Ui.card(act);
                final LinearLayout row = Ui.hbox(act);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.addView(picture(act, p[0], 54, Ui.PRIMARY_D),
                    new LinearLayout.LayoutParams(Ui.dp(act, 54), Ui.dp(act, 54)));
                final LinearLayout txt = Ui.vbox(act);
                final TextView n = Ui.text(act, p[1], 16.5f, Ui.TEXT, true);
                n.setPadding(Ui.dp(act, 10), 0, 0, 0);
                txt.addView(n);
                // Parses column 2 with the same fallback of 30 that poseSecs uses, so the list and
                // the timer screen always agree.
                final TextView s = Ui.small(act, Ui.num(parseInt(p[2])) + " ثانية");
                s.setPadding(Ui.dp(act, 10), 0, 0, 0);
                txt.addView(s);
                row.addView(txt, Ui.weight(1));
                card.addView(row);
                card.setClickable(true);
                Ui.press(card);
                card.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View b) { act.open(new PoseScreen(act, p[0])); }
                });
                root.addView(card);
            }
            return Ui.scroll(act, root);
        }
    }

    /* ================= التنفس ================= */

    public static class Breath extends Screen {
        private final MainActivity act;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * round runs from 1 to 4, idx indexes the parallel PH and SECS arrays, and left counts the
         * seconds remaining in the current phase.
         */
        private int round = 1;
        private int idx = 0;
        /**
         * Initialising from SECS, which is declared further down, is legal because static fields
         * are set up before any instance field.
         */
        private int left = SECS[0];
        private boolean running = false;
        private TextView phase, count, done;
        /**
         * The on/off toggle read by buzz(). The field and the method share a name, which Java
         * allows because fields and methods live in separate namespaces.
         */
        private boolean buzz = true;

        /**
         * PH and SECS are parallel arrays: phase i lasts SECS[i] seconds. That gives 4 + 7 + 8 =
         * 19 seconds per round and 76 seconds for all four rounds.
         */
        private static final String[] PH = {"شهيق", "احبس", "زفير"};
        private static final int[] SECS = {4, 7, 8};

        public Breath(final MainActivity act) { this.act = act; }

        @Override
        public View build() {
            final LinearLayout root = ArabicPages.page(act, "تنفس باهتزاز",
                "٤-٧-٨ من غير صوت: الموبايل بيهتز مع كل نفس، عشان ينفع في المواصلات أو وسط الناس.");

            // These views are kept as fields so step() and tick can update them. They stay null
            // until build runs, hence the null checks in those methods.
            phase = Ui.text(act, PH[0], 40, Ui.PRIMARY_D, true);
            phase.setGravity(Gravity.CENTER);
            root.addView(phase);
            count = Ui.text(act, Ui.num(SECS[0]), 30, Ui.TEXT, true);
            count.setGravity(Gravity.CENTER);
            root.addView(count);
            done = Ui.small(act, "٤ دورات، وكل دورة ٤-٧-٨.");
            done.setGravity(Gravity.CENTER);
            root.addView(done);

            final TextView go = Ui.primary(act, "ابدأ");
            go.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View b) {
                    if (running) return;
                    running = true;
                    // Start always restarts from round 1 at the first phase, whatever state a
                    // previous run left behind.
                    round = 1; idx = 0; left = SECS[0];
                    step();
                }
            });
            root.addView(go);

            final TextView stop = Ui.soft(act, "وقّف");
            stop.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View b) {
                    // running is cleared before the callbacks are removed, so a tick already
                    // dequeued still exits.
                    running = false;
                    handler.removeCallbacksAndMessages(null);
                    if (phase != null) phase.setText("وقفت");
                }
            });
            root.addView(stop);

            final TextView bz = Ui.soft(act, "الاهتزاز: شغال");
            bz.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The new setting takes effect at the next phase change, because buzz() is
                    // only called from step().
                    buzz = !buzz;
                    ((TextView) v).setText(buzz ? "الاهتزاز: شغال" : "الاهتزاز: مقفول");
                }
            });
            root.addView(bz);

            root.addView(Ui.small(act, "لو حسيت بدوخة، ارجع لنفسك الطبيعي على طول."));
            return Ui.scroll(act, root);
        }

        /**
         * Called once at the start of each phase. It shows the phase name with the round, shows
         * left, and vibrates 40 ms for the inhale phase or 25 ms for the others. It then schedules
         * the first tick one second later.
         */
        private void step() {
            if (!running) return;
            if (phase != null) phase.setText(PH[idx] + " · دورة " + Ui.num(round) + " من ٤");
            if (count != null) count.setText(Ui.num(left));
            buzz(idx == 0 ? 40 : 25);
            handler.postDelayed(tick, 1000);
        }

        /**
         * Counts down the current phase. At zero it advances idx, wrapping to 0 and incrementing
         * round after the exhale, and stops after round 4. Trace: the inhale starts at 4, the
         * ticks show 3, 2 and 1, and the fourth tick switches to the hold phase with left = 7
         * through step().
         */
        private final Runnable tick = new Runnable() {
            @Override public void run() {
                if (!running) return;
                left--;
                if (left <= 0) {
                    idx++;
                    if (idx >= SECS.length) {
                        idx = 0;
                        round++;
                        // round only reaches 5 after the fourth exhale, so exactly four complete
                        // rounds run.
                        if (round > 4) {
                            running = false;
                            if (phase != null) phase.setText("خلصت");
                            if (done != null) done.setText("٤ دورات خلصوا. حس بالفرق في جسمك.");
                            return;
                        }
                    }
                    left = SECS[idx];
                    // step() posts the next tick itself, so this path returns without reposting;
                    // reposting here as well would start a second chain.
                    step();
                    return;
                }
                if (count != null) count.setText(Ui.num(left));
                handler.postDelayed(this, 1000);
            }
        };

        /**
         * Does nothing when the toggle is off or the device has no vibrator. Uses VibrationEffect
         * on API 26 and above and the deprecated millisecond overload below that, hence the
         * suppression. Any exception from the system call is swallowed so vibration can never
         * break the breathing timer.
         */
        @SuppressWarnings("deprecation")
        private void buzz(final int ms) {
            if (!buzz) return;
            try {
                final Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
                if (v == null || !v.hasVibrator()) return;
                if (Build.VERSION.SDK_INT >= 26) {
                    v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(ms);
                }
            } catch (final Exception ignored) {}
        }

        /**
         * This screen plays no audio, so leaving it only needs to stop the cycle and clear the
         * handler.
         */
        @Override
        public void onHide() { running = false; handler.removeCallbacksAndMessages(null); }
    }

    /* ================= الاسترخاء ================= */

    public static class Relax extends Screen {
        private final MainActivity act;

        public Relax(final MainActivity act) { this.act = act; }

        @Override
        public View build() {
            final LinearLayout root = ArabicPages.page(act, "استرخاء موجّه",
                "تلات حاجات: مكان هادي، شد وارتخاء من القدم للراس، وتنفس ٤-٧-٨. بالصوت، وانت قاعد أو نايم.");

            // Each row holds a title, a duration label, a voice clip key and a music track key;
            // the first two rows share the same track.
            final String[][] items = {
                {"تخيل مكان هادي", "دقيقة ونص", "v123", "y02"},
                {"شد وارتخاء", "دقيقة ونص", "v125", "y02"},
                {"تنفس ٤-٧-٨", "دقيقة", "v121", "y03"}
            };
            for (final String[] it : items) {
                final LinearLayout c = Ui.card(act);
                c.addView(Ui.text(act, it[0], 17, Ui.TEXT, true));
                c.addView(Ui.small(act, it[1]));
                final LinearLayout two = Ui.hbox(act);
                final TextView play = Ui.primary(act, "ابدأ");
                final String voice = it[2];
                final String track = it[3];
                play.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View b) {
                        // Raises the music volume to 0.55 and fades in the row's track before any
                        // voice starts. onHide restores the lower level.
                        Music.setVolume(0.55f);
                        Music.playFade(act, track);
                        /* الشد والارتخاء: تسجيل المقدمة الأول لو موجود، وبعده التمرين */
                        if ("v125".equals(voice) && Voice.exists(act, "v124")) {
                            // For the tense-and-release row, the v124 clip plays first and v125
                            // follows from its completion callback. That second clip is checked
                            // again for existence when the callback runs.
                            Voice.playRawThen(act, "v124", new Runnable() {
                                @Override public void run() { if (Voice.exists(act, "v125")) Voice.playRaw(act, "v125"); }
                            });
                        } else if (Voice.exists(act, voice)) {
                            Voice.playRaw(act, voice);
                        }
                    }
                });
                two.addView(play, Ui.weight(1));
                final TextView stop = Ui.soft(act, "وقّف");
                // Each card has its own stop button, but every one of them stops all voice and
                // music, whichever card started them.
                stop.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View b) { Voice.stop(); Music.stop(); }
                });
                two.addView(stop, Ui.weight(1));
                c.addView(two);
                root.addView(c);
            }
            root.addView(Ui.small(act, "المزيكا هادية وبتبدأ واطية. زرار «وقّف» بيوقف الصوت والمزيكا مع بعض."));
            return Ui.scroll(act, root);
        }

        /**
         * Restores the music volume to 0.26 after stopping, so other screens are not left at the
         * 0.55 used here.
         */
        @Override
        public void onHide() { Voice.stop(); Music.stop(); Music.setVolume(0.26f); }
    }

    /* ================= دروس مجدولة ================= */

    public static class Lessons extends Screen {
        private final MainActivity act;

        public Lessons(final MainActivity act) { this.act = act; }

        @Override
        public View build() {
            final LinearLayout root = ArabicPages.page(act, "الدروس",
                "درس متسلسل: وضعية، تنفس، وضعية، استرخاء. بيمشي لوحده بالصوت، وانت مش مضطر تلمس الموبايل.");
            // Adds one card per LESSONS entry. The loop index is copied into the final n so the
            // click listener can capture it.
            for (int i = 0; i < LESSONS.length; i++) {
                final LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, LESSONS[i][0], 17, Ui.TEXT, true));
                card.addView(Ui.small(act, stepsText(LESSONS[i][2])));
                card.setClickable(true);
                Ui.press(card);
                final int n = i;
                card.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View b) { act.open(new Lesson(act, n)); }
                });
                root.addView(card);
            }
            root.addView(Ui.small(act, "كل درس بيبدأ بالتنبيه، وبينتهي بجملة «خلص الدرس»."));
            return Ui.scroll(act, root);
        }

        /**
         * Splits the spec at commas, takes each step key before its colon, and joins the display
         * names with " ← ". Example: lesson 6 gives the names of breath478, child, legs and rest.
         * An unknown key adds an empty name between two arrows.
         */
        static String stepsText(final String spec) {
            final String[] bits = spec.split(",");
            StringBuilder sb = new StringBuilder();
            for (String b : bits) {
                final String key = b.split(":")[0];
                if (sb.length() > 0) sb.append(" ← ");
                sb.append(poseName(key));
            }
            return sb.toString();
        }
    }

    public static class Lesson extends Screen {
        private final MainActivity act;
        private final int which;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * keys and secs are parallel lists, one entry per step, filled once in the constructor and
         * read by next().
         */
        private final List<String> keys = new ArrayList<String>();
        private final List<Integer> secs = new ArrayList<Integer>();
        /**
         * Index of the current step. It is -1 before the first step so that the first next() lands
         * on 0.
         */
        private int at = -1;
        private int left = 0;
        private boolean running = false;
        private boolean music = true;
        private TextView name, sub, clock, now, mute;
        private ImageView art;

        /**
         * Takes step seconds from lessonSecs rather than the spec text, so the last step carries
         * the padding. Both arrays come from splitting the same spec at commas, so i never runs
         * past times.
         */
        public Lesson(final MainActivity act, final int which) {
            this.act = act;
            this.which = which;
            final int[] times = lessonSecs(which);
            final String[] parts = LESSONS[which][2].split(",");
            int i = 0;
            for (final String part : parts) {
                final String[] bits = part.split(":");
                keys.add(bits[0]);
                secs.add(times[i++]);
            }
        }

        @Override
        public View build() {
            final LinearLayout root = ArabicPages.page(act, "درس " + LESSONS[which][0],
                "الدرس بيمشي لوحده. تقدر توقف في أي وقت، والمزيكا ليها مفتاح سكوت.");

            // Starts with the mountain figure; next() replaces the bitmap with each step's
            // drawing.
            art = PoseCatalog.picture(act, "mountain", 160, Ui.PRIMARY_D);
            art.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(act, 160), Ui.dp(act, 160)));
            root.addView(art);

            name = Ui.text(act, "جاهز تبدأ؟", 21, Ui.TEXT, true);
            name.setGravity(Gravity.CENTER);
            root.addView(name);
            sub = Ui.small(act, LESSONS[which][0] + " · " + Ui.num(keys.size()) + " خطوة");
            sub.setGravity(Gravity.CENTER);
            root.addView(sub);

            clock = Ui.text(act, "٠:٠٠", 40, Ui.PRIMARY_D, true);
            clock.setGravity(Gravity.CENTER);
            root.addView(clock);
            now = Ui.small(act, "");
            now.setGravity(Gravity.CENTER);
            root.addView(now);

            final TextView go = Ui.primary(act, "ابدأ الدرس");
            go.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View b) {
                    if (running) return;
                    running = true;
                    // at is reset to -1 so a restart after a stop or a finish begins again at step
                    // 0. running is set first because every callback in startLines checks it.
                    at = -1;
                    startLines();
                }
            });
            root.addView(go);

            final TextView stop = Ui.soft(act, "وقّف الدرس");
            stop.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View b) { stopAll(); }
            });
            root.addView(stop);

            mute = Ui.soft(act, "المزيكا: شغالة");
            mute.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View b) {
                    music = !music;
                    // Turning music back on restarts the lesson's track at 0.55. This can start
                    // music during the opening clips, whereas next() waits for step 0.
                    if (music) { Music.setVolume(0.55f); Music.playFade(act, trackFor()); } else Music.stop();
                    if (mute != null) mute.setText(music ? "المزيكا: شغالة" : "المزيكا: مقفولة");
                }
            });
            root.addView(mute);

            root.addView(Ui.small(act, "لو حسيت بدوخة أو ألم، وقّف على طول. ولو عندك مشكلة في ضهرك أو ركبك، استشير دكتورك الأول."));
            return Ui.scroll(act, root);
        }

        /**
         * Plays an opening clip, then the lesson's intro clip, then calls next(), skipping either
         * clip if Voice.exists says it is missing; with neither present, next() runs straight
         * away. Every callback checks running, so stopping during the spoken intro keeps the
         * lesson from advancing.
         */
        private void startLines() {
            final String intro = LESSONS[which][1];
            final Runnable afterIntro = new Runnable() {
                @Override public void run() { if (!running) return; next(); }
            };
            /* تنبيه البداية الأول لو موجود، وبعده افتتاحية الدرس */
            final String opening = "v120";
            if (!Voice.exists(act, opening)) {
                if (Voice.exists(act, intro)) Voice.playRawThen(act, intro, afterIntro);
                else afterIntro.run();
                return;
            }
            Voice.playRawThen(act, opening, new Runnable() {
                @Override public void run() {
                    if (!running) return;
                    if (Voice.exists(act, intro)) {
                        Voice.playRawThen(act, intro, afterIntro);
                    } else {
                        afterIntro.run();
                    }
                }
            });
        }

        /**
         * Lessons whose name starts with the intermediate prefix get track y02; all others get
         * y01.
         */
        private String trackFor() {
            return LESSONS[which][0].startsWith("متوسط") ? "y02" : "y01";
        }

        /**
         * Advances one step: updates the name, the "step N of M" line and the drawing, plays the
         * step's clip if present, starts music on step 0 when enabled, and schedules the
         * countdown. Past the last step it hands over to done().
         */
        private void next() {
            if (!running) return;
            at++;
            if (at >= keys.size()) { done(); return; }
            final String key = keys.get(at);
            left = secs.get(at);
            if (name != null) name.setText(poseName(key));
            if (sub != null) sub.setText("خطوة " + Ui.num(at + 1) + " من " + Ui.num(keys.size()));
            // The bitmap side is 480 × density pixels, three times the 160 dp view, so it is
            // scaled down the same way picture() output is.
            if (art != null) art.setImageBitmap(pic(act, key,
                (int) (480 * act.getResources().getDisplayMetrics().density), Ui.PRIMARY_D));
            /* لو عند الخطوة تسجيل شرح، يشتغل مع العد */
            final String pv = poseVoice(key);
            if (Voice.exists(act, pv)) Voice.playRaw(act, pv);
            /* المزيكا تبدأ أول ما الخطوة الأولى تتعمل، مش قبل الافتتاحية */
            if (at == 0 && music) { Music.setVolume(0.55f); Music.playFade(act, trackFor()); }
            // The countdown begins one second after the step starts; the clock first changes on
            // that tick.
            handler.postDelayed(tick, 1000);
        }

        /**
         * Counts down the current step. When left reaches zero it calls next(), which posts a
         * fresh tick, so only one chain exists at a time. Example: a 40-second mountain step
         * counts down from 39 to 0 and moves on at the fortieth second.
         */
        private final Runnable tick = new Runnable() {
            @Override public void run() {
                if (!running) return;
                left--;
                if (left < 0) left = 0;
                if (clock != null) clock.setText(time(left));
                if (left <= 0) { next(); return; }
                handler.postDelayed(this, 1000);
            }
        };

        /**
         * Clears running and the handler before touching the views, so no late tick can call
         * next() again.
         */
        private void done() {
            running = false;
            handler.removeCallbacksAndMessages(null);
            Voice.stop();
            Music.stop();
            if (name != null) name.setText("خلص الدرس");
            if (sub != null) sub.setText("خد نفس عميق، واتحرك بالراحة. اشرب ماية.");
            if (clock != null) clock.setText("٠:٠٠");
            // Records the finished lesson by calling Daily.done with the activity's store, before
            // the closing clip.
            Daily.done(act.store);
            // Voice.stop ran above, so the last step's explanation cannot overlap this closing
            // clip.
            if (Voice.exists(act, "v128")) Voice.playRaw(act, "v128");
        }

        /**
         * Shared by the stop button and onHide. at keeps its value here, but the start button
         * resets it to -1.
         */
        private void stopAll() {
            running = false;
            handler.removeCallbacksAndMessages(null);
            Voice.stop();
            Music.stop();
            if (name != null) name.setText("وقفت الدرس");
            if (sub != null) sub.setText("مفيش مشكلة. تقدر ترجع في أي وقت.");
        }

        /**
         * Stops everything and then restores the music volume to 0.26, as Relax.onHide does.
         */
        @Override
        public void onHide() { stopAll(); Music.setVolume(0.26f); }
    }

    /* ================= مركز اليوغا ================= */

    public static String time(final int secs) {
        // Splits seconds into whole minutes and leftover seconds. Example: 75 gives m = 1 and s =
        // 15; 5 gives m = 0 and s = 5.
        final int m = secs / 60;
        final int s = secs % 60;
        // Seconds below 10 get a leading zero character, so the seconds part always shows two
        // places; 5 seconds appears with that zero before the 5.
        return Ui.num(m) + ":" + (s < 10 ? "٠" + Ui.num(s) : Ui.num(s));
    }

    /** كل درس: [الاسم, صوت الافتتاحية, "key:ثواني,...", إجمالي الثواني].
        آخر خطوة بتاخد الفرق بين الإجمالي ومجموع الخطوات. */
    public static final String[][] LESSONS = {
        {"مبتدئ · ٥ دقايق", "v126",
            "mountain:40,breath2:60,catcow:40,child:60,rest:60", "300"},
        {"مبتدئ · ١٠ دقايق", "v126",
            "mountain:40,breath478:60,catcow:60,child:60,butterfly:45,legs:120,rest:120", "600"},
        {"مبتدئ · ١٥ دقيقة", "v126",
            "mountain:60,breath2:60,catcow:60,dog:30,child:90,twist:60,butterfly:60,legs:120,place:90,rest:180", "900"},
        {"متوسط · ٥ دقايق", "v127",
            "mountain:40,breath478:45,tree:60,twist:60,rest:90", "300"},
        {"متوسط · ١٠ دقايق", "v127",
            "mountain:40,breath2:45,dog:45,cobra:30,catcow:60,tree:60,butterfly:45,rest:150", "600"},
        {"متوسط · ١٥ دقيقة", "v127",
            "mountain:60,breath478:60,dog:60,cobra:40,catcow:60,tree:90,twist:90,butterfly:60,legs:120,pmr:90,rest:180", "900"},
        {"تنفس للنوم · ٤ دقايق", "v126",
            "breath478:60,child:60,legs:60,rest:60", "240"},
        {"مساء هادي · ٧ دقايق", "v126",
            "mountain:40,breath2:60,catcow:45,child:60,butterfly:45,legs:60,pmr:60,rest:50", "420"},
        {"متوسط · ٢٠ دقيقة", "v127",
            "mountain:60,breath2:60,catcow:60,dog:45,warrior1:45,warrior2:45,triangle:40,bridge:30,supine_twist:60,pigeon:40,boat:30,forward:40,squat:40,happy_baby:45,neck:60,shoulder:45,butterfly:60,legs:120,place:90,rest:185", "1200"}
    };

    /**
     * Parses each step's seconds, then adds the difference between the stated total and their sum
     * to the last step. Example: lesson 1's steps add up to 505 against a total of 600, so the
     * last rest step grows from 120 to 215. Lesson 0 adds up to 260 against 300, so its last step
     * goes from 60 to 100.
     */
    public static int[] lessonSecs(final int lesson) {
        final String[] bits = LESSONS[lesson][2].split(",");
        final int[] out = new int[bits.length];
        int used = 0;
        for (int i = 0; i < bits.length; i++) {
            // A piece without a colon would throw here; a non-numeric seconds value becomes 30
            // through parseInt.
            out[i] = parseInt(bits[i].split(":")[1]);
            used += out[i];
        }
        final int total = parseInt(LESSONS[lesson][3]);
        if (bits.length > 0) {
            int pad = total - used;
            // A negative pad is applied as well, provided the last step stays at 15 seconds or
            // more. Example: a last step of 20 with a pad of −10 would drop to 10, so it stays at
            // 20 and the sum then differs from column 3.
            if (out[bits.length - 1] + pad >= 15) out[bits.length - 1] += pad;
        }
        return out;
    }

    /**
     * Adds up the padded step seconds, which equals column 3 whenever lessonSecs applied the
     * padding.
     */
    public static int lessonTotal(final int lesson) {
        int t = 0;
        for (int v : lessonSecs(lesson)) t += v;
        return t;
    }

    public static class Yoga extends Screen {
        private final MainActivity act;

        public Yoga(final MainActivity act) { this.act = act; }

        @Override
        public View build() {
            final LinearLayout root = ArabicPages.page(act, "يوغا واسترخاء",
                "وضعيات بسيطة، ودروس قصيرة، وتنفس. كله أوفلاين وعلى موبايلك.");

            final LinearLayout warn = Ui.card(act);
            warn.addView(Ui.text(act, "قبل ما تبدأ", 17, 0xFFA63A32, true));
            warn.addView(Ui.body(act, "اليوغا مش بديل عن دكتور. لو عندك مشكلة في ضهرك أو ركبك أو ضغط الدم، اسأل دكتورك الأول. ولو حسيت بدوخة أو ألم في أي وقت، وقف على طول."));
            root.addView(warn);

            // Each row holds a title, a subtitle and an identifier. The click handler picks the
            // screen by row index, not by the third column.
            final String[][] rows = {
                {"الوضعيات", "٣٠ وضعية مرسومة، كل واحدة بوقتها", "poses"},
                {"الدروس", "مبتدئ ومتوسط · ٥ و١٠ و١٥ و٢٠ دقيقة", "lessons"},
                {"تنفس باهتزاز", "٤-٧-٨ من غير صوت", "breath"},
                {"استرخاء موجّه", "مكان هادي، شد وارتخاء", "relax"},
                {"ميعادي اليومي", "تنبيه واحد في اليوم، في الوقت اللي انت تختاره", "daily"}
            };
            for (int i = 0; i < rows.length; i++) {
                final LinearLayout c = Ui.card(act);
                c.addView(Ui.text(act, rows[i][0], 17, Ui.TEXT, true));
                c.addView(Ui.small(act, rows[i][1]));
                c.setClickable(true);
                Ui.press(c);
                final int n = i;
                c.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View b) {
                        // Indexes 0 to 3 open the four yoga screens in row order. Any later index,
                        // which here is only the last row, opens Daily.ReminderScreen.
                        if (n == 0) act.open(new Poses(act));
                        else if (n == 1) act.open(new Lessons(act));
                        else if (n == 2) act.open(new Breath(act));
                        else if (n == 3) act.open(new Relax(act));
                        else act.open(new Daily.ReminderScreen(act));
                    }
                });
                root.addView(c);
            }

            root.addView(Ui.small(act, "الصور كلها مرسومة عندنا بالكود، ومفيش صور من النت ولا حقوق على حد."));
            return Ui.scroll(act, root);
        }
    }
}
