/*
 * Has no fields; on the JS side it becomes an empty map.
 */
package com.elralor.sdk.processing;

public class PAIData {
}
