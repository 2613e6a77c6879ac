/*
 * Stand-in for the vivo push SDK's UPSNotificationMessage, which can't be had here: a tapped
 * notification.
 */
package com.vivo.push.model;

public class UPSNotificationMessage {
}
