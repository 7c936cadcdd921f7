package com.bridatix.tamaneena;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * فحص دوري في الخلفية عن تحديث، من غير ما يجبر حد عليه.
 *
 * الـ JOB بتفحص versions.json، لو فيه إصدار أحدث من الكود المثبت تظهر إشعار بسيط
 * (الضغط عليه يفتح رابط الـ APK للتثبيت فوق اللي موجود). الجدولة بتفضل بعد إعادة التشغيل.
 */
public class UpdateJob extends JobService {
    private static final int JOB_ID = 4907;
    private static final long EVERY = 6L * 60L * 60L * 1000L;          // كل ٦ ساعات

    /** يسجّل الفحص الدوري لو مش متسجل. يستدعي من أي مكان. */
    public static void schedule(Context a) {
        try {
            JobScheduler js = (JobScheduler) a.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (js == null) return;
            // لو متسجل قبل كده ما نلمسوش عشان نضمن عملية واحدة
            for (android.app.job.JobInfo ji : js.getAllPendingJobs()) if (ji.getId() == JOB_ID) return;
            ComponentName cn = new ComponentName(a, UpdateJob.class);
            JobInfo.Builder b = new JobInfo.Builder(JOB_ID, cn);
            b.setPeriodic(EVERY);
            b.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);   // أي شبكة
            b.setPersisted(true);
            js.schedule(b.build());
        } catch (Throwable t) { /* مش بنوقف التطبيق على فشل الجدولة */ }
    }

    @Override public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() { public void run() {
            try {
                String json = Update.fetchJson();
                if (json != null) Update.notifyIfNew(UpdateJob.this, json);
            } catch (Throwable t) { /* صامت */ }
            jobFinished(params, false);   // مفيش حاجة تتأجل
        } }).start();
        return true;     // لسه شغال (الـ thread هيخلص ويختم بنفسه)
    }

    @Override public boolean onStopJob(JobParameters params) { return true; /* تعاد الجدولة */ }
}
