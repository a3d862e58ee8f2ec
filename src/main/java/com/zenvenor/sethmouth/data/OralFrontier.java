/*
 * Declares an empty data class with no fields or methods.
 */
package com.zenvenor.sethmouth.data;

public class OralFrontier {
}
