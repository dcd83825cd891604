/*
 * Stand-in for the PortSIP sample's call line (com.portsip.sipsample.util): one of the lines a
 * phone has, each with the session of its call.
 */
package com.portsip.sipsample.util;

public class Line extends Session {
}
