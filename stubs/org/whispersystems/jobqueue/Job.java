// Small working replacement for the job queue library (not served): a unit of work that the
// JobManager runs once its requirements are present, retrying while it asks to.
package org.whispersystems.jobqueue;

import org.whispersystems.jobqueue.requirements.Requirement;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public abstract class Job implements Serializable {
    private final List<Requirement> mRequirements;
    private final int mRetryCount;

    protected Job(int retryCount, Requirement... requirements) {
        mRetryCount = retryCount;
        mRequirements = Arrays.asList(requirements);
    }

    public boolean isRequirementsMet() {
        for (Requirement requirement : mRequirements) {
            if (!requirement.isPresent()) {
                return false;
            }
        }
        return true;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public abstract void onAdded();

    public abstract void onRun() throws Exception;

    public abstract boolean onShouldRetry(Exception exception);

    public abstract void onCanceled();
}
