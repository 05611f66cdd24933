/*
 * DAY is 24 × 60 × 60 × 1000 = 86,400,000 ms.
 */
package com.network.message.service;

final class AlarmIntervals {
    static final long DAY = 24L * 60 * 60 * 1000;
}
