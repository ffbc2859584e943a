/*
 * Common empty supertype for event objects.
 */
package com.drasato.pocket.event;

public class BaseEvent {
}
