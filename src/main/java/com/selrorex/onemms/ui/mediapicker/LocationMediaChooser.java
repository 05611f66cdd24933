package com.selrorex.onemms.ui.mediapicker;

/**
 * Location Chooser
 */
class LocationMediaChooser{}
