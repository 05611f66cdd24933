// Small working replacement for the job queue library (not served): a source of one kind of
// requirement; the JobManager polls the jobs' requirements, so a provider only has to exist.
package org.whispersystems.jobqueue.requirements;

public interface RequirementProvider {
}
