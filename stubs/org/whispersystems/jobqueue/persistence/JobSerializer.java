// Small working replacement for the job queue library (not served): turns a job into text and back.
package org.whispersystems.jobqueue.persistence;

import org.whispersystems.jobqueue.Job;

import java.io.IOException;

public interface JobSerializer {
    String serialize(Job job) throws IOException;

    Job deserialize(String serialized) throws IOException;
}
