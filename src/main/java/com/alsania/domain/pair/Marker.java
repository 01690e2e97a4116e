/*
 * Empty class with no members; an instance carries only its type.
 */
package com.alsania.domain.pair;

public class Marker {

}
