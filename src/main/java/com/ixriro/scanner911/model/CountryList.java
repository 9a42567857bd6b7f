/*
 * An empty class with no fields or methods.
 */
package com.ixriro.scanner911.model;

public class CountryList {
}
