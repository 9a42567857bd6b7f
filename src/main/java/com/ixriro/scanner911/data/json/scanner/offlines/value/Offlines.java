/*
 * List of the long values read from the offlines file's results.
 */
package com.ixriro.scanner911.data.json.scanner.offlines.value;

import java.util.ArrayList;

public class Offlines extends ArrayList<Long> {
}
