package com.selrorex.onemms.ui;

/**
 * A short message bar over the bottom of a screen, which SnackBarInteraction animates.
 */
public class SnackBar {
}
