package com.network.message.jobs.requirements;

import android.content.Context;

import org.whispersystems.jobqueue.requirements.RequirementProvider;

/**
 * The jobs of this module need no unlocked master secret or running service of their own, so
 * nothing waits on this provider.
 */
public class ServiceRequirementProvider implements RequirementProvider {
    public ServiceRequirementProvider(Context context) {
    }
}
