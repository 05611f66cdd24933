// Small working replacement for the job queue library (not served): a condition a job waits for.
package org.whispersystems.jobqueue.requirements;

import java.io.Serializable;

public interface Requirement extends Serializable {
    boolean isPresent();
}
