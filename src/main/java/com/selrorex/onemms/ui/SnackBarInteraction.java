/*
 * Lets a view supply the animators that run when a SnackBar shows or is dismissed.
 */
package com.selrorex.onemms.ui;

import android.view.ViewPropertyAnimator;

public interface SnackBarInteraction {
	ViewPropertyAnimator animateOnSnackBarShow(SnackBar snackBar);
	ViewPropertyAnimator animateOnSnackBarDismiss(SnackBar snackBar);
}
