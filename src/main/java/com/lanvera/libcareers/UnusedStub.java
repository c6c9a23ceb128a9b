/*
 * A class with no members whose private constructor blocks creating instances.
 */
package com.lanvera.libcareers;

public final class UnusedStub {
    private UnusedStub() {
    }
}
