// Small working replacement for the job queue library (not served): the provider of network requirements.
package org.whispersystems.jobqueue.requirements;

import android.content.Context;

public class NetworkRequirementProvider implements RequirementProvider {
    public NetworkRequirementProvider(Context context) {
    }
}
