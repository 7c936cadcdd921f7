package com.bridatix.tamaneena;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Tools (Wird khatma, Egyptian feeling words, medicine/appointment memory). */
public final class Extra2 {

    /* ============== 1. وِرد ختمة القرآن ============== */

    public static class Wird extends Screen {
        private final MainActivity act;
        private static final int TOTAL = 604; // pages in the Mushaf

        public Wird(MainActivity act) { this.act = act; }

        /**
         * Stored page count, forced into 0..TOTAL on every read, so a bad or oversized stored
         * value still gives a sane display.
         */
        private int done() { return Math.max(0, Math.min(TOTAL, act.store.getInt("wird_done", 0))); }
        /**
         * Daily target in pages, default 4, forced into 1..20 so the step button never adds zero
         * or a huge jump.
         */
        private int target() { return Math.max(1, Math.min(20, act.store.getInt("wird_target", 4))); }

        @Override
        public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "الوِرد"));
            root.addView(Ui.small(act,
                "تتبع ختمة القرآن ووردك اليومي. الأرقام بس، ومفيش أي كلام ديني من عندنا."));

            int d = done();
            LinearLayout prog = Ui.card(act);
            prog.addView(Ui.section(act, "الختمة"));
            prog.addView(Ui.text(act, Ui.num(d) + " من " + Ui.num(TOTAL) + " صفحة", 20, Ui.TEXT, true));
            // Rounded whole percent, e.g. 151 pages gives 15100 / 604 = 25%.
            int pct = (int) Math.round(d * 100.0 / TOTAL);
            prog.addView(Ui.small(act, pct + "٪ خلصت. الفاضل " + Ui.num(TOTAL - d) + " صفحة."));
            prog.addView(Ui.divider(act));
            prog.addView(Ui.small(act, "وردك اليومي: " + Ui.num(target()) + " صفحة."));
            LinearLayout btnRow = Ui.hbox(act);
            TextView h1 = Ui.soft(act, "+١ صفحة");
            h1.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { bump(1); } });
            // The label is fixed when the screen is built; the listener reads target() again at
            // click time, and every target change calls refresh() so the two stay in step.
            TextView hw = Ui.soft(act, "+" + Ui.num(target()));
            hw.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { bump(target()); } });
            btnRow.addView(h1, Ui.weight(1));
            btnRow.addView(hw, Ui.weight(1));
            prog.addView(btnRow);
            root.addView(prog);

            LinearLayout set = Ui.card(act);
            set.addView(Ui.section(act, "ظبط الورد اليومي"));
            LinearLayout tr = Ui.hbox(act);
            TextView tLess = Ui.soft(act, "أقل");
            tLess.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // target() is already in 1..20, so lowering stays at least 1 and raising stays at
                // most 20.
                act.store.setInt("wird_target", Math.max(1, target() - 1)); act.refresh(); } });
            TextView tMore = Ui.soft(act, "أكتر");
            tMore.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                act.store.setInt("wird_target", Math.min(20, target() + 1)); act.refresh(); } });
            tr.addView(tLess, Ui.weight(1));
            tr.addView(tMore, Ui.weight(1));
            set.addView(tr);
            TextView reset = Ui.soft(act, "ابدأ ختمة جديدة");
            reset.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                act.store.setInt("wird_done", 0); act.refresh(); } });
            set.addView(reset);
            root.addView(set);

            root.addView(Ui.small(act,
                "العداد على موبايلك بس. لو مسحت التطبيق، الأرقام بتروح معاه."));
            return Ui.scroll(act, root);
        }

        /**
         * Writes done() plus the step without an upper clamp, so the stored count can go past
         * TOTAL; done() clamps every read, so the screen never shows more than 604 pages.
         */
        private void bump(int by) {
            act.store.setInt("wird_done", done() + by);
            act.refresh();
        }
    }

    /* ============== 2. كلمات مصرية للإحساس ============== */

    public static class FeelWordsScreen extends Screen {
        private final MainActivity act;
        /**
         * Index into FeelWords.WORDS; -1 means no word is chosen and the detail card is hidden.
         */
        private int picked = -1;

        public FeelWordsScreen(MainActivity act) { this.act = act; }

        @Override
        public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "كلمات مصرية للإحساس"));
            root.addView(Ui.small(act,
                "٤٠ كلمة بنقولها فعلًا. دوس على اللي انت حاسه، وهتلاقي كلام وتمرين مناسب."));

            // The bounds check keeps a stale index from throwing if the word table is shorter than
            // expected.
            if (picked >= 0 && picked < FeelWords.WORDS.length) {
                // Each row is read as word, explanation, then suggested exercise.
                String[] w = FeelWords.WORDS[picked];
                LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, w[0], 22, Ui.PRIMARY_D, true));
                card.addView(Ui.body(act, w[1]));
                card.addView(Ui.small(act, "التمرين المناسب: " + w[2]));
                root.addView(card);
                TextView go = Ui.primary(act, "افتح التمارين");
                go.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    act.open(new ExercisesScreen(act)); } });
                root.addView(go);
                TextView again = Ui.soft(act, "اختار كلمة تانية");
                again.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    picked = -1; act.refresh(); } });
                root.addView(again);
            }

            LinearLayout chips = Ui.vbox(act);
            for (int i = 0; i < FeelWords.WORDS.length; i++) {
                final int k = i;
                // The chosen chip is drawn filled; all others use the soft style.
                TextView c = Ui.chip(act, FeelWords.WORDS[i][0],
                        i == picked ? Ui.PRIMARY : Ui.SOFT,
                        i == picked ? 0xFF0B2623 : Ui.PRIMARY_D, i == picked);
                c.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    picked = k; act.refresh(); } });
                chips.addView(c);
                chips.addView(Ui.spacer(act, 3));
            }
            root.addView(chips);
            return Ui.scroll(act, root);
        }
    }

    /* ============== 3. مفكرة الدوا والمواعيد ============== */

    public static class MedsScreen extends Screen {
        private final MainActivity act;
        private LinearLayout listBox;

        public MedsScreen(MainActivity act) { this.act = act; }

        @Override
        public View build() {
            LinearLayout root = Ui.vbox(act);
            root.addView(Ui.backBar(act, "أدوات", new View.OnClickListener() {
                public void onClick(View v) { act.goBack(); }
            }));
            root.addView(Ui.title(act, "مفكرة الدوا والمواعيد"));
            root.addView(Ui.small(act,
                "انت اللي بتكتب الدوا والمواعيد اللي الدكتور قالها، والتطبيق بيفكّرك بيها. مفيش أي توصية طبية، ومفيش دوا مقترح من عندنا."));

            LinearLayout add = Ui.card(act);
            // One-element array so the anonymous listener can flip the choice while the variable
            // itself stays final.
            final boolean[] isMed = {true};
            final TextView type = Ui.chip(act, "دوا", Ui.PRIMARY, 0xFF0B2623, true);
            type.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                isMed[0] = !isMed[0]; type.setText(isMed[0] ? "دوا" : "موعد"); } });
            add.addView(type);
            final EditText name = Ui.edit(act, "اسم الدوا أو الموعد زي ما هو مكتوب", 1);
            add.addView(name);
            LinearLayout timeRow = Ui.hbox(act);
            final EditText hr = Ui.edit(act, "الساعة", 1);
            final EditText mn = Ui.edit(act, "الدقيقة", 1);
            timeRow.addView(hr, Ui.weight(1));
            timeRow.addView(mn, Ui.weight(1));
            add.addView(timeRow);
            TextView save = Ui.primary(act, "ضيف تذكير");
            save.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                String n = name.getText().toString().trim();
                // An empty or blank name saves nothing and leaves the fields as they are.
                if (n.length() == 0) return;
                int h, mi;
                // Empty or non-numeric input falls back to 9:00, and out-of-range values are reset
                // the same way, e.g. hour 25 becomes 9 and minute 75 becomes 0.
                try { h = Integer.parseInt(hr.getText().toString().trim()); } catch (Exception e) { h = 9; }
                try { mi = Integer.parseInt(mn.getText().toString().trim()); } catch (Exception e) { mi = 0; }
                if (h < 0 || h > 23) h = 9;
                if (mi < 0 || mi > 59) mi = 0;
                Meds.add(act, isMed[0] ? "دوا" : "موعد", n, h, mi);
                // Only the name is cleared, so the time can be reused for the next entry.
                name.setText("");
                // Calls this screen's own refresh(), which rebuilds only the list, not
                // act.refresh(), which rebuilds the whole screen.
                refresh();
            } });
            add.addView(save);
            add.addView(Ui.small(act, "التذكير بيتكرر كل يوم في نفس الميعاد. لو الميعاد اتغير، امسح القديم وضيف الجديد."));
            root.addView(add);

            listBox = Ui.vbox(act);
            root.addView(listBox);
            refresh();
            return Ui.scroll(act, root);
        }

        private void refresh() {
            // Does nothing before build() has created the list container.
            if (listBox == null) return;
            listBox.removeAllViews();
            List<String[]> items = Meds.list(act);
            if (items.isEmpty()) {
                listBox.addView(Ui.small(act, "لسه مفيش تذكيرات."));
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                String[] it = items.get(i);
                LinearLayout card = Ui.card(act);
                card.addView(Ui.text(act, it[0] + " · " + it[2], 14, Ui.MUTED, false));
                card.addView(Ui.text(act, it[1], 16.5f, Ui.TEXT, true));
                TextView del = Ui.soft(act, "امسح التذكير");
                // Each delete button keeps its position in the list; refresh() re-reads the list
                // after every removal, so the indexes match the new order.
                final int idx = i;
                del.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    Meds.remove(act, idx); refresh(); } });
                card.addView(del);
                listBox.addView(card);
            }
        }
    }
}
