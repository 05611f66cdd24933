package com.network.message.dependencies;

/**
 * Marks the jobs that the object graph injects.
 */
public interface InjectableType {
}
