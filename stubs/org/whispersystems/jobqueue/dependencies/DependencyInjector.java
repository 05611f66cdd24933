// Small working replacement for the job queue library (not served): injects a job before it is queued.
package org.whispersystems.jobqueue.dependencies;

public interface DependencyInjector {
    void injectDependencies(Object object);
}
