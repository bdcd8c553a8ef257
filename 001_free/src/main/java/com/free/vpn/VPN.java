/*
 * Declares an empty class with no fields or methods.
 */
package com.free.vpn;

public class VPN {
}
