/*
 * Has no fields; every session here is built with a new, empty instance.
 */
package com.elralor.sdk.session;

public class EnabledVitalSigns {
}
