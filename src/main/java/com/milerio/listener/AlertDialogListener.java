/*
 * Callbacks for the confirm and cancel choices of an alert dialog.
 */
package com.milerio.listener;

public interface AlertDialogListener {

    void onConFirm();

    void onCancel();
}
