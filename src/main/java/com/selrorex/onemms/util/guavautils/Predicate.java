/*
 * Generic one-argument boolean test; equals is only redeclared from Object.
 */
package com.selrorex.onemms.util.guavautils;

public interface Predicate<T> {
	boolean apply(T input);
	boolean equals(Object object);
}
