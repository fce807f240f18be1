/*
 * Empty public class with no fields or methods.
 */
package com.brasanix.vcore.monitor;

public class MonitoringDataHandler {

}
