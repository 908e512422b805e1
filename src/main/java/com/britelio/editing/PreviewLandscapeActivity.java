/*
 * Adds no behaviour; a separate activity class that runs PreviewActivity unchanged.
 */
package com.britelio.editing;

public class PreviewLandscapeActivity extends PreviewActivity {

}
