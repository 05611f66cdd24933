// Small working replacement for the job queue library (not served). Each added job is injected,
// told it was added and queued; consumer threads run it once its requirements are present, retry
// it while it asks to (up to its retry count) and cancel it otherwise.
package org.whispersystems.jobqueue;

import android.content.Context;
import android.util.Log;

import org.whispersystems.jobqueue.dependencies.DependencyInjector;
import org.whispersystems.jobqueue.persistence.JobSerializer;
import org.whispersystems.jobqueue.requirements.RequirementProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class JobManager {
    private static final long REQUIREMENT_POLL_MS = 1000;

    private final String mName;
    private final DependencyInjector mInjector;
    /**
     * Stored but never read, so no job is written out and queued jobs die with the process,
     * whereas the library keeps persistent jobs with its serializer and restores them.
     */
    private final JobSerializer mSerializer;
    private final List<RequirementProvider> mRequirementProviders;
    private final DelayQueue<Entry> mQueue = new DelayQueue<Entry>();

    private JobManager(Builder builder) {
        mName = builder.mName;
        mInjector = builder.mInjector;
        mSerializer = builder.mSerializer;
        mRequirementProviders = builder.mRequirementProviders;
        for (int i = 0; i < builder.mConsumerThreads; i++) {
            Thread consumer = new Thread(new Runnable() {
                @Override
                public void run() {
                    consume();
                }
            }, mName + "-consumer-" + i);
            consumer.setDaemon(true);
            consumer.start();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void add(Job job) {
        if (mInjector != null) {
            mInjector.injectDependencies(job);
        }
        job.onAdded();
        mQueue.put(new Entry(job, 0, 0));
    }

    private void consume() {
        while (true) {
            Entry entry;
            try {
                entry = mQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            Job job = entry.mJob;
            if (!job.isRequirementsMet()) {
                // Re-checks unmet requirements by polling every second, whereas the library waits
                // for its requirement providers to report a change.
                mQueue.put(new Entry(job, entry.mAttempts, REQUIREMENT_POLL_MS));
                continue;
            }
            try {
                job.onRun();
            } catch (Exception e) {
                Log.w(mName, job.getClass().getSimpleName() + " failed", e);
                if (entry.mAttempts + 1 < job.getRetryCount() && job.onShouldRetry(e)) {
                    mQueue.put(new Entry(job, entry.mAttempts + 1, REQUIREMENT_POLL_MS));
                } else {
                    job.onCanceled();
                }
            }
        }
    }

    private static class Entry implements Delayed {
        final Job mJob;
        final int mAttempts;
        final long mRunAt;

        Entry(Job job, int attempts, long delayMs) {
            mJob = job;
            mAttempts = attempts;
            mRunAt = System.currentTimeMillis() + delayMs;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return unit.convert(mRunAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(Delayed other) {
            return Long.compare(mRunAt, ((Entry) other).mRunAt);
        }
    }

    public static class Builder {
        private String mName = "JobManager";
        private DependencyInjector mInjector;
        private JobSerializer mSerializer;
        private List<RequirementProvider> mRequirementProviders;
        private int mConsumerThreads = 1;

        public Builder withName(String name) {
            mName = name;
            return this;
        }

        public Builder withDependencyInjector(DependencyInjector injector) {
            mInjector = injector;
            return this;
        }

        public Builder withJobSerializer(JobSerializer serializer) {
            mSerializer = serializer;
            return this;
        }

        public Builder withRequirementProviders(RequirementProvider... providers) {
            mRequirementProviders = Arrays.asList(providers);
            return this;
        }

        public Builder withConsumerThreads(int consumerThreads) {
            mConsumerThreads = consumerThreads;
            return this;
        }

        public JobManager build() {
            return new JobManager(this);
        }
    }
}
