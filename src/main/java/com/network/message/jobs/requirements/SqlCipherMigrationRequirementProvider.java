package com.network.message.jobs.requirements;

import org.whispersystems.jobqueue.requirements.RequirementProvider;

/**
 * The app's database needs no SQLCipher migration, so nothing waits on this provider.
 */
public class SqlCipherMigrationRequirementProvider implements RequirementProvider {
}
