/*
 * Holds a fixed in-memory catalogue of short articles and the two screens that display it. List
 * walks the array in order, adds a section header whenever the category changes, and adds one card
 * per article; tapping a card opens Read for that article through the activity's open method. Read
 * shows one article's full text, a button that plays the audio stored under the article's id when
 * Voice reports it exists, and a link to PrivateRoom. byId lets other code turn an id back into an
 * article, falling back to the first entry. The screens keep only the activity and, for Read, the
 * article passed to their constructors.
 */
package com.bridatix.tamaneena;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** ٣٠ مقالاً قصيراً بالعربية — بنية واحدة، محتوى في البيانات. */
public final class Articles {

    /**
     * Each entry holds four final strings. The id is the key for both lookup and audio, cat drives
     * the section grouping in List, and text is shown both in the list card and on the Read
     * screen. The constructor is package-private, so entries can only be created in this package.
     */
    public static final class Art {
        public final String id, title, cat, text;
        Art(String id, String title, String cat, String text) {
            this.id = id; this.title = title; this.cat = cat; this.text = text;
        }
    }

    /**
     * Array order is display order, because List renders entries exactly as they appear here, and
     * byId falls back to index 0. The ids run from a01 to a30 and are all unique, so byId never
     * has to choose between duplicates.
     */
    public static final Art[] ALL = {
        new Art("a01","القلق قبل الامتحان","دراسة","القلق قبل الامتحان طبيعي، ومش معناه إنك هتفشل. جسمك بيستعد، وده مش عيب. اللي بيفرق إنك تنام كفاية وتذاكر بفواصل. لو القلق زاد، خد نفس ٤-٧-٨ قبل ما تدخل."),
        new Art("a02","الخوف من كلام الناس","ثقة","الناس بتتكلم، وده مش هيقف. اللي بيتعبك إنك بتخلي كلامهم يحدد قيمتك. جرّب تسأل نفسك: رأي مين بالظبط اللي بيهمك؟ الباقي سيبه يمشي."),
        new Art("a03","الغضب السريع","مشاعر","الغضب بييجي في ثانية، والعقل بيرجع بعدها بدقايق. لو رديت في الثانية دي، هتندم. استنى دقيقة، واشرب مية، وبعدين اتكلم. اللي بيقدر يستنى، بيكسب أكتر."),
        new Art("a04","مقارنة نفسك بغيرك","ثقة","المقارنة بتاخد منك حاجة واحدة: راحتك. انت بتشوف صورة الناس، مش حياتهم. قارن نفسك بنفسك من سنة، هتلاقي فرق كبير. ده المقياس الحقيقي."),
        new Art("a05","النوم المتأخر","نوم","السهر مش رجولة، ومش وقت زيادة. النوم المتأخر بيلخبط المزاج والتركيز. حدد ميعاد نوم ثابت، وبلاش شاشة قبل النوم بنص ساعة. لو مش جاي لك نوم، اقعد بره السرير."),
        new Art("a06","الوحدة","علاقات","الوحدة مش معناها إنك وحش، معناها إنك محتاج ناس. ابدأ بحاجة صغيرة: رسالة لصاحب قديم، أو خروج قصير. القرب بيتبني بخطوات صغيرة، مش بيوم واحد."),
        new Art("a07","الخجل الاجتماعي","علاقات","الخجل مش عيب، بس لو منعك تعيش، ده محتاج شغل. ابدأ بمواقف صغيرة، واسأل سؤال واحد. كل مرة هتحس إن الدنيا مش خطيرة زي ما دماغك قالت."),
        new Art("a08","فقد عزيز","فقد","الفقد موجع، ومفيش كلمة بتخففه. الوجع مش ضعف، ده حب لسه موجود. خد وقتك، واتكلم عن اللي راح لما تحب. الذكرى الحلوة بتبقى معاك."),
        new Art("a09","الانفصال","فقد","الانفصال جرح حقيقي، ومش لازم تتخطاه بسرعة. أول أسبوعين أصعب حاجة، وبعدها بيخف. شيل حاجات بتفكرك بيه شوية، وامشي كل يوم. الوقت بيعمل شغل كبير."),
        new Art("a10","الخلاف مع الشريك","علاقات","الخلاف طبيعي، والأسلوب هو اللي بيفرق. ابدأ باللي انت محتاجه، مش باللي هو غلط فيه. اتكلم في حاجة واحدة، واسمع لحد ما يخلص. ولو الكلام وصل لسب، خدوا وقت."),
        new Art("a11","ضغط الشغل","شغل","الشغل بياخد أكتر من وقته لو سيبته. حدد وقت تقفله فيه خلاص، واكتب اللي هتعمله بكرة. الشغل مش هويتك، ده حاجة بتعملها. الفرق ده بيريح."),
        new Art("a12","مدير صعب","شغل","مع المدير الصعب، الكلام المكتوب بيساعد. دوّن الاتفاقات بالتاريخ، واتكلم بكلام محدد مش شكوى. ولو الظلم مستمر، اعرف حقوقك. حماية نفسك مش تخريب."),
        new Art("a13","تعب الأم الجديدة","أسرة","التعب بعد الولادة حقيقي، ومش ضعف. النوم المتقطع بيعمل أكتر من كده. خلي حد ياخد منك شوية، وقولي «أنا تعبانة» من غير كسوف. لو الحزن فضل أسبوعين، اتكلمي مع متخصصة."),
        new Art("a14","الأب والمسافة","أسرة","المسافة بينك وبين ابنك بتزيد لما الكلام يبقى أوامر. ابدأ بحاجة هو بيحبها، واقعد ١٠ دقايق كل يوم. القرب محتاج وقت مش كلام. ولو حسيت إنه بعيد خالص، اطلب مساعدة."),
        new Art("a15","المراهق والموبايل","أسرة","الموبايل مش العدو، والمنع بيخلي الحاجة سر. اتفق على وقت، مش على منع. واملا الوقت بحاجة هو بيحبها. اللي بيلاقي حياة، بيقلل الشاشة لوحده."),
        new Art("a16","صاحب وحش","أسرة","الخناق على الصاحب بيخلي الصاحب أهم. اسأل ابنك: إيه اللي بيعجبك فيه؟ واسمع. وقرّبه من ناس كويسة بدل ما تمنعه. القرب بيحمي أكتر من المنع."),
        new Art("a17","القلق من الفلوس","حياة","القلق من الفلوس بياكل النوم. اكتب اللي داخل واللي خارج، ولو بأرقام تقريبية. اللي مكتوب بيبقى أصغر من اللي في دماغك. وبعدين حدد خطوة واحدة النهاردة."),
        new Art("a18","التسويف","حياة","التسويف مش كسل، ده خوف من البداية. صغّر المهمة لأصغر حاجة: دقيقتين بس. أول دقيقتين بيكسروا الحيطة. وبعدها الشغل بيمشي لوحده."),
        new Art("a19","الكمالية","ثقة","الكمالية بتخليك تبدأ متأخر وتخلص متعب. «خلص كفاية» أحسن من «مثالي» مش موجود. جرّب تسلم حاجة ٨٠٪، وشوف الدنيا مش هتقع. هتفرق معاك."),
        new Art("a20","تقول لأ","حدود","قول «لأ» مش قسوة، ده حماية لوقتك. ابدأ بجملة قصيرة: «مش هقدر المرة دي». من غير تفسير طويل. اللي بيحبك هيفهم، والباقي مش مشكلتك."),
        new Art("a21","حدودك مع الناس","حدود","الحدود مش حيطة، دي باب ليه مفتاح في إيدك. حدد إيه اللي مقبول وإيه اللي لأ، وقوله مرة واحدة بهدوء. الناس بتتعلم من ثباتك، مش من عصبيتك."),
        new Art("a22","جرح الطفولة","طفولة","اللي حصل زمان مش ذنبك، وأثره مش خيالك. الطفل اللي كان خايف لسه جواك ومحتاج أمان. الكلام عن اللي حصل بيخفف الحمل. ولو الأثر كبير، متخصص بيساعد."),
        new Art("a23","تقدير الذات","ثقة","تقدير الذات مش كلام حلو في المرايا، ده أفعال صغيرة بتعملها لنفسك. نام كفاية، وكول كويس، وقول لأ لما تحتاج. الثقة بتبني من التكرار."),
        new Art("a24","الأفكار المتكررة","قلق","الأفكار المتكررة بتيجي أكتر لما تحاول تطردها. جرّب تلاحظها من غير ما تحكم عليها، وسيبها تعدي. اللي بتحاربه بيكبر، واللي بتسيبه بيخف."),
        new Art("a25","نوبة هلع","قلق","نوبة الهلع مخيفة، بس مش خطيرة، وبتخلص. خد نفس بطيء، وسمّي ٥ حاجات بتشوفها. جسمك هيهدى لوحده. لو بتتكرر، اتكلم مع متخصص."),
        new Art("a26","حزن من غير سبب","مشاعر","مش كل حزن لازم يكون له سبب واضح. أحيانًا الجسم بيتعب، والدنيا بتتقل. اسأل نفسك: نمت كفاية؟ أكلت؟ اتكلمت مع حد؟ الإجابات البسيطة بتحل كتير."),
        new Art("a27","فقدان الشغف","مشاعر","الشغف مش بييجي لوحده، بييجي بعد الحركة. ابدأ بحاجة صغيرة كنت بتحبها، ولو ١٠ دقايق. المتعة بترجع بالتدريج، مش مرة واحدة."),
        new Art("a28","الغربة","حياة","الغربة بتخلي الواحد حساس أكتر، وده طبيعي. اعمل روتين صغير في البيت الجديد، واتصل باللي بتحبهم. الانتماء بيتبني بالعادات، مش بالمكان."),
        new Art("a29","الذنب والتوبة","روحاني","الذنب بيفيد لما يحركك تعمل حاجة، وبيضر لما يخليك تكره نفسك. اعترف بالغلط، وصلح اللي تقدر عليه، وبعدها كمّل. ربنا بيفرح بالتوبة، مش بالتعذيب."),
        new Art("a30","الشكر الصغير","روحاني","اكتب ٣ حاجات عدت على خير النهاردة، ولو صغيرة. الدماغ بياخد باله من اللي بتكتبه. الشكر مش تجاهل للوجع، ده توازن معاه.")
    };

    // لو المعرّف مش موجود، بيرجع أول مقال
    public static Art byId(String id) {
        // This is a linear scan that uses String.equals on the stored id. A null argument never
        // matches anything, so it also ends at ALL[0].
        for (Art a : ALL) if (a.id.equals(id)) return a;
        return ALL[0];
    }

    // ===== شاشات المقالات =====
    public static class List extends Screen {
        /**
         * The activity serves both as the Context for building views and as the navigator whose
         * open method brings in the Read screen.
         */
        private final MainActivity act;
        public List(MainActivity a) { act = a; }
        @Override public View build() {
            // The subtitle gives the article count as fixed text rather than reading it from
            // ALL.length, so it must be edited if entries are added or removed.
            LinearLayout root = ArabicPages.page(act, "مقالات مسموعة", "٣٠ مقال قصير، نص وصوت. كل مقال أقل من دقيقة ونص.");
            String lastCat = "";
            for (final Art a : ALL) {
                // A header is emitted only when the category differs from the previous article's,
                // not once per distinct category. A category that comes back later therefore gets
                // another header: a02, a03 and a04 alternate between two categories, so they
                // produce three headers.
                if (!a.cat.equals(lastCat)) { lastCat = a.cat; root.addView(Ui.section(act, a.cat)); }
                android.widget.LinearLayout c = Ui.card(act);
                c.addView(Ui.text(act, a.title, 16, Ui.TEXT, true));
                c.addView(Ui.small(act, a.text));
                android.widget.TextView t = Ui.soft(act, "افتح");
                // The loop variable is final, so each listener captures its own article. Each tap
                // builds a new Read screen for that entry and hands it to the activity.
                t.setOnClickListener(new android.view.View.OnClickListener() { public void onClick(android.view.View v) { act.open(new Read(act, a)); } });
                c.addView(t);
                root.addView(c);
            }
            return Ui.scroll(act, root);
        }
    }
    public static class Read extends Screen {
        /**
         * Read is bound to one article when it is constructed, and build creates new views from
         * that article every time it is called.
         */
        private final MainActivity act; private final Art article;
        public Read(MainActivity a, Art art) { act = a; article = art; }
        @Override public View build() {
            LinearLayout root = ArabicPages.page(act, article.title, article.cat + " · مقال قصير");
            LinearLayout c = Ui.card(act);
            c.addView(Ui.body(act, article.text));
            root.addView(c);
            android.widget.TextView b = Ui.primary(act, "اسمع المقال");
            b.setOnClickListener(new android.view.View.OnClickListener() { public void onClick(android.view.View v) {
                // Audio is looked up by the article's id, not by its title. When Voice.exists
                // reports nothing for that id, the user gets a toast and the screen is left
                // unchanged.
                if (Voice.exists(act, article.id)) Voice.playRaw(act, article.id); else act.toast("الصوت لسه مش متسجل. النص موجود تحت.");
            }});
            root.addView(b);
            android.widget.TextView t = Ui.soft(act, "افضفض في الموضوع ده");
            // PrivateRoom is opened with only the activity, so the current article is not passed along.
            t.setOnClickListener(new android.view.View.OnClickListener() { public void onClick(android.view.View v) { act.open(new PrivateRoom(act)); } });
            root.addView(t);
            // The disclaimer is appended last, after both the listen button and the PrivateRoom
            // link, so it always closes the page.
            root.addView(Ui.small(act, "الكلام ده للفهم الشخصي، ومش تشخيص ولا بديل عن دكتور."));
            return Ui.scroll(act, root);
        }
    }
}
